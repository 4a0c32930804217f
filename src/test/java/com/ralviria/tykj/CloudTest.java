/*
 * Robolectric tests run the cloud-storage screens against a ServiceStub account with one camera,
 * CAM1, flagged with BestCloudFlag. One test follows the free-licence dialog from the home screen
 * through dispatch and the agreement to the camera's detail. The other two reach OrderInfoActivity
 * through order() and then drive WXPayEntryActivity with hand-built PayResp answers, checking what
 * the stub records. cam is the map the stub returned for the camera: tests write fields into it
 * and read fields back from it. Every screen is kept in screens so tearDown destroys it before the
 * stub stops.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.AccountTest.await;
import static com.ralviria.tykj.AccountTest.awaitToast;
import static com.ralviria.tykj.AccountTest.click;
import static com.ralviria.tykj.AccountTest.confirm;
import static com.ralviria.tykj.AlbumTest.started;
import static com.ralviria.tykj.AlbumTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralviria.stub.CloudOps;
import com.ralviria.stub.HomeOps;
import com.ralviria.stub.ServiceStub;
import com.ralviria.stub.SettingsOps;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.CloudInfo;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.CloudAgreementActivity;
import com.ralviria.tykj.ui.CloudBuyActivity;
import com.ralviria.tykj.ui.CloudStorageDetailActivity;
import com.ralviria.tykj.ui.CloudStorageDispatchActivity;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.OrderInfoActivity;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchYearTip;
import com.ralviria.tykj.widget.dialog.DialogDispatchConfirm;
import com.ralviria.tykj.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Cloud storage: a free licence dispatched to a camera and its detail; buying it, WeChat pay and the paid check. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	static final String ACC = "13900000011";

	private ServiceStub stub;
	/**
	 * Map returned by addCamera. setUp and order() put fields into it, and the dispatch test reads
	 * EstorgeSpace back from it after the service has changed it.
	 */
	private Map<String, String> cam;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		stub = ServiceStub.start();
		stub.state.addAccount(ACC, "123456");
		Windows.account = ACC;
		Windows.loginSession = stub.state.newSession(ACC);
		Windows.userType = "1";
		Windows.changeFragment = 0;
		cam = stub.state.addCamera(ACC, "CAM1", "客厅", true);
		cam.put("BestCloudFlag", "1");
		Robolectric.setupActivity(MainActivity.class); // the launcher opens the database
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		ServiceStub.stop();
	}

	@Test
	public void freeLicenceIsDispatchedToACameraAndShownOnItsDetail() throws Exception {
		// Adds a space type to the account through HomeOps. After that, the home screen shows the
		// DialogCloudDispatchYearTip that the test waits for.
		HomeOps.addSpaceType(stub.state, ACC, "1", "7", "1");
		IndexActivity home = start(IndexActivity.class, null);
		await(() -> ShadowDialog.getLatestDialog() instanceof DialogCloudDispatchYearTip);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dispatch).performClick();
		CloudStorageDispatchActivity dispatch = start(CloudStorageDispatchActivity.class,
				started(home, CloudStorageDispatchActivity.class));
		// The dispatch screen is ready once its list holds the one camera and the bottom button
		// offers to dispatch.
		await(() -> ((ListView) dispatch.findViewById(R.id.camera_list)).getCount() == 1
				&& "立即分配".equals(text(dispatch, R.id.btn_bottom)));
		assertEquals("云录像循环保存最近7天，第8天起最早的录像将被新录像覆盖。", text(dispatch, R.id.tv_describe_first));

		// Tapping the agreement row must start CloudAgreementActivity; started() waits until it
		// appears among the started intents.
		click(dispatch, R.id.rl_agree);
		started(dispatch, CloudAgreementActivity.class);
		click(dispatch, R.id.btn_bottom);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof DialogDispatchConfirm);
		// The confirmation text names the camera being given the licence.
		assertTrue(tip(confirm).startsWith("确定为客厅分配"));
		confirm.findViewById(R.id.btn_dispatch).performClick();
		CloudStorageDetailActivity detail = start(CloudStorageDetailActivity.class,
				started(dispatch, CloudStorageDetailActivity.class));
		// After dispatch, the camera's EstorgeSpace is 1 and the space type's FreeLicence has
		// dropped to 0.
		assertEquals("1", cam.get("EstorgeSpace"));
		assertEquals("0", HomeOps.list(stub.state, ACC, HomeOps.SPACE_TYPES).get(0).get("FreeLicence"));
		// A free licence shows as 365 days left.
		await(() -> "您的云存储服务还剩365天".equals(text(detail, R.id.tv_camera_cloud_detail)));
		assertEquals("客厅", text(detail, R.id.tv_camera_name));
		click(detail, R.id.btn_buy_more);
		// Buying more passes the camera on as a Terminal under key_terminal.
		Terminal bought = started(detail, CloudBuyActivity.class).getParcelableExtra("key_terminal");
		assertEquals("客厅", bought.getDevName()); // the order screen shows it
	}

	@Test
	public void orderIsMadeWithTheShownPriceAndEndsUnpaidWithoutWeChat() throws Exception {
		OrderInfoActivity order = order();
		assertEquals("￥29.00", text(order, R.id.txt_pay_money));
		click(order, R.id.btn_buy_confirm);
		awaitToast("请先安装微信客户端再进行支付");
		// Without WeChat, the confirm button is enabled again and no started intent targets
		// WXPayEntryActivity. The order still reaches the stub, unpaid.
		assertTrue(order.findViewById(R.id.btn_buy_confirm).isEnabled());
		for (Intent i; (i = shadowOf(order).getNextStartedActivity()) != null;) {
			assertFalse(i.getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));
		}
		Map<String, String> made = CloudOps.orders(stub.state, ACC).values().iterator().next();
		// The five order fields are joined so a single assertion checks camera, fee, space type,
		// package type and the unpaid flag together.
		assertEquals("CAM1 29 1 2 0", made.get("DevID") + " " + made.get("TotalFee") + " " + made.get("EspaceType")
				+ " " + made.get("PackageType") + " " + made.get("Paid"));
	}

	@Test
	public void payResultIsCheckedWithTheService() throws Exception {
		click(order(), R.id.btn_buy_confirm);
		// The order can reach the stub after the click returns, so its count is awaited before the
		// order is read.
		await(() -> CloudOps.orders(stub.state, ACC).size() == 1);
		Map<String, String> made = CloudOps.orders(stub.state, ACC).values().iterator().next();

		// WeChat reports success, but the service has no payment: unpaid
		WXPayEntryActivity pay = paid(made, 0);
		confirm("云存储服务开通过程中出了点小问题，请拨打400-000-0000客服热线解决");
		started(pay, IndexActivity.class);
		// After the failure dialog, the pay screen starts home and finishes.
		assertTrue(pay.isFinishing());

		// the order is paid (this test's own call)
		CloudOps.markPaid(stub, made.get("OutTradeNo"));
		pay = paid(made, 0);
		confirm("支付成功");
		started(pay, IndexActivity.class);
		// the camera has the quarter bought: 30 days left before, the quarter's days added
		LocalDate today = LocalDate.now();
		// Thirty days were left, as order() set up, and the quarter adds the days from today to
		// three months on. From 1 January in a non-leap year that is 30 + 90 = 120.
		long left = 30 + ChronoUnit.DAYS.between(today, today.plusMonths(3));
		CloudStorageDetailActivity detail = detail();
		await(() -> ("您的云存储服务还剩" + left + "天").equals(text(detail, R.id.tv_camera_cloud_detail)));

		// cancelled in WeChat: the screen closes, nothing is asked
		pay = paid(made, PayResp.ErrCode.ERR_USER_CANCEL);
		assertTrue(pay.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// started afresh by WeChat's result alone, without the order: the screen opens
		start(WXPayEntryActivity.class, null);
	}

	/** The order screen for a 7-day quarter card, from the detail screen of a camera with cloud storage. */
	private OrderInfoActivity order() throws Exception {
		// Marks CAM1 as having cloud storage and sets cloudDay 37 in its stub settings; with that,
		// the detail screen shows 30 days left.
		cam.put("EstorgeSpace", "1");
		SettingsOps.of(stub, ACC, "CAM1").cloudDay = 37;
		CloudStorageDetailActivity detail = detail();
		await(() -> "您的云存储服务还剩30天".equals(text(detail, R.id.tv_camera_cloud_detail)));

		click(detail, R.id.btn_buy_more);
		CloudBuyActivity buy = start(CloudBuyActivity.class, started(detail, CloudBuyActivity.class));
		// The thirty-day option is disabled for this camera, so the seven-day quarter package is
		// chosen. Its 29 is the price the order screen repeats as ￥29.00.
		assertFalse(buy.findViewById(R.id.raBtn_cloud_thirty).isEnabled());
		click(buy, R.id.raBtn_package_seven_three);
		assertEquals("季卡\n29元", text(buy, R.id.raBtn_package_seven_three));
		click(buy, R.id.btn_buy_cloud);
		return start(OrderInfoActivity.class, started(buy, OrderInfoActivity.class));
	}

	/** The cloud storage detail of CAM1, a camera with 7-day cloud storage. */
	private CloudStorageDetailActivity detail() {
		// Builds both extras by hand, a CameraBean under key_camera and a Terminal under
		// key_terminal, so the detail screen opens without going through the home list.
		CameraBean bean = new CameraBean();
		bean.setDevID("CAM1");
		bean.setDevName("客厅");
		bean.setEstorgeSpace(true);
		Terminal terminal = new Terminal();
		terminal.setDevID("CAM1");
		terminal.setDevName("客厅");
		terminal.setEstorgeSpace("1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CloudStorageDetailActivity.class);
		i.putExtra("key_camera", bean);
		i.putExtra("key_terminal", terminal);
		return start(CloudStorageDetailActivity.class, i);
	}

	/** The pay screen for the order, then WeChat's answer with this error code. */
	private WXPayEntryActivity paid(Map<String, String> order, int errCode) {
		// Copies each payment field of the stub's order into the CloudInfo that the pay screen
		// reads under cloudInfo.
		CloudInfo info = new CloudInfo();
		info.setOutTradeNo(order.get("OutTradeNo"));
		info.setPrepayId(order.get("PrepayId"));
		info.setAppId(order.get("AppId"));
		info.setPartnerId(order.get("PartnerId"));
		info.setPackageNo(order.get("PackageNo"));
		info.setNoncestr(order.get("Noncestr"));
		info.setTimestamp(order.get("Timestamp"));
		info.setSign(order.get("Sign"));
		WXPayEntryActivity pay = start(WXPayEntryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("cloudInfo", info));
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// onResp is called directly, as the WeChat SDK would call it. The looper is then idled so
		// the screen's service check and any dialog have run before the caller looks.
		pay.onResp(resp);
		shadowOf(Looper.getMainLooper()).idle();
		return pay;
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static String tip(Dialog d) {
		return ((android.widget.TextView) d.findViewById(R.id.tv_tip)).getText().toString();
	}
}
