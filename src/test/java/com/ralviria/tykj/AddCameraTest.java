/*
 * Walks the add-camera flow end to end: a ServiceStub and a CameraStub on port 8888 share one
 * service state, and the PhoneWifi shadow decides which networks the phone can scan and join.
 * setUp creates the account, puts a fresh session straight into Windows, starts the camera seeing
 * the home network, grants the camera permission and joins the phone to HOME. The main test goes
 * launcher, login, camera list, guide, scan (a generated QR frame fed to the preview callback),
 * manual entry, set-up, hotspot, Wi-Fi choice and linking, taking each screen from the intent the
 * one before it started. The other tests use typedByHand to check bind refusals and empty input.
 */
package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.stub.CameraStub;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.confdev.ZxingConfActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** Adding a camera from the camera list: bind guide, QR code or typed ID, hotspot, Wi-Fi set-up, linking (camera and service stand-ins). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddCameraTest.PhoneWifi.class)
public class AddCameraTest {

	static final String ID = "TC1A00001", CODE = "482913", HOME = "HomeNet", HOME_PASS = "home-pass-1";
	static final String PASSWORD = "abc12345";
	static CameraStub camera;
	private ServiceStub service;
	private String account = "13800002222";

	/**
	 * The phone's Wi-Fi: the home network and, while it is up, the camera's hotspot are in reach;
	 * enabling one joins it (named in quotes: an unquoted SSID is read as hex).
	 */
	@Implements(WifiManager.class)
	public static class PhoneWifi extends ShadowWifiManager {
		@Override
		@Implementation
		protected boolean enableNetwork(int netId, boolean attemptConnect) {
			// Only a configuration whose SSID is quoted yields a name: "\"HomeNet\"" becomes
			// HomeNet. An unquoted one gives null, which is never in reach, so the connection info
			// stays as it was.
			WifiConfiguration c = getWifiConfiguration(netId);
			String ssid = c != null && c.SSID.startsWith("\"") ? c.SSID.replace("\"", "") : null;
			// Joining succeeds only for a network in reach; for any other the phone keeps its
			// current connection.
			if (inReach().contains(ssid)) {
				WifiInfo info = ShadowWifiInfo.newInstance();
				shadowOf(info).setSSID(ssid);
				shadowOf(info).setNetworkId(netId);
				setConnectionInfo(info);
			}
			// Delegating keeps ShadowWifiManager's own record of the enable and its return value.
			return super.enableNetwork(netId, attemptConnect);
		}

