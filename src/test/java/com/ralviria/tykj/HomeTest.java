/*
 * Exercises the home screen and the Me tab's screens under Robolectric, against the service stub.
 * setUp registers an account in the stub state and resets a static field. login() walks the
 * launcher, login and home screens, and tests then reach the camera list or the Me tab through
 * fragment tags. The stub's ServiceState is both the seed and the check: tests add cameras, alarms
 * or space types before login, then assert on the account fields the app changed. Started screens
 * are usually checked as intents only, and built through open() where a test goes further.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.AccountTest.await;
import static com.ralviria.tykj.AccountTest.awaitToast;
import static com.ralviria.tykj.AccountTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.stub.HomeOps;
import com.ralviria.stub.ServiceState;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.component.db.DbUtil;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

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

	/**
	 * The password that setUp registers and login() types in.
	 */
	private static final String PASSWORD = "abc12345";

	private ServiceState st;
	private ServiceState.Account acc;
	/**
	 * The home screen's controller, kept so tests can recreate it or destroy it before logging in
	 * again.
	 */
	private ActivityController<IndexActivity> index;

	@Before
	public void setUp() throws Exception {
		st = ServiceStub.start().state;
		acc = st.addAccount("13800000001", PASSWORD);
		acc.alias = "小明";
		// A static field that persists across screens, reset before each test so every login
		// starts from the same value.
		Windows.changeFragment = 0;
	}

	@After
	public void tearDown() {
		ServiceStub.stop();
	}

	/** The app's start: the launcher (it opens the database), the login, and the main screen it opens. */
	private IndexActivity login() throws Exception {
		// Drops the launcher's started intents so they are not mistaken for the login's.
		shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_account)).setText(acc.account);
		((EditText) login.findViewById(R.id.edit_pass)).setText(PASSWORD);
		login.findViewById(R.id.btn_loginIn).performClick();
		// Login completes asynchronously; the test waits for a started intent, then requires it to
		// be the home screen.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		index = Robolectric.buildActivity(IndexActivity.class, next).setup();
		return index.get();
	}

	private Fragment tab(String tag) {
		// Tabs are looked up by fragment tag; "0" is the home tab holding the camera list, and "3"
		// the Me tab.
		return index.get().getSupportFragmentManager().findFragmentByTag(tag);
	}

	private boolean shown(String tag) {
		Fragment f = tab(tag);
		// A hidden tab is still added, so both checks are needed.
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
		// Only camera rows are counted; for example, 13 adapter items with one header and one
		// footer give 11.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row of the camera list as the real adapter binds it. */
	private View row(int position) {
		ListView list = cameraList().getRefreshableView();
		// The position is shifted past the headers, so row(0) is the first camera.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Runs the work posted by the click before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of a screen and starts the screen that the click asks for. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, View view) throws Exception {
		// The click must start a screen at once: otherwise the intent is null and the next line
		// throws. The class is loaded from the intent's name and cast to the caller's type.
		view.performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** The Me tab's view, opened from the tab bar. */
	private View meTab() {
		index.get().findViewById(R.id.rl_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tab("3").getView();
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Null when nothing has been started since the last read.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void tabsAreKeptByTagAndTheAlarmDotShowsUntilTheSafeTabIsOpened() throws Exception {
		// An alarm in the stub before login, so the tab bar's dot turns visible once alarms are
		// fetched.
		HomeOps.addAlarm(st, acc.account, "C1", "2030-01-01 08:00:00");
		IndexActivity a = login();
		View dot = a.findViewById(R.id.view_dot);
		await(() -> dot.getVisibility() == View.VISIBLE);

		a.findViewById(R.id.rl_safe).performClick();
		// Opening the safe tab hides the dot (INVISIBLE, not GONE).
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
		// Back does not finish at once; the screen finishes only after the confirm dialog is
		// answered.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		confirm("确定要退出吗？");
		assertTrue(a.isFinishing());
	}

	@Test
	public void cameraListPagesByPullUpAndRefreshesByPullDown() throws Exception {
		// Three more cameras than a page, so one pull-up loads the last three.
		for (int i = 0; i < Windows.pageSize + 3; i++) {
			st.addCamera(acc.account, "C" + i, "摄像机" + i, true);
		}
		login();
		await(() -> rows() == Windows.pageSize);
		assertEquals(PullToRefreshBase.Mode.BOTH, cameraList().getMode());
		IndexFragment f = (IndexFragment) tab("0");

		f.onPullUpToRefresh(cameraList());
		await(() -> rows() == Windows.pageSize + 3);
		// After the last page, pulling up is turned off and only pulling from the start remains.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, cameraList().getMode());
		assertEquals(Windows.pageSize + 4, Windows.cameraNames.size()); // "全部摄像机" and both pages

		// Pulling down reloads only the first page and turns paging back on.
		f.onPullDownToRefresh(cameraList());
		await(() -> rows() == Windows.pageSize);
		assertEquals(PullToRefreshBase.Mode.BOTH, cameraList().getMode());

		// back from another tab, the list starts again at its first page
		f.onPullUpToRefresh(cameraList());
		await(() -> rows() == Windows.pageSize + 3);
		// Leaving for the Me tab and returning to home reloads the list from its first page.
		meTab();
		index.get().findViewById(R.id.rl_index).performClick();
		await(() -> rows() == Windows.pageSize);
		assertEquals(PullToRefreshBase.Mode.BOTH, cameraList().getMode());
	}

	@Test
	public void anEmptyListOffersAddingACameraToAMainAccountOnly() throws Exception {
		IndexActivity a = login();
		await(() -> home(R.id.rl_Empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home(R.id.rl_add_camera).getVisibility());
		assertEquals(View.GONE, home(R.id.txt_childAccount_msg).getVisibility());
		// With no cameras, pulling is turned off altogether.
		assertEquals(PullToRefreshBase.Mode.DISABLED, cameraList().getMode());
		home(R.id.rl_add_camera).performClick();
		assertEquals(CameraBindGuideActivity.class.getName(), started(a));

		// The first home screen is destroyed before logging in again as the same account with its
		// user type set to "0"; the empty state then shows the child-account message instead of
		// the add button.
		index.pause().stop().destroy();
		acc.userType = "0";
		login();
		await(() -> home(R.id.txt_childAccount_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home(R.id.rl_add_camera).getVisibility());
	}

	@Test
	public void rowsShowNameAndStateAndTheirButtonsCheckTheCamera() throws Exception {
		st.addCamera(acc.account, "C1", "客厅", true);
		st.addCamera(acc.account, "C2", "门口", false);
		IndexActivity a = login();
		await(() -> rows() == 2);

		// the live view keeps the last screenshot of a camera; the list shows it
		File shot = new File(a.getCacheDir(), "C1.png");
		// Copies an image from the project sources, a path relative to the working directory, into
		// the cache as the camera's screenshot.
		Files.copy(new File("src/main/res/drawable/ls_01.png").toPath(), shot.toPath());
		// The screenshot is recorded in the app database under the camera ID, where the row looks
		// for it.
		DbUtil.insertPrintScreen("C1", "0", shot.getPath(), "20300101");
		View online = row(0), offline = row(1);
		// Width exactly 480 and height unconstrained, then laid out, so Glide can learn the view's
		// size.
		online.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		online.layout(0, 0, 480, online.getMeasuredHeight());
		ImageView image = (ImageView) online.findViewById(R.id.img_camera);
		image.getViewTreeObserver().dispatchOnPreDraw(); // laid out: Glide gets its size
		// The loaded image arrives as a fade-in transition whose second layer is Glide's bitmap.
		await(() -> image.getDrawable() instanceof TransitionDrawable);
		assertTrue(((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
		ImageView offlineImage = (ImageView) offline.findViewById(R.id.img_camera);
		// Offline cameras show a fixed grey resource instead of a screenshot.
		assertEquals(R.drawable.home_po1_grey, shadowOf(offlineImage.getDrawable()).getCreatedFromResId());
		assertEquals("客厅", ((TextView) online.findViewById(R.id.txt_camera_name)).getText().toString());
		assertEquals("在线", ((TextView) online.findViewById(R.id.txt_online)).getText().toString());
		assertEquals("离线", ((TextView) offline.findViewById(R.id.txt_online)).getText().toString());

		offline.findViewById(R.id.rl_camera_history).performClick();
		assertEquals("摄像机不在线，未开通云存储，无法查看历史视频！", ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.rl_camera_share).performClick();
		assertEquals("摄像机不在线，无法分享", ShadowToast.getTextOfLatestToast());
		// Both offline buttons only show toasts and start no screen.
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
	public void aReusedRowShowsASharerOnlyForASharedCamera() throws Exception {
		Map<String, String> shared = st.addCamera(acc.account, "C1", "客厅", true);
		shared.put("ShareFlag", "Y");
		shared.put("ShareUserName", "小红");
		st.addCamera(acc.account, "C2", "门口", true);
		login();
		await(() -> rows() == 2);
		ListView list = cameraList().getRefreshableView();
		View row = row(0);
		TextView from = (TextView) row.findViewById(R.id.txt_camera_share_from);
		assertEquals("来自小红的分享", from.getText().toString());
		// Binds the unshared camera into the same row view; the sharer text must be cleared, not
		// left from the shared camera.
		list.getAdapter().getView(1 + list.getHeaderViewsCount(), row, list);
		assertEquals("", from.getText().toString());
	}

	@Test
	public void tappingAnOnlineCameraFetchesItsPlayUrlsAndOpensTheLiveView() throws Exception {
		st.addCamera(acc.account, "C1", "客厅", true);
		IndexActivity a = login();
		await(() -> rows() == 1);
		// Tapping the image makes the app fetch play URLs before starting the live view, so the
		// test waits for the intent.
		row(0).findViewById(R.id.img_camera).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityPlayRealtime.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("relayPlayUrl").contains("C1"));
		assertEquals("C1", ((Terminal) play.getParcelableExtra("terminal")).getDevID());
		assertEquals("0", play.getStringExtra("limitTime"));
	}

	@Test
	public void aFreeCloudLicenceIsOfferedForDispatch() throws Exception {
		st.addCamera(acc.account, "C1", "客厅", true);
		// Two space types are offered; the dispatch button must pass the second one, with ID "4".
		HomeOps.addSpaceType(st, acc.account, "3", "30", "0");
		HomeOps.addSpaceType(st, acc.account, "4", "60", "2");
		IndexActivity a = login();
		// The offer dialog appears after the lists load, and another dialog may be latest first,
		// so the test waits for one with a dispatch button.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dispatch) != null);
		clickInDialog(R.id.btn_dispatch);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CloudStorageDispatchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4", ((YunSpaceType) i.getSerializableExtra("key_yun_space_type")).getSpaceTypeID());
	}

	@Test
	public void meTabShowsTheAliasSwitchesPushAndOpensItsRows() throws Exception {
		IndexActivity a = login();
		View my = meTab();
		assertEquals("小明", ((TextView) my.findViewById(R.id.txt_my)).getText().toString());

		// Switching push off updates the stub account's pushFlag to "0" after a confirming toast.
		my.findViewById(R.id.btn_receive).performClick();
		awaitToast("消息推送已关闭！");
		assertEquals("0", acc.pushFlag);

		// Parallel arrays: row i of the Me tab must start screen i. The lookup is scoped to the
		// tab's view, so R.id.rl_my here is the Me tab's row.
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
		IndexActivity a = login();
		MyInfoActivity info = open(a, meTab().findViewById(R.id.rl_my));
		EditText alias = (EditText) info.findViewById(R.id.edit_aliasName);
		EditText tel = (EditText) info.findViewById(R.id.edit_bind_tel);

		// Validation runs when focus leaves a field: a blank nickname is rejected and restored to
		// the account's alias.
		alias.requestFocus();
		alias.setText(" ");
		tel.requestFocus();
		assertEquals("登录昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", alias.getText().toString());
		// A seven-digit number is rejected when focus moves, and the field reverts to the account
		// number.
		tel.setText("1380000");
		alias.requestFocus();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(acc.account, tel.getText().toString());

		// Valid values are saved when focus leaves, and the stub account's alias and mobile
		// change.
		alias.setText("大明");
		tel.requestFocus();
		awaitToast("登录昵称修改成功！");
		assertEquals("大明", acc.alias);
		tel.setText("13900000002");
		alias.requestFocus();
		awaitToast("绑定手机号码修改成功！");
		assertEquals("13900000002", acc.mobile);

		ModPasswordActivity m = open(info, info.findViewById(R.id.rl_modPass));
		// The password screen is prefilled with the account and titled for changing, not
		// resetting.
		assertEquals(acc.account, ((EditText) m.findViewById(R.id.edit_account_resetpass)).getText().toString());
		assertEquals("修改密码", ((TextView) m.findViewById(R.id.txt_title_resetpass)).getText().toString());
	}

	@Test
	public void helpListsTheServicesHelpEntries() throws Exception {
		IndexActivity a = login();
		MoreActivity more = open(a, meTab().findViewById(R.id.rl_more));
		HelpActivity help = open(more, more.findViewById(R.id.rl_help));
		ListView list = (ListView) help.findViewById(R.id.lv_help);
		// The stub serves three help entries; the first entry's title and the start of its content
		// are checked.
		await(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("摄像机离线怎么办？", ((TextView) first.findViewById(R.id.txt_help_title)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.txt_help_content)).getText().toString()
				.startsWith("1. 检查摄像机电源是否接通；\n2."));
	}

	@Test
	public void feedbackNeedsBothFieldsAndIsSent() throws Exception {
		IndexActivity a = login();
		MoreActivity more = open(a, meTab().findViewById(R.id.rl_more));
		CommentActivity c = open(more, more.findViewById(R.id.rl_comment));
		EditText comment = (EditText) c.findViewById(R.id.edit_comment);
		EditText tel = (EditText) c.findViewById(R.id.edit_tel);
		assertEquals(acc.account, tel.getText().toString());

		// The comment is checked first: with both fields empty, only the comment error shows.
		c.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入提交意见！", ShadowToast.getTextOfLatestToast());
		comment.setText("画面很清晰");
		tel.setText("");
		c.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入联系方式！", ShadowToast.getTextOfLatestToast());

		tel.setText("13912345678");
		c.findViewById(R.id.btn_submit).performClick();
		awaitToast("您的宝贵意见或建议已成功反馈!");
		assertEquals(View.VISIBLE, c.findViewById(R.id.success_after_rl).getVisibility());
		// The stub stores the feedback under the account; entry 0 holds the submitted text and
		// phone.
		assertEquals("画面很清晰", HomeOps.list(st, acc.account, HomeOps.SUGGESTIONS).get(0).get("Suggestion"));
		assertEquals("13912345678", HomeOps.list(st, acc.account, HomeOps.SUGGESTIONS).get(0).get("MobileTel"));
	}
}
