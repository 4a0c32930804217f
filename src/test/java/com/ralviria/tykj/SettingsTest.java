/*
 * Exercises the camera settings screens and the alarm screens in Robolectric against ServiceStub,
 * with SettingsOps giving direct access to the per-camera values the stub answers with and
 * records. setUp logs one account in by writing Windows statics and a preference, and adds one
 * online camera. That camera's field map, cam, feeds terminal() and settingsIntent(), so a test
 * changes cam or settings before opening a screen to shape what it shows. Each test clicks through
 * real views, waits with await() while idling the main looper, then checks both the screen and the
 * stub's stored values, often reopening a screen to see the change kept.
 */
package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.stub.ServiceStub;
import com.ralviria.stub.SettingsOps;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.AlarmPolicyListActivity;
import com.ralviria.tykj.ui.CameraSettingActivity;
import com.ralviria.tykj.ui.CameraVersionActivity;
import com.ralviria.tykj.ui.CameraWifiActivity;
import com.ralviria.tykj.ui.CloudBuyActivity;
import com.ralviria.tykj.ui.CloudStorageDetailActivity;
import com.ralviria.tykj.ui.CloudStorageDispatchActivity;
import com.ralviria.tykj.ui.SafeSensitivityActivity;
import com.ralviria.tykj.ui.SafeSetActivity;
import com.ralviria.tykj.ui.SafeSetSingleActivity;
import com.ralviria.tykj.ui.StoreQueryActivity;
import com.ralviria.tykj.ui.WifiSetActivity;
import com.ralviria.tykj.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Camera settings and alarm settings against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The single account each test logs in with; ServiceStub starts fresh in setUp and stops in
	 * tearDown.
	 */
	static final String ACCOUNT = "13800002222";
	private ServiceStub stub;
	/**
	 * The stub's own field map for the camera: tests write to it before building an intent, and a
	 * rename is read back from it.
	 */
	private Map<String, String> cam;
	/**
	 * Per-camera values the stub reports and records; tests preset fields such as inversion,
	 * microPhone, cloudDay or networks, then read back what the screens wrote.
	 */
	private SettingsOps.Settings settings;

	@Before
	public void setUp() throws Exception {
		stub = ServiceStub.start();
		stub.state.addAccount(ACCOUNT, "abc12345");
		Windows.account = ACCOUNT;
		// Windows.account and loginSession are static, so every test overwrites them with a
		// session from the fresh stub.
		Windows.loginSession = stub.state.newSession(ACCOUNT);
		SharedPreferenceUtils.saveData(RuntimeEnvironment.getApplication(), "key_user_type", "1");
		cam = stub.state.addCamera(ACCOUNT, "TC1000001", "客厅", true);
		// The camera starts with a microphone; micRowHiddenForCameraWithoutMicrophone sets the
		// flag back to "0".
		cam.put("MicroPhoneFlag", "1");
		settings = SettingsOps.of(stub, ACCOUNT, "TC1000001");
	}

	@After
	public void tearDown() {
		ServiceStub.stop();
	}

	// ---- helpers ----

	static void await(Callable<Boolean> done) throws Exception {
		// A ten-second deadline, counted from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check so that callbacks and responses posted to the main looper
			// have run when the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// Fails with "timed out" once the deadline has passed and the condition is still
			// false; otherwise sleeps 20 ms so background requests can answer.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void awaitToast(String text) throws Exception {
		// Compares only the latest toast; because click() resets toasts, a toast from an earlier
		// step with the same text cannot satisfy it.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void click(View v) {
		// Resetting before the click keeps toasts from earlier steps out of the checks that follow
		// it.
		ShadowToast.reset();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a dialog holding view id, then clicks that view. */
	static Dialog awaitDialog(int id) throws Exception {
		// The dialog must be showing and must contain the id, so a dialog from an earlier step
		// that lacks that view is not returned.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static int res(ImageView v) {
		// Gives the resource id the drawable was made from, so switch images can be compared with
		// R.mipmap or R.drawable constants.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent next(Activity a, Class<?> cls) {
		// Takes the next queued activity start and asserts its class; the intent is returned
		// because Robolectric does not start that screen, so the test does.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The camera as the camera list makes it from the stand-in's terminalList fields. */
	private Terminal terminal() {
		Terminal t = new Terminal();
		t.setDevID(cam.get("DevID"));
		t.setDevName(cam.get("DevName"));
		t.setOnlineFlag(cam.get("OnlineFlag"));
		// DevType must hold a number, or parseInt throws before any intent is built.
		t.setDevType(Integer.parseInt(cam.get("DevType")));
		t.setDevCode(cam.get("Dcode"));
		t.setEopenestoreflag(cam.get("Eopenestoreflag"));
		t.setEstoreFlag(cam.get("EstoreFlag"));
		t.setPtzFlag(cam.get("PtzFlag"));
		t.setEstorgeSpace(cam.get("EstorgeSpace"));
		t.setBestCloudFlag(cam.get("BestCloudFlag"));
		t.setVersion(cam.get("Version"));
		t.setLatestVersion(cam.get("LatestVersion"));
		t.setMicroPhoneFlag(cam.get("MicroPhoneFlag"));
		return t;
	}

	/** The extras exactly as TerminalAdapter's settings button puts them. */
	private Intent settingsIntent(YunSpaceType yunSpaceType) {
		// Flags are derived from the string fields: OnlineFlag "Y" means online, "1" turns on
		// Eopenestoreflag, PtzFlag and BestCloudFlag, and EstorgeSpace counts when above zero, so
		// "3" gives true and "0" gives false. MicroPhoneFlag travels only in the Terminal extra.
		Terminal terminal = terminal();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingActivity.class);
		intent.putExtra("key_terminal", terminal);
		CameraBean cameraBean = new CameraBean();
		cameraBean.setDevName(terminal.getDevName());
		cameraBean.setDevID(terminal.getDevID());
		cameraBean.setOnlineFlag("Y".equals(terminal.getOnlineFlag()));
		cameraBean.setDevType(String.valueOf(terminal.getDevType()));
		cameraBean.setDcode(terminal.getDevCode());
		cameraBean.setEopenestoreflag("1".equals(terminal.getEopenestoreflag()));
		cameraBean.setPtzFlag("1".equals(terminal.getPtzFlag()));
		// A missing or non-numeric EstorgeSpace throws here.
		cameraBean.setEstorgeSpace(Integer.parseInt(terminal.getEstorgeSpace()) > 0);
		cameraBean.setSupportJiangSuCloud("1".equals(terminal.getBestCloudFlag()));
		cameraBean.setVersion(terminal.getVersion());
		cameraBean.setLatestVersion(terminal.getLatestVersion());
		// With a space type the intent also carries the type and a one-camera list;
		// cloudRowOpensTheCloudScreens expects the dispatch dialog in that case.
		if (yunSpaceType != null) {
			intent.putExtra("key_yun_space_type", yunSpaceType);
			intent.putExtra("key_camera_list", new ArrayList<CameraBean>(Arrays.asList(cameraBean)));
		}
		intent.putExtra("key_camera", cameraBean);
		return intent;
	}

	/** Opens the settings screen and waits until its queries have answered. */
	private CameraSettingActivity openSettings(YunSpaceType yunSpaceType) throws Exception {
		CameraSettingActivity a = start(CameraSettingActivity.class, settingsIntent(yunSpaceType));
		TextView sd = a.findViewById(R.id.tv_camera_sdcard_status);
		// The storage status text stands for the screen's queries having answered; waiting on it
		// keeps later clicks from racing the loading queries.
		await(() -> "存储卡正常".equals(sd.getText().toString()));
		return a;
	}

	private static void enter(CameraSettingActivity a, String name) {
		EditText et = a.findViewById(R.id.et_camera_name);
		et.setText(name);
		// Toasts are reset here rather than in click(), so the checks after enter() see only this
		// entry's result.
		ShadowToast.reset();
		// Sends both key down and key up, like a real Enter press; the rename test checks that the
		// pair yields a single rename.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	// ---- camera settings ----

	@Test
	public void renameIsKeptAndShownOnReopen() throws Exception {
		CameraSettingActivity a = openSettings(null);
		enter(a, "书房");
		awaitToast("摄像机名称修改成功！");
		assertEquals("书房", cam.get("DevName"));
		// Sleeping, then idling again, gives any second rename response time to arrive; a count of
		// 1 shows that one Enter pair caused one toast.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount()); // one Enter, one rename

		CameraSettingActivity again = openSettings(null);
		assertEquals("书房", ((EditText) again.findViewById(R.id.et_camera_name)).getText().toString());
	}

	@Test
	public void emptyOrLongNameIsRefused() throws Exception {
		CameraSettingActivity a = openSettings(null);
		EditText et = a.findViewById(R.id.et_camera_name);
		enter(a, "");
		// An empty name is refused without a request, so no await is needed, and the field falls
		// back to the stored name.
		assertEquals("摄像机名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("客厅", et.getText().toString());
		// Thirteen Chinese characters, one more than the twelve the message allows.
		enter(a, "一二三四五六七八九十一二三");
		assertEquals("摄像机名称不能超过12个中文字符或24个英文字符", ShadowToast.getTextOfLatestToast());
		assertEquals("客厅", et.getText().toString());
		// Neither refused name reached the stub.
		assertEquals("客厅", cam.get("DevName"));
	}

	@Test
	public void imageInversionIsKept() throws Exception {
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.iv_image_switch));
		awaitToast("设置成功！");
		// The stub's inversion is now 1; after reopening, the switch image is awaited because it
		// is set only once the query answers.
		assertEquals(1, settings.inversion);

		ImageView again = openSettings(null).findViewById(R.id.iv_image_switch);
		await(() -> res(again) == R.mipmap.icon_switch_on);
	}

	@Test
	public void microphoneIsKept() throws Exception {
		// Preset off, so the click turns it on.
		settings.microPhone = 0;
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.iv_mic_switch));
		awaitToast("设置成功！");
		assertEquals(1, settings.microPhone);

		ImageView again = openSettings(null).findViewById(R.id.iv_mic_switch);
		await(() -> res(again) == R.mipmap.icon_switch_on);
	}

	@Test
	public void micRowHiddenForCameraWithoutMicrophone() throws Exception {
		// Set before the intent is built, since the flag reaches the screen only through the
		// Terminal extra.
		cam.put("MicroPhoneFlag", "0");
		CameraSettingActivity a = openSettings(null);
		await(() -> a.findViewById(R.id.rl_camera_mic).getVisibility() == View.GONE);
	}

	@Test
	public void rebootAfterConfirmation() throws Exception {
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.rl_camera_reboot));
		// Waits on the confirm button; the tip text must warn that the camera goes offline while
		// restarting.
		Dialog d = awaitDialog(R.id.btn_confirm);
		assertEquals("确定要重启摄像机吗？重启过程中摄像机将暂时离线。",
				((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
		click(d.findViewById(R.id.btn_confirm));
		awaitToast("设置成功！");
	}

	@Test
	public void deletedCameraLeavesTheList() throws Exception {
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.btn_delete));
		// Confirming must finish the screen and remove the camera from the stub.
		click(awaitDialog(R.id.btn_confirm).findViewById(R.id.btn_confirm));
		awaitToast("已成功删除设备!");
		assertTrue(a.isFinishing());
		assertTrue(stub.state.cameras(ACCOUNT).isEmpty());
	}

	/** A camera with cloud storage (30-day space type): the tip follows the days left. */
	@Test
	public void deleteDialogsFollowTheCloudDaysLeft() throws Exception {
		// A positive EstorgeSpace marks the camera as having cloud storage.
		cam.put("EstorgeSpace", "3");

		// Three cases of cloudDay. With 0, a dialog appears with neither tip. With 20, both
		// dialogs show the invalid-tip text and exiting keeps the camera. With 40, both show a tip
		// naming the days left, and deleting removes the camera.
		settings.cloudDay = 0;
		click(openSettings(null).findViewById(R.id.btn_delete));
		Dialog bss = awaitDialog(R.id.btn_delete);
		assertTrue(bss.findViewById(R.id.tv_wechat_tip) == null && bss.findViewById(R.id.tv_tip) == null);
		click(bss.findViewById(R.id.btn_delete_exit));

		settings.cloudDay = 20;
		CameraSettingActivity invalid = openSettings(null);
		// leftDay is read by reflection and awaited, so the delete click sees the loaded value
		// rather than its default.
		await(() -> leftDay(invalid) == 20);
		click(invalid.findViewById(R.id.btn_delete));
		Dialog first = awaitDialog(R.id.tv_wechat_tip);
		assertEquals(invalid.getString(R.string.camera_setting_delete_is_wechat_invalid_tip),
				((TextView) first.findViewById(R.id.tv_wechat_tip)).getText().toString());
		click(first.findViewById(R.id.btn_delete));
		Dialog last = awaitDialog(R.id.tv_tip);
		assertEquals(invalid.getString(R.string.camera_setting_delete_is_wechat_invalid_tip),
				((TextView) last.findViewById(R.id.tv_tip)).getText().toString());
		click(last.findViewById(R.id.btn_delete_exit));
		assertEquals(1, stub.state.cameras(ACCOUNT).size());

		settings.cloudDay = 40;
		CameraSettingActivity left = openSettings(null);
		await(() -> leftDay(left) == 40);
		click(left.findViewById(R.id.btn_delete));
		first = awaitDialog(R.id.tv_wechat_tip);
		// For a leftDay of 40 the expected text names 10 days, the 40 less the 30 of the space
		// type.
		String tip = "该摄像机的云存储服务还剩10天，删除摄像机后剩余的云存储服务将失效，请确认是否删除?";
		assertEquals(tip, ((TextView) first.findViewById(R.id.tv_wechat_tip)).getText().toString());
		click(first.findViewById(R.id.btn_delete));
		last = awaitDialog(R.id.tv_tip);
		assertEquals(tip, ((TextView) last.findViewById(R.id.tv_tip)).getText().toString());
		click(last.findViewById(R.id.btn_delete));
		awaitToast("已成功删除设备!");
		assertTrue(stub.state.cameras(ACCOUNT).isEmpty());
	}

	/**
	 * Reads the private int field leftDay; if the field is renamed, this throws
	 * NoSuchFieldException at run time.
	 */
	private static int leftDay(CameraSettingActivity a) throws Exception {
		java.lang.reflect.Field f = CameraSettingActivity.class.getDeclaredField("leftDay");
		f.setAccessible(true);
		return f.getInt(a);
	}

	@Test
	public void storageRowShowsTheCard() throws Exception {
		// A free size of 512 must read back as "512M"; the total shown comes from the stub's own
		// value.
		settings.freeSize = 512;
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.rl_camera_sdcard));
		StoreQueryActivity store = start(StoreQueryActivity.class, next(a, StoreQueryActivity.class));
		TextView status = store.findViewById(R.id.txt_store_status);
		await(() -> "存储卡正常".equals(status.getText().toString()));
		assertEquals("总容量：7.42G", ((TextView) store.findViewById(R.id.txt_store_total)).getText().toString());
		assertEquals("可用容量：512M", ((TextView) store.findViewById(R.id.txt_store_free)).getText().toString());
	}

	@Test
	public void versionRowOpensVersionOnlyWhenNewer() throws Exception {
		// A latest version that is not newer than the camera's current 1.0.0 gives a toast and
		// opens nothing; 1.2.0 opens CameraVersionActivity showing both versions.
		cam.put("LatestVersion", "1.0.0");
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.rl_camera_update));
		assertEquals("当前版本已经是最新版本!", ShadowToast.getTextOfLatestToast());

		cam.put("LatestVersion", "1.2.0");
		a = openSettings(null);
		click(a.findViewById(R.id.rl_camera_update));
		CameraVersionActivity v = start(CameraVersionActivity.class, next(a, CameraVersionActivity.class));
		assertEquals("当前版本：1.0.0", ((TextView) v.findViewById(R.id.txt_version)).getText().toString());
		assertEquals("最新版本：1.2.0", ((TextView) v.findViewById(R.id.txt_latest_version)).getText().toString());
	}

	@Test
	public void cloudRowOpensTheCloudScreens() throws Exception {
		cam.put("EstorgeSpace", "3");
		CameraSettingActivity a = openSettings(null);
		// With EstorgeSpace "3" the status shows as opened, and the row opens
		// CloudStorageDetailActivity carrying both the Terminal and the CameraBean.
		assertEquals("已开通", ((TextView) a.findViewById(R.id.tv_camera_cloud_status)).getText().toString());
		click(a.findViewById(R.id.rl_camera_cloud));
		Intent detail = next(a, CloudStorageDetailActivity.class);
		assertEquals("TC1000001", ((Terminal) detail.getParcelableExtra("key_terminal")).getDevID());
		assertEquals("TC1000001", ((CameraBean) detail.getSerializableExtra("key_camera")).getDevID());

		// No cloud space but BestCloudFlag "1": the status shows as not ordered, and the row opens
		// CloudBuyActivity.
		cam.put("EstorgeSpace", "0");
		cam.put("BestCloudFlag", "1");
		a = openSettings(null);
		assertEquals("未订购", ((TextView) a.findViewById(R.id.tv_camera_cloud_status)).getText().toString());
		click(a.findViewById(R.id.rl_camera_cloud));
		assertEquals("TC1000001", ((Terminal) next(a, CloudBuyActivity.class).getParcelableExtra("key_terminal")).getDevID());

		// A space type makes the row show a dispatch dialog first; BestCloudFlag is still "1" from
		// the previous step.
		YunSpaceType type = new YunSpaceType();
		type.setSpaceTypeID("3");
		a = openSettings(type);
		click(a.findViewById(R.id.rl_camera_cloud));
		click(awaitDialog(R.id.btn_dispatch).findViewById(R.id.btn_dispatch));
		Intent dispatch = next(a, CloudStorageDispatchActivity.class);
		assertEquals(type, dispatch.getSerializableExtra("key_yun_space_type"));
		assertEquals("TC1000001", ((Terminal) dispatch.getParcelableExtra("key_terminal")).getDevID());

		// With BestCloudFlag "0" the dialog offers an update button instead, and that button leads
		// to CameraVersionActivity.
		cam.put("BestCloudFlag", "0");
		a = openSettings(null);
		click(a.findViewById(R.id.rl_camera_cloud));
		click(awaitDialog(R.id.btn_dispatch_update).findViewById(R.id.btn_dispatch_update));
		next(a, CameraVersionActivity.class);
	}

	@Test
	public void wifiIsChangedAndShownOnReopen() throws Exception {
		// Each network is a string array whose first entry is its name; the current wifi,
		// "HomeNet", must be the row carrying the select mark.
		settings.networks.add(new String[] {"HomeNet", "4", "80"});
		settings.networks.add(new String[] {"Office", "2", "55"});
		settings.wifi = "HomeNet";
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.rl_camera_wifi));
		Intent wifiIntent = next(a, CameraWifiActivity.class);
		CameraWifiActivity wifi = start(CameraWifiActivity.class, wifiIntent);
		ListView list = wifi.findViewById(android.R.id.list);
		await(() -> rows(list) == 2);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_select).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.img_select).getVisibility());

		// Adds the header count because performItemClick takes adapter positions, while row()
		// counts data rows only.
		list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 1);
		WifiSetActivity set = start(WifiSetActivity.class, next(wifi, WifiSetActivity.class));
		assertEquals("Office", ((TextView) set.findViewById(R.id.txt_wifi_name)).getText().toString());
		click(set.findViewById(R.id.btn_wifi_set));
		// An empty password is refused without a request.
		assertEquals("请输入WIFI密码", ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.edit_wifi_pwd)).setText("secret88");
		click(set.findViewById(R.id.btn_wifi_set));
		awaitToast("设置成功！");
		assertEquals("Office", settings.wifi);

		// Reopened with the same intent, the list must now mark "Office", the second row.
		CameraWifiActivity again = start(CameraWifiActivity.class, wifiIntent);
		ListView list2 = again.findViewById(android.R.id.list);
		await(() -> rows(list2) == 2);
		assertEquals(View.VISIBLE, row(list2, 1).findViewById(R.id.img_select).getVisibility());
	}

	@Test
	public void offlineCameraOffersOnlyWifiSetUpAndDelete() throws Exception {
		cam.put("OnlineFlag", "N");
		// Started directly rather than through openSettings, so nothing waits on the storage text.
		CameraSettingActivity a = start(CameraSettingActivity.class, settingsIntent(null));
		assertEquals(View.GONE, a.findViewById(R.id.rl_camera_rotate).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delete).getVisibility());
		click(a.findViewById(R.id.rl_camera_wifi));
		// For an offline camera the wifi row leads to AddCameraPreActivity and finishes the
		// settings screen; camera_type is expected to be the first three characters of the id.
		Intent i = next(a, com.ralviria.tykj.ui.confdev.AddCameraPreActivity.class);
		assertEquals("TC1000001", i.getStringExtra("CAMERA_ID"));
		assertEquals("TC1", i.getStringExtra("camera_type"));
		assertTrue(a.isFinishing());
	}

	private static int rows(ListView list) {
		// Returns -1 while no adapter is set, so await keeps polling instead of throwing;
		// otherwise counts data rows only, so an adapter count of 3 with one header gives 2.
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh view for data row i, skipping headers; it is not the view shown on
		// screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	// ---- alarm settings ----

	private SafeSetSingleActivity openAlarm() throws Exception {
		// Only the activity is returned; tests that need lifecycle calls use openAlarmScreen for
		// its controller.
		return openAlarmScreen().get();
	}

	private ActivityController<SafeSetSingleActivity> openAlarmScreen() throws Exception {
		CameraSettingActivity a = openSettings(null);
		click(a.findViewById(R.id.rl_camera_alarm));
		ActivityController<SafeSetSingleActivity> c =
				Robolectric.buildActivity(SafeSetSingleActivity.class, next(a, SafeSetSingleActivity.class)).setup();
		SafeSetSingleActivity s = c.get();
		// A filled sensitivity text stands for the alarm query having answered.
		await(() -> s.findViewById(R.id.txt_safe_sensitivity) != null
				&& !"".equals(((TextView) s.findViewById(R.id.txt_safe_sensitivity)).getText().toString()));
		return c;
	}

	@Test
	public void alarmSwitchIsKept() throws Exception {
		SafeSetSingleActivity s = openAlarm();
		// The alarm starts off: the switch shows switch_off and the policy row is hidden.
		assertEquals(R.drawable.switch_off, background(s.findViewById(R.id.btn_safe)));
		assertEquals(View.GONE, s.findViewById(R.id.rl_safe_set).getVisibility());
		click(s.findViewById(R.id.btn_safe));
		awaitToast("客厅已开启动态侦测！");
		assertEquals(View.VISIBLE, s.findViewById(R.id.rl_safe_set).getVisibility());

		// Reopening reads from the stub again, and the sensitivity row must now be visible as
		// well.
		SafeSetSingleActivity again = openAlarm();
		assertEquals(R.drawable.switch_on, background(again.findViewById(R.id.btn_safe)));
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_safe_sensitivity).getVisibility());
	}

	@Test
	public void sensitivityIsKept() throws Exception {
		settings.alarmFlag = "1";
		ActivityController<SafeSetSingleActivity> c = openAlarmScreen();
		SafeSetSingleActivity s = c.get();
		// With the alarm preset on, the screen starts at "中".
		assertEquals("中", ((TextView) s.findViewById(R.id.txt_safe_sensitivity)).getText().toString());
		click(s.findViewById(R.id.rl_safe_sensitivity));
		SafeSensitivityActivity sens = start(SafeSensitivityActivity.class, next(s, SafeSensitivityActivity.class));
		View bar = sens.findViewById(R.id.myVerticalSeekBar);
		long t = SystemClock.uptimeMillis();
		// A press and release at y=1, the top of the vertical bar, picks value "1"; both the stub
		// and Windows.sensitivity are awaited.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1, 0));
		await(() -> "1".equals(settings.sensitivity));
		await(() -> "1".equals(Windows.sensitivity));

		// Pausing and resuming the same controller must show "高" without reopening; a fresh screen
		// must show it too.
		c.pause().resume();
		assertEquals("高", ((TextView) s.findViewById(R.id.txt_safe_sensitivity)).getText().toString());
		assertEquals("高", ((TextView) openAlarm().findViewById(R.id.txt_safe_sensitivity)).getText().toString());
	}

	@Test
	public void policyListShowsTheCameraAlarmTimes() throws Exception {
		settings.alarmFlag = "1";
		// Each policy is {week code, start, end}; the rows table below expects codes 1 and 7 to
		// show as Monday and Sunday, and code 8 to show no week label.
		settings.policies.add(new String[] {"1", "08:00", "18:00"});
		settings.policies.add(new String[] {"7", "20:00", "23:59"});
		settings.policies.add(new String[] {"8", "00:00", "06:00"});
		SafeSetSingleActivity s = openAlarm();
		click(s.findViewById(R.id.rl_safe_set));
		AlarmPolicyListActivity p = start(AlarmPolicyListActivity.class, next(s, AlarmPolicyListActivity.class));
		ListView list = p.findViewById(R.id.lv_alarm_police);
		await(() -> list.getAdapter().getCount() == 3);
		String[][] rows = {{"星期一", "08:00-18:00"}, {"星期日", "20:00-23:59"}, {"", "00:00-06:00"}};
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txt_week)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
		}
		assertEquals(View.GONE, p.findViewById(R.id.txt_no_policy).getVisibility());

		// After clearing, the list reopened with the same intent must show the empty-text view.
		settings.policies.clear();
		AlarmPolicyListActivity empty = start(AlarmPolicyListActivity.class, p.getIntent());
		await(() -> empty.findViewById(R.id.txt_no_policy).getVisibility() == View.VISIBLE);
	}

	/** The alarm list: an offline camera shows off and cannot be set; an online one with the alarm on shows its time row. */
	@Test
	public void alarmListSwitchesOnlineCamerasOnly() throws Exception {
		// Alarm on for TC1000001; the second camera is added offline.
		settings.alarmFlag = "1";
		stub.state.addCamera(ACCOUNT, "TC1000002", "门口", false);
		Terminal online = terminal();
		Terminal offline = new Terminal();
		offline.setDevID("TC1000002");
		offline.setDevName("门口");
		offline.setOnlineFlag("N");
		// SafeSetActivity reads its cameras from the static Windows.terminalList, filled here with
		// the online camera and a bare offline Terminal.
		Windows.terminalList = new ArrayList<Terminal>(Arrays.asList(online, offline));
		SafeSetActivity a = start(SafeSetActivity.class, new Intent());
		ListView list = a.findViewById(R.id.lv_cameraSafe);
		// Waits on the passed Terminal object itself, which the screen updates once the alarm
		// state has loaded.
		await(() -> online.isSafeSetOpen());
		View onRow = list.getAdapter().getView(0, null, list);
		View offRow = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, onRow.findViewById(R.id.rl_time_set).getVisibility());
		assertEquals(View.GONE, offRow.findViewById(R.id.rl_time_set).getVisibility());
		assertEquals(R.drawable.switch_off, background(offRow.findViewById(R.id.btn_safeSet)));

		// Tapping the offline camera's switch is refused with a toast.
		click(offRow.findViewById(R.id.btn_safeSet));
		assertEquals("摄像机不在线，无法设置！", ShadowToast.getTextOfLatestToast());
		click(onRow.findViewById(R.id.rl_time_set));
		assertEquals("TC1000001", ((Terminal) next(a, AlarmPolicyListActivity.class).getParcelableExtra("terminal")).getDevID());

		// Turning the online camera off must set the stub's alarmFlag to "0" and hide the time row
		// in the same row view.
		click(onRow.findViewById(R.id.btn_safeSet));
		awaitToast("客厅的动态已关闭!");
		assertEquals("0", settings.alarmFlag);
		assertEquals(View.GONE, onRow.findViewById(R.id.rl_time_set).getVisibility());
	}
}
