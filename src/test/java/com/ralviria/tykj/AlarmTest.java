/*
 * Exercises the alarm messages tab against a ServiceStub holding one account with two cameras,
 * seeding alarms through AlarmOps with times built from today and yesterday. home() logs in
 * through HistoryTest.home, which records every screen's controller in screens so tearDown can
 * destroy them, and then waits for the camera list that the filter offers. The tests cover
 * newest-first order with day headers, the unread dot, the camera filter, deleting chosen and all
 * alarms, playing an alarm's clip, and paging by pulling up. The waiting, dialog and list helpers
 * come from AccountTest and HistoryTest.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.AccountTest.await;
import static com.ralviria.tykj.AccountTest.awaitToast;
import static com.ralviria.tykj.AccountTest.confirm;
import static com.ralviria.tykj.HistoryTest.count;
import static com.ralviria.tykj.HistoryTest.headerSays;
import static com.ralviria.tykj.HistoryTest.list;
import static com.ralviria.tykj.HistoryTest.pullUp;
import static com.ralviria.tykj.HistoryTest.row;
import static com.ralviria.tykj.HistoryTest.rows;
import static com.ralviria.tykj.HistoryTest.started;
import static com.ralviria.tykj.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.stub.AlarmOps;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.freamwork.view.wheel.widget.ChangeAddressDialog;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.play.AlarmVideoActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The alarm messages tab: by camera and page, delete, the unread dot, and an alarm's clip. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	static final String ACC = "13900000008", PASS = "abc12345";

	private ServiceStub stub;
	/**
	 * Controllers of every screen opened, destroyed in tearDown, and earlier in anAlarmsClipPlays
	 * before playback starts.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private String today, yesterday;

	@Before
	public void setUp() throws Exception {
		stub = ServiceStub.start();
		stub.state.addAccount(ACC, PASS);
		stub.state.addCamera(ACC, "CAM1", "客厅", true);
		stub.state.addCamera(ACC, "CAM2", "门口", true);
		Calendar c = Calendar.getInstance();
		// HistoryTest.day gives the date part of an alarm time; yesterday is today's calendar
		// moved back one day.
		today = HistoryTest.day(c);
		c.add(Calendar.DATE, -1);
		yesterday = HistoryTest.day(c);
		Robolectric.setupActivity(MainActivity.class); // the launcher opens the database
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			// Every screen is destroyed before the stub is stopped.
			c.pause().stop().destroy();
		}
		ServiceStub.stop();
	}

	@Test
	public void alarmsOfEveryCameraListNewestFirstAndTheDotClears() throws Exception {
		// The last flag says whether the alarm has a clip: the false row below shows no play
		// button and, in anAlarmsClipPlays, opens nothing.
		AlarmOps.addAlarm(stub.state, ACC, "CAM1", "门磁报警", yesterday + " 20:00:00", false);
		AlarmOps.addAlarm(stub.state, ACC, "CAM1", "人员活动", today + " 09:00:00", true);
		AlarmOps.addAlarm(stub.state, ACC, "CAM2", "物体移动", today + " 10:00:00", true);

		IndexActivity home = home();
		// The dot shows before the tab is opened because the alarms are unseen.
		await(() -> home.findViewById(R.id.view_dot).getVisibility() == View.VISIBLE);
		ListView list = alarms(home);
		// Opening the tab marks the alarms seen and hides the dot.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.view_dot).getVisibility());
		// Newest first across both cameras: CAM2 at 10:00, CAM1 at 09:00, then CAM1 yesterday.
		await(() -> "门口,客厅,客厅".equals(rows(list, R.id.txt_devName)));
		// Stored type names are shown through the app's display texts rather than as stored.
		assertEquals("检测到物体移动,检测到人员活动,检测到外接设备告警", rows(list, R.id.txt_alarmTypeName));
		// One header per day: today's header, then yesterday's date.
		assertEquals("今天," + yesterday, rows(list, R.id.txt_alarmTime));
		assertEquals(" 10:00:00", text(row(list, 0), R.id.txt_reportTime));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_cameraPlay).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.btn_cameraPlay).getVisibility());

		// Seen: the next start shows no dot; a newer alarm brings it back.
		IndexActivity again = home();
		// A plain idle rather than await, since the check is that the dot stays hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.view_dot).getVisibility());
		// An alarm newer than those seen brings the dot back on the next start.
		AlarmOps.addAlarm(stub.state, ACC, "CAM2", "紧急呼救", today + " 11:00:00", false);
		IndexActivity later = home();
		await(() -> later.findViewById(R.id.view_dot).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cameraFilterShowsOneCamerasAlarms() throws Exception {
		AlarmOps.addAlarm(stub.state, ACC, "CAM1", "人员活动", today + " 09:00:00", true);
		AlarmOps.addAlarm(stub.state, ACC, "CAM2", "物体移动", today + " 10:00:00", true);
		IndexActivity home = home();
		ListView list = alarms(home);
		await(() -> "门口,客厅".equals(rows(list, R.id.txt_devName)));

		// choose opens the filter dialog and picks the name; the title shows the chosen camera.
		choose(home, "客厅");
		await(() -> "客厅".equals(rows(list, R.id.txt_devName)));
		assertEquals("客厅", text(home, R.id.txt_cameraName));
		choose(home, "全部摄像机");
		await(() -> "门口,客厅".equals(rows(list, R.id.txt_devName)));

		// deleting all while one camera is shown deletes only that camera's alarms
		choose(home, "客厅");
		await(() -> "客厅".equals(rows(list, R.id.txt_devName)));
		// Delete mode, check all, then the delete label; with a camera chosen, the delete-all
		// leaves the other camera's alarm.
		home.findViewById(R.id.btn_delete).performClick();
		home.findViewById(R.id.txt_checkAll).performClick();
		home.findViewById(R.id.txt_delCount).performClick();
		confirm("即将删除所有动态消息，是否确认删除？");
		await(() -> count(list) == 0);
		choose(home, "全部摄像机");
		await(() -> "门口".equals(rows(list, R.id.txt_devName)));
	}

	@Test
	public void deleteChosenAlarmsThenAllLeavesTheEmptyState() throws Exception {
		AlarmOps.addAlarm(stub.state, ACC, "CAM1", "人员活动", today + " 08:00:00", true);
		AlarmOps.addAlarm(stub.state, ACC, "CAM1", "人员活动", today + " 09:00:00", true);
		AlarmOps.addAlarm(stub.state, ACC, "CAM2", "物体移动", today + " 10:00:00", true);
		IndexActivity home = home();
		ListView list = alarms(home);
		await(() -> count(list) == 3);

		home.findViewById(R.id.btn_delete).performClick();
		// The foot bar is hidden in delete mode; it is visible again once the list is empty.
		assertEquals(View.GONE, home.findViewById(R.id.rl_foot).getVisibility());
		tap(list, 0); // 门口 10:00
		// The delete label counts the rows chosen.
		assertEquals("删除(1项)", text(home, R.id.txt_delCount));
		ShadowToast.reset();
		// Deleting chosen rows needs no confirm; a toast reports success.
		home.findViewById(R.id.txt_delCount).performClick();
		awaitToast("告警消息删除成功");
		await(() -> "客厅,客厅".equals(rows(list, R.id.txt_devName)));

		home.findViewById(R.id.txt_checkAll).performClick();
		// With check all the label reads "全部" and deleting asks for a confirm first.
		assertEquals("删除(全部)", text(home, R.id.txt_delCount));
		home.findViewById(R.id.txt_delCount).performClick();
		confirm("即将删除所有动态消息，是否确认删除？");
		// The empty list shows the alarm_no_msg text in its header.
		await(() -> count(list) == 0 && headerSays(list, home.getString(R.string.alarm_no_msg)));
		assertEquals(View.GONE, home.findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_foot).getVisibility());
	}

	@Test
	public void anAlarmsClipPlays() throws Exception {
		Map<String, String> clip = AlarmOps.addAlarm(stub.state, ACC, "CAM2", "物体移动", today + " 10:00:00", true);
		AlarmOps.addAlarm(stub.state, ACC, "CAM1", "门磁报警", today + " 09:00:00", false);
		IndexActivity home = home();
		ListView list = alarms(home);
		await(() -> count(list) == 2);

		tap(list, 1); // no clip: nothing opens
		shadowOf(Looper.getMainLooper()).idle();
		// started skips intents for other screens; null means no video screen was started.
		assertNull(started(home));
		tap(list, 0);
		Intent play = HistoryTest.started(home, AlarmVideoActivityNew.class);
		// The player gets the alarm's VideoFileUrl and the camera name.
		assertEquals(clip.get("VideoFileUrl"), play.getStringExtra("videoUrl"));
		assertEquals("门口", play.getStringExtra("devName"));
		// The other screens are closed before playback and screens is reset to hold just the
		// player.
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		screens.clear();
		ActivityController<AlarmVideoActivityNew> c = Robolectric.buildActivity(AlarmVideoActivityNew.class, play).setup();
		screens.add(c);
		SurfaceView surface = c.get().findViewById(R.id.playSurface);
		// Giving the player a 640x360 surface lets playback start; the wait is for the right-hand
		// progress label to read 00:00:30.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 360);
		await(() -> "00:00:30".equals(text(c.get(), R.id.progress_right)));
		assertEquals("门口", text(c.get(), R.id.big_title_tv));

		// leaving while recording keeps the recording
		c.get().findViewById(R.id.btn_record).performClick();
		assertEquals("录制中", text(c.get(), R.id.text_record));
		// Back while recording raises an alert; its positive button ends the screen, and the
		// recording still lands in the database.
		c.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> c.get().isFinishing() && DbUtil.query("1", "CAM2").size() == 1);
	}

	@Test
	public void pullUpLoadsTheNextPage() throws Exception {
		// Twelve alarms today at hours 00 to 11; for i = 3 the time is today + " 03:00:00".
		for (int i = 0; i < 12; i++) {
			AlarmOps.addAlarm(stub.state, ACC, "CAM1", "人员活动", String.format("%s %02d:00:00", today, i), true);
		}
		IndexActivity home = home();
		ListView list = alarms(home);
		PullToRefreshListView pull = home.findViewById(R.id.lv_hisAllEventList);
		// The first load shows one page of Windows.pageSizeAlarm rows, with pull-up enabled.
		await(() -> count(list) == Windows.pageSizeAlarm);
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		pullUp(pull);
		// Pulling up fetches the rest; the last row is the oldest, 00:00.
		await(() -> count(list) == 12);
		assertEquals(" 00:00:00", text(row(list, 11), R.id.txt_reportTime));
		assertEquals("今天", rows(list, R.id.txt_alarmTime)); // one day, one header across pages
		// With no page left, pulling up is turned off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		// Back on the tab later: from the first page again.
		home.findViewById(R.id.rl_index).performClick();
		alarms(home);
		await(() -> count(list) == Windows.pageSizeAlarm && " 11:00:00".equals(text(row(list, 0), R.id.txt_reportTime)));
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
	}

	// ---- helpers ----

	/** The home screen after the login, once its camera list (which the filter offers) has loaded. */
	private IndexActivity home() throws Exception {
		// HistoryTest.home logs in and records the controllers it builds in screens.
		IndexActivity home = HistoryTest.home(ACC, PASS, screens);
		ListView cameras = list(home, R.id.cameralist_listview);
		// Both cameras must be listed before the filter can offer them.
		await(() -> count(cameras) == 2);
		return home;
	}

	/** The alarm tab opened from the foot bar. */
	private static ListView alarms(IndexActivity home) {
		home.findViewById(R.id.rl_safe).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return list(home, R.id.lv_hisAllEventList);
	}

	private static void choose(IndexActivity home, String camera) throws Exception {
		home.findViewById(R.id.txt_cameraName).performClick();
		// The filter is a ChangeAddressDialog; its list is found by searching the dialog's view
		// tree.
		ChangeAddressDialog d = (ChangeAddressDialog) ShadowDialog.getLatestDialog();
		ListView names = find(d.getWindow().getDecorView());
		// Every item equal to the name is clicked; names are unique here, so that is one click.
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			if (camera.equals(names.getAdapter().getItem(i))) {
				names.performItemClick(null, i, i);
			}
		}
	}

	/**
	 * Depth-first: the first ListView met in the tree is returned, or null if none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** A tap on the i'th message row (the list counts its headers first). */
	private static void tap(ListView list, int i) {
		// The adapter counts header views before the message rows, so they are skipped.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Intent started(IndexActivity home) {
		Intent i = shadowOf(home).getNextStartedActivity();
		// Intents for other screens are discarded until the video screen's intent or none is left.
		while (i != null && !i.getComponent().getClassName().equals(AlarmVideoActivityNew.class.getName())) {
			i = shadowOf(home).getNextStartedActivity();
		}
		return i;
	}
}
