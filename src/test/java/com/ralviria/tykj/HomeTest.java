package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.stub.HomeOps;
import com.ralviria.stub.ServiceState;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.AboutActivity;
import com.ralviria.tykj.ui.BindWXActivity;
import com.ralviria.tykj.ui.CameraSettingActivity;
import com.ralviria.tykj.ui.CloudStorageDispatchActivity;
import com.ralviria.tykj.ui.CommentActivity;
import com.ralviria.tykj.ui.GifSetActivity;
import com.ralviria.tykj.ui.HelpActivity;
import com.ralviria.tykj.ui.HistoryVideoActivity;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.ModPasswordActivity;
import com.ralviria.tykj.ui.MoreActivity;
import com.ralviria.tykj.ui.MyInfoActivity;
import com.ralviria.tykj.ui.camerashare.CameraVideoShareActivity;
import com.ralviria.tykj.ui.confdev.CameraBindGuideActivity;
import com.ralviria.tykj.ui.fragment.IndexFragment;
import com.ralviria.tykj.ui.play.ActivityPlayRealtime;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static final String PASSWORD = "abc12345";

	private ServiceState st;
	private ServiceState.Account acc;
	private ActivityController<IndexActivity> index;

	@Before
	public void setUp() throws Exception {
		st = ServiceStub.start().state;
		acc = st.addAccount("13800000001", PASSWORD);
		acc.alias = "小明";
		Windows.changeFragment = 0;
	}

	@After
	public void tearDown() {
		ServiceStub.stop();
	}

	/** The app's start: the launcher (it opens the database), the login, and the main screen it opens. */
	private IndexActivity login() throws Exception {
		shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_account)).setText(acc.account);
		((EditText) login.findViewById(R.id.edit_pass)).setText(PASSWORD);
		login.findViewById(R.id.btn_loginIn).performClick();
		Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		index = Robolectric.buildActivity(IndexActivity.class, next).setup();
		return index.get();
	}

	private static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private Fragment tab(String tag) {
		return index.get().getSupportFragmentManager().findFragmentByTag(tag);
	}

	private boolean shown(String tag) {
		Fragment f = tab(tag);
		return f != null && f.isAdded() && !f.isHidden();
	}

	private View home(int id) {
		return tab("0").getView().findViewById(id);
	}

	private PullToRefreshListView cameraList() {
		return (PullToRefreshListView) home(R.id.cameralist_listview);
	}

	private int rows() {
		ListView list = cameraList().getRefreshableView();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row of the camera list as the real adapter binds it. */
	private View row(int position) {
		ListView list = cameraList().getRefreshableView();
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void tabsAreKeptByTagAndTheAlarmDotShowsUntilTheSafeTabIsOpened() throws Exception {
		HomeOps.addAlarm(st, acc.account, "C1", "2030-01-01 08:00:00");
		IndexActivity a = login();
		View dot = a.findViewById(R.id.view_dot);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);

		a.findViewById(R.id.rl_safe).performClick();
		assertEquals(View.INVISIBLE, dot.getVisibility());
		a.findViewById(R.id.rl_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown("3"));
		assertFalse(shown("0"));

		// recreated (e.g. turned), the screen finds its tabs by tag and shows the same one
		index.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown("3"));
		assertFalse(shown("2"));
		index.get().findViewById(R.id.rl_album).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown("1"));
	}

	@Test
	public void backAsksBeforeLeavingTheApp() throws Exception {
		IndexActivity a = login();
		a.onBackPressed();
		assertFalse(a.isFinishing());
		clickInDialog(R.id.confirm_dialog_ok);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cameraListPagesByPullUpAndRefreshesByPullDown() throws Exception {
		for (int i = 0; i < Windows.pageSize + 3; i++) {
			st.addCamera(acc.account, "C" + i, "摄像机" + i, true);
		}
		login();
		waitFor(() -> rows() == Windows.pageSize);
		assertEquals(PullToRefreshBase.Mode.BOTH, cameraList().getMode());
		IndexFragment f = (IndexFragment) tab("0");

		f.onPullUpToRefresh(cameraList());
		waitFor(() -> rows() == Windows.pageSize + 3);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, cameraList().getMode());

		f.onPullDownToRefresh(cameraList());
		waitFor(() -> rows() == Windows.pageSize);
		assertEquals(PullToRefreshBase.Mode.BOTH, cameraList().getMode());
	}

	@Test
	public void anEmptyListOffersAddingACameraToAMainAccountOnly() throws Exception {
		IndexActivity a = login();
		waitFor(() -> home(R.id.rl_Empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home(R.id.rl_add_camera).getVisibility());
		assertEquals(View.GONE, home(R.id.txt_childAccount_msg).getVisibility());
		assertEquals(PullToRefreshBase.Mode.DISABLED, cameraList().getMode());
		home(R.id.rl_add_camera).performClick();
		assertEquals(CameraBindGuideActivity.class.getName(), started(a));

		index.pause().stop().destroy();
		acc.userType = "0";
		login();
		waitFor(() -> home(R.id.txt_childAccount_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home(R.id.rl_add_camera).getVisibility());
	}

	@Test
	public void rowsShowNameAndStateAndTheirButtonsCheckTheCamera() throws Exception {
		st.addCamera(acc.account, "C1", "客厅", true);
		st.addCamera(acc.account, "C2", "门口", false);
		IndexActivity a = login();
		waitFor(() -> rows() == 2);

		View online = row(0), offline = row(1);
		assertEquals("客厅", ((TextView) online.findViewById(R.id.txt_camera_name)).getText().toString());
		assertEquals("在线", ((TextView) online.findViewById(R.id.txt_online)).getText().toString());
		assertEquals("离线", ((TextView) offline.findViewById(R.id.txt_online)).getText().toString());

		offline.findViewById(R.id.rl_camera_history).performClick();
		assertEquals("摄像机不在线，未开通云存储，无法查看历史视频！", ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.rl_camera_share).performClick();
		assertEquals("摄像机不在线，无法分享", ShadowToast.getTextOfLatestToast());
		assertNull(started(a));

		online.findViewById(R.id.rl_camera_setting).performClick();
		Intent setting = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraSettingActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals("C1", ((Terminal) setting.getParcelableExtra("key_terminal")).getDevID());
		online.findViewById(R.id.rl_camera_history).performClick();
		assertEquals(HistoryVideoActivity.class.getName(), started(a));
		online.findViewById(R.id.rl_camera_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraVideoShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("C1", share.getStringExtra("deviceId"));
	}

	@Test
	public void tappingAnOnlineCameraFetchesItsPlayUrlsAndOpensTheLiveView() throws Exception {
		st.addCamera(acc.account, "C1", "客厅", true);
		IndexActivity a = login();
		waitFor(() -> rows() == 1);
		row(0).findViewById(R.id.img_camera).performClick();
		Intent play = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(ActivityPlayRealtime.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("relayPlayUrl").contains("C1"));
		assertEquals("C1", ((Terminal) play.getParcelableExtra("terminal")).getDevID());
		assertEquals("0", play.getStringExtra("limitTime"));
	}

	@Test
	public void aFreeCloudLicenceIsOfferedForDispatch() throws Exception {
		st.addCamera(acc.account, "C1", "客厅", true);
		HomeOps.addSpaceType(st, acc.account, "3", "30", "0");
		HomeOps.addSpaceType(st, acc.account, "4", "60", "2");
		IndexActivity a = login();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dispatch) != null);
		clickInDialog(R.id.btn_dispatch);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CloudStorageDispatchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4", ((YunSpaceType) i.getSerializableExtra("key_yun_space_type")).getSpaceTypeID());
	}

	@Test
	public void meTabShowsTheAliasSwitchesPushAndOpensItsRows() throws Exception {
		IndexActivity a = login();
		a.findViewById(R.id.rl_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View my = tab("3").getView();
		assertEquals("小明", ((TextView) my.findViewById(R.id.txt_my)).getText().toString());

		my.findViewById(R.id.btn_receive).performClick();
		waitFor(() -> "消息推送已关闭！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", acc.pushFlag);

		int[] rows = { R.id.rl_gif_set, R.id.rl_my, R.id.rl_bind_weixin, R.id.rl_about, R.id.rl_more };
		Class<?>[] screens = { GifSetActivity.class, MyInfoActivity.class, BindWXActivity.class,
				AboutActivity.class, MoreActivity.class };
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(a));
		}
	}

	@Test
	public void myInfoChangesNicknameAndPhoneAfterTheirChecks() throws Exception {
		login();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		EditText alias = (EditText) info.findViewById(R.id.edit_aliasName);
		EditText tel = (EditText) info.findViewById(R.id.edit_bind_tel);

		alias.requestFocus();
		alias.setText(" ");
		tel.requestFocus();
		assertEquals("登录昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", alias.getText().toString());
		tel.setText("1380000");
		alias.requestFocus();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(acc.account, tel.getText().toString());

		alias.setText("大明");
		tel.requestFocus();
		waitFor(() -> "登录昵称修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("大明", acc.alias);
		tel.setText("13900000002");
		alias.requestFocus();
		waitFor(() -> "绑定手机号码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000002", acc.mobile);

		info.findViewById(R.id.rl_modPass).performClick();
		Intent mod = shadowOf(info).getNextStartedActivity();
		assertEquals(ModPasswordActivity.class.getName(), mod.getComponent().getClassName());
		ModPasswordActivity m = Robolectric.buildActivity(ModPasswordActivity.class, mod).setup().get();
		assertEquals(acc.account, ((EditText) m.findViewById(R.id.edit_account_resetpass)).getText().toString());
	}

	@Test
	public void helpListsTheServicesHelpEntries() throws Exception {
		login();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.rl_help).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(more).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) help.findViewById(R.id.lv_help);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("摄像机离线怎么办？", ((TextView) first.findViewById(R.id.txt_help_title)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.txt_help_content)).getText().toString()
				.startsWith("1. 检查摄像机电源是否接通；\n2."));
	}

	@Test
	public void feedbackNeedsBothFieldsAndIsSent() throws Exception {
		login();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.rl_comment).performClick();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, shadowOf(more).getNextStartedActivity())
				.setup().get();
		EditText comment = (EditText) c.findViewById(R.id.edit_comment);
		EditText tel = (EditText) c.findViewById(R.id.edit_tel);
		assertEquals(acc.account, tel.getText().toString());

		c.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入提交意见！", ShadowToast.getTextOfLatestToast());
		comment.setText("画面很清晰");
		tel.setText("");
		c.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入联系方式！", ShadowToast.getTextOfLatestToast());

		tel.setText(acc.account);
		c.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "您的宝贵意见或建议已成功反馈!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, c.findViewById(R.id.success_after_rl).getVisibility());
		assertEquals("画面很清晰", HomeOps.list(st, acc.account, HomeOps.SUGGESTIONS).get(0).get("Suggestion"));
	}
}