		@Override
		@Implementation
		protected List<ScanResult> getScanResults() {
			List<ScanResult> list = new ArrayList<ScanResult>();
			for (String ssid : inReach()) {
				// Every network in reach is reported with the same fixed BSSID, capabilities,
				// level and frequency; only the SSID differs.
				list.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412));
			}
			return list;
		}

		/**
		 * Reads the static camera on each call, so the camera's hotspot shows up in scans and
		 * becomes joinable only while the CameraStub has it on; camera must be set (setUp does it)
		 * before any Wi-Fi call.
		 */
		static List<String> inReach() {
			List<String> ssids = new ArrayList<String>();
			ssids.add(HOME);
			if (camera.hotspotOn) {
				ssids.add(ID);
			}
			return ssids;
		}
	}

	@Before
	public void setUp() throws Exception {
		service = ServiceStub.start();
		service.state.addAccount(account, PASSWORD);
		Windows.account = account;
		Windows.loginSession = service.state.newSession(account);
		// The camera shares service.state, so what it does during linking is visible to the
		// service side, and sees() sets it up with the home network and HOME_PASS as that
		// network's password.
		camera = new CameraStub(ID, CODE, "TC1", service.state, 8888).sees(HOME, 4, 80, HOME_PASS);
		camera.start();
		Application app = RuntimeEnvironment.getApplication();
		// Granting CAMERA up front lets the scan screen open the camera without a permission
		// prompt.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// the phone starts on the home network
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"" + HOME + "\"";
		// addNetwork returns the id that enableNetwork needs; through PhoneWifi this makes HOME
		// the connection info, since HOME is always in reach.
		wifi.enableNetwork(wifi.addNetwork(home), true);
	}

	@After
	public void tearDown() {
		camera.stop();
		ServiceStub.stop();
	}

	@Test
	public void cameraAddedFromTheListJoinsHomeWifiAndIsListedUnderItsName() throws Exception {
		// the app's start: launcher, login, the camera list (empty) and its add button
		shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edit_account)).setText(account);
		((TextView) login.findViewById(R.id.edit_pass)).setText(PASSWORD);
		click(login, R.id.btn_loginIn);
		Intent[] main = new Intent[1];
		// A one-element array lets the lambda hand the started intent back out.
		await(10, () -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class, main[0]).setup();
		// The empty view showing means the camera list has loaded with no cameras.
		await(10, () -> home(index, R.id.rl_Empty).getVisibility() == View.VISIBLE);
		home(index, R.id.rl_add_camera).performClick();
		// With 0 seconds the start must already have happened during the click's idle; next checks
		// once and fails at once otherwise.
		Activity guide = next(index.get(), 0);
		// The list is paused and stopped as if covered, so the later restart and resume make it
		// load again.
		index.pause().stop();
		click(guide, R.id.btn_add_camera);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
		ZxingConfActivity scan = (ZxingConfActivity) next(guide, 0);
		// The scan screen's private camera field gives the preview size, so the frame fed in
		// matches what the decoder expects.
		Camera cam = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The QR text is the ID and code joined by a comma; the manual screen that follows shows
		// the code filled in.
		shadowOf(cam).invokePreviewCallback(qrFrame(ID + "," + CODE, size.width, size.height));

		Activity manual = next(scan, 0);
		assertEquals(CODE, text(manual, R.id.camera_code_input));
		click(manual, R.id.bind_camera_input);
		confirm("您是否要继续进行wifi无线网络配置？");
		// Up to 10 s, since the bind check goes through the service before the next screen starts.
		Activity pre = next(manual, 10);
		click(pre, R.id.bind_camera_install);

		Activity softAp = next(pre, 0);
		// Up to 60 s for the hotspot screen to report the phone on the camera's network, which
		// PhoneWifi only allows once the camera's hotspot is on.
		await(60, () -> text(softAp, R.id.text_connect).equals("您的摄像机已连至摄像机wifi，可进行下一步"));
		click(softAp, R.id.conf_dev_connect);
		Activity wifiConf = next(softAp, 0);
		ListView list = wifiConf.findViewById(R.id.listview_wifi);
		// Exactly one network is listed, the home network, the only one the camera was set up to
		// see.
		await(10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((TextView) pwd.findViewById(R.id.pwd_inp_new)).setText(HOME_PASS);
		pwd.findViewById(R.id.positiveBtn_new).performClick();

		Activity linking = next(wifiConf, 0);
		// Linking can take up to 90 s; the naming dialog appearing marks its end.
		await(90, () -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_add_name) != null);
		Dialog named = ShadowDialog.getLatestDialog();
		((TextView) named.findViewById(R.id.edit_add_name)).setText("客厅");
		named.findViewById(R.id.btn_return).performClick();
		await(10, linking::isFinishing);

		// Each screen of the flow finishes once linking is done.
		for (Activity a : new Activity[] { scan, manual, pre, softAp, wifiConf }) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
		// The camera joined HOME, and the phone is back on HOME rather than the camera's hotspot.
		assertEquals(HOME, camera.joined);
		assertTrue(((WifiManager) linking.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().contains(HOME));
		// back on the camera list: the camera, online, under the name given
		index.restart().resume();
		ListView cameras = cameraList(index).getRefreshableView();
		// The pull-to-refresh list counts header and footer views in its adapter, so they are
		// subtracted to get camera rows.
		await(10, () -> cameras.getAdapter().getCount() - cameras.getHeaderViewsCount() - cameras.getFooterViewsCount() == 1);
		View row = cameras.getAdapter().getView(cameras.getHeaderViewsCount(), null, cameras);
		assertEquals("客厅", ((TextView) row.findViewById(R.id.txt_camera_name)).getText().toString());
		assertEquals("在线", ((TextView) row.findViewById(R.id.txt_online)).getText().toString());
	}

	private static View home(ActivityController<IndexActivity> index, int id) {
		// The camera list lives in the fragment tagged "0" on the home screen.
		return index.get().getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(id);
	}

	private static PullToRefreshListView cameraList(ActivityController<IndexActivity> index) {
		return (PullToRefreshListView) home(index, R.id.cameralist_listview);
	}

	@Test
	public void bindStatesShowTheScreensMessages() throws Exception {
		// Bound to another account, the camera's owner is shown masked, as in 139*****333.
		service.state.devices.get(ID).put("BindAccount", "13900003333");
		// Each row is camera ID, code, expected message: an unknown ID, a wrong code, and a camera
		// bound elsewhere; each ends with the manual screen finishing.
		String[][] cases = {
				{ "TC1X99999", CODE, "设备不存在，请联系客服" },
				{ ID, "000000", "设备验证码错误，请重新扫描或者手动输入摄像机验证码" },
				{ ID, CODE, "摄像机已被用户:139*****333绑定,请先使用该用户解绑" } };
		for (String[] c : cases) {
			Activity manual = typedByHand(c[0], c[1]);
			click(manual, R.id.bind_camera_input);
			confirm(c[2]);
			assertTrue(manual.isFinishing());
		}
		// Once bound to the test's own account, binding goes on to the Wi-Fi question.
		service.state.devices.get(ID).put("BindAccount", account);
		click(typedByHand(ID, CODE), R.id.bind_camera_input);
		confirm("您是否要继续进行wifi无线网络配置？");
	}

	@Test
	public void emptyIdOrCodeIsRefused() throws Exception {
		Activity manual = typedByHand("", CODE);
		click(manual, R.id.bind_camera_input);
		assertEquals("请输入摄像机摄像机ID", ShadowToast.getTextOfLatestToast());
		((TextView) manual.findViewById(R.id.camera_id_input)).setText(ID);
		((TextView) manual.findViewById(R.id.camera_code_input)).setText(" ");
		click(manual, R.id.bind_camera_input);
		assertEquals("请输入摄像机摄像机验证码", ShadowToast.getTextOfLatestToast());
		// Neither refusal bound a camera to the account.
		assertTrue(service.state.cameras(account).isEmpty());
	}

	/** The scan screen's "enter by hand" button, then the ID and code typed. */
	private Activity typedByHand(String id, String code) throws Exception {
		Activity scan = Robolectric.buildActivity(ZxingConfActivity.class, new Intent()).setup().get();
		click(scan, R.id.btn_manual_input);
		Activity manual = next(scan, 0);
		((TextView) manual.findViewById(R.id.camera_id_input)).setText(id);
		((TextView) manual.findViewById(R.id.camera_code_input)).setText(code);
		return manual;
	}

	/** A camera preview frame (NV21) showing a QR code of the text. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		// The QR code is a square of side min(w, h), drawn from the frame's top-left corner.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		// NV21 holds w*h luma bytes followed by w*h/2 chroma bytes; for 640x480 that is 307200 +
		// 153600 = 460800. Only luma is written, the chroma stays 0.
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules are 0 and everything else, including the area outside the square,
				// is 255.
				yuv[y * w + x] = (byte) (x < m.getWidth() && y < m.getHeight() && m.get(x, y) ? 0 : 255);
			}
		}
		return yuv;
	}

	/** Waits (at most s seconds) for the activity that `from` starts, and starts it. */
	private static Activity next(Activity from, int s) throws Exception {
		Intent[] started = new Intent[1];
		await(s, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The class is resolved from the intent's component name so the right activity type is
		// built.
		Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Idles the main looper until done (network calls and waits run on other threads), at most s seconds. */
	private static void await(int s, Callable<Boolean> done) throws Exception {
		// s * 1000L is computed in long; s = 0 makes the deadline now, so only one check passes.
		long end = System.currentTimeMillis() + s * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Waits for a confirm dialog with this message and clicks its ok button. */
	private static void confirm(String msg) throws Exception {
		await(10, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView t = d == null ? null : d.findViewById(R.id.confirm_dialog_msg);
			// A non-null t implies d is non-null, so d.isShowing() is reached only with a dialog.
			return t != null && d.isShowing() && msg.equals(t.getText().toString());
		});
		Dialog d = ShadowDialog.getLatestDialog();
		int ok = d.findViewById(R.id.confirm_dialog_ok).getVisibility() == View.VISIBLE
				? R.id.confirm_dialog_ok : R.id.confirm_dialog_ok_single;
		d.findViewById(ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
