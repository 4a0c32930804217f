/*
 * Drives the history screens end to end under Robolectric, against a local service stub and a STUN
 * stub. Each test seeds the stub state with cloud or SD-card recordings for one camera, logs in
 * through the real login and home screens, and opens the history screen from the camera row's
 * history button. It then checks the rows shown and the intent or player that a tap leads to.
 * Every controller added to screens is torn down after the test, and player() tears down the
 * earlier ones first. Helpers read rows straight from the list's own adapter, skipping headers,
 * and poll with await until asynchronous loads settle.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.AccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.stub.HistoryOps;
import com.ralviria.stub.ServiceStub;
import com.ralviria.stub.StunServerStub;
import com.ralviria.tykj.ui.CloudStorageDetailActivity;
import com.ralviria.tykj.ui.HistoryVideoActivity;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.play.PlayCloudActivityNew;
import com.ralviria.tykj.ui.play.PlaybackActivityNew;
import com.ralviria.tykj.widget.calendar.CalendarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerArray;

/** History: a camera's cloud recordings by day and its SD-card recordings, and playing them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * The account the stub registers in setUp and the login helper types in; every test runs as
	 * this one user.
	 */
	static final String ACC = "13900000009", PASS = "abc12345";

	private ServiceStub stub;
	private StunServerStub stun;
	/**
	 * The camera's field map as the stub keeps it; puts made after setUp change what the stub
	 * serves for that camera from then on, which is how at() moves its addresses.
	 */
	private Map<String, String> cam;
	/**
	 * Every activity controller built during a test, kept so tearDown can pause, stop and destroy
	 * each one; player() empties it early.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// The stub must be running before accounts and cameras are added to its state, and before
		// any screen makes a request.
		stub = ServiceStub.start();
		stun = new StunServerStub(StunServerStub.PORT).start();
		stub.state.addAccount(ACC, PASS);
		cam = stub.state.addCamera(ACC, "CAM1", "客厅", true);
		// An extra camera field the stub serves, set before any screen reads the camera list so
		// the first fetch already carries it.
		cam.put("EstorgeSpace", "1");
		Robolectric.setupActivity(MainActivity.class); // the launcher opens the database
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		// Null when setUp failed before the STUN stub was assigned; stopping it then would throw
		// and hide the first error.
		if (stun != null) {
			stun.stop();
		}
		ServiceStub.stop();
	}

	@Test
	public void cloudRecordingsOfAChosenDayListByHourAndPlay() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		// Going back one day may cross into the previous month or year; pick() handles the month
		// change in the calendar.
		yesterday.add(Calendar.DATE, -1);
		String today = day(Calendar.getInstance()), before = day(yesterday);
		// Three recordings today, two at 10 and one at 11, so the cloud list should group them
		// into two hour rows; the fourth is yesterday's, with its alarm flag set.
		HistoryOps.addCloudFile(stub.state, ACC, "CAM1", today + " 10:00:00", false);
		HistoryOps.addCloudFile(stub.state, ACC, "CAM1", today + " 10:05:00", true);
		HistoryOps.addCloudFile(stub.state, ACC, "CAM1", today + " 11:30:00", false);
		Map<String, String> old = HistoryOps.addCloudFile(stub.state, ACC, "CAM1", before + " 09:15:00", true);

		HistoryVideoActivity h = openHistory();
		ListView list = list(h, R.id.cloud_video_list);
		// The list loads asynchronously, so the hour labels are polled until both rows show.
		await(() -> "10点,11点".equals(rows(list, R.id.tv_time)));
		View tenOClock = row(list, 0);
		// Cell 1 of the ten o'clock row is the 10:05 file, added with the flag true, so it is
		// labelled as having an alarm; cell 0 is the 10:00 file without one.
		assertEquals("10:05:00", text(cell(tenOClock, 1), R.id.tv_time));
		assertEquals("有报警", text(cell(tenOClock, 1), R.id.tv_duration));
		assertEquals("无报警", text(cell(tenOClock, 0), R.id.tv_duration));

		h.findViewById(R.id.rl_calendar).performClick();
		// The calendar button opens a dialog, so the most recent dialog is the calendar.
		CalendarDialog calendar = (CalendarDialog) ShadowDialog.getLatestDialog();
		pick(calendar, yesterday);
		// After picking yesterday, only the 09:15 recording is left, forming a single hour row;
		// the date label shows yesterday in yyyy-MM-dd form.
		await(() -> "9点".equals(rows(list, R.id.tv_time)));
		assertEquals(before, text(h, R.id.tv_date_select));

		cell(row(list, 0), 0).performClick();
		Intent play = started(h, PlayCloudActivityNew.class);
		// The player gets the file URL that the stub stored for yesterday's recording.
		assertEquals(old.get("FileUrl"), play.getStringExtra("videoUrl"));
		PlayCloudActivityNew p = player(PlayCloudActivityNew.class, play);
		// Playback counts as started once the right-hand progress label shows the expected time.
		await(() -> "00:00:30".equals(text(p, R.id.progress_right)));
		assertEquals("客厅", text(p, R.id.big_title_tv));
	}

	@Test
	public void dayWithoutCloudRecordingsShowsTheEmptyState() throws Exception {
		HistoryOps.addCloudFile(stub.state, ACC, "CAM1", day(Calendar.getInstance()) + " 08:00:00", false);
		HistoryVideoActivity h = openHistory();
		ListView list = list(h, R.id.cloud_video_list);
		await(() -> "8点".equals(rows(list, R.id.tv_time)));
		// The next day has no recordings; the list then shows the empty-state header and only
		// allows pulling from the start.
		h.findViewById(R.id.tv_next_day).performClick();
		await(() -> rows(list, R.id.tv_time).isEmpty() && headerSays(list, h.getString(R.string.history_no_cloud_video)));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) h.findViewById(R.id.cloud_video_list)).getMode());
		// Going back a day reloads today's 8 o'clock row, and the empty header must disappear
		// again.
		h.findViewById(R.id.tv_last_day).performClick();
		await(() -> "8点".equals(rows(list, R.id.tv_time)) && !headerSays(list, h.getString(R.string.history_no_cloud_video)));
	}

	@Test
	public void sdCardRecordingsListByDayAndPlay() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// SD-card file names are compact yyyyMMddHHmmss timestamps, unlike the dashed cloud
		// timestamps.
		String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		String before = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());
		// a recording of over an hour and over 2 GB
		HistoryOps.addSdFile(stub.state, ACC, "CAM1", before + "200000", 3725).put("FileSize", "3221225472");
		// Today's five-minute file at 08:00, kept so its stored file name can be checked in the
		// play URL.
		Map<String, String> latest = HistoryOps.addSdFile(stub.state, ACC, "CAM1", today + "080000", 300);

		HistoryVideoActivity h = openHistory();
		ListView list = sdTab(h);
		// Newest first: today's 08:00 + 300 s ends at 08:05:00; yesterday's 20:00:00 + 3725 s (1 h
		// 2 min 5 s) ends at 21:02:05.
		await(() -> "08:00:00 - 08:05:00,20:00:00 - 21:02:05".equals(rows(list, R.id.tv_segment_time)));
		// Today's row is labelled by the word for today, while older rows show their compact date.
		assertEquals("今天," + before, rows(list, R.id.tv_date));
		assertEquals("时长：05分00秒", text(row(list, 0), R.id.tv_duration));
		assertEquals("文件：18M", text(row(list, 0), R.id.tv_size));
		// Durations stay in minutes past an hour: 3725 s = 62 min 5 s.
		assertEquals("时长：62分05秒", text(row(list, 1), R.id.tv_duration));
		// 3221225472 bytes exceeds the int range; divided by 1048576 it gives 3072, so sizes are
		// in binary megabytes.
		assertEquals("文件：3072M", text(row(list, 1), R.id.tv_size));

		Intent play = tapSdRow(h, list);
		// The relay URL is the stub's base URL, then media/sd/, the camera ID and the file name.
		assertEquals(stub.state.baseUrl + "media/sd/CAM1/" + latest.get("FileName"), play.getStringExtra("relayPlayUrl"));
		assertEquals("客厅历史视频", play.getStringExtra("videoTitle"));
		PlaybackActivityNew p = player(PlaybackActivityNew.class, play);
		await(() -> "00:00:30".equals(text(p, R.id.progress_right)));
		// in portrait, the snapshot/record row and the seek bar row lie on the screen
		for (int id : new int[] { R.id.btn_photo, R.id.btn_record, R.id.stopVedio }) {
			// Each control's top in window coordinates plus its height must not pass the bottom of
			// the decor view.
			int[] at = new int[2];
			p.findViewById(id).getLocationInWindow(at);
			assertTrue(at[1] + p.findViewById(id).getHeight() <= p.getWindow().getDecorView().getHeight());
		}
	}

	@Test
	public void sdCardListPagesOnPullUp() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		// Thirteen one-minute files, one per hour from 00:00 to 12:00 today.
		for (int i = 0; i < 13; i++) {
			HistoryOps.addSdFile(stub.state, ACC, "CAM1", String.format("%s%02d0000", today, i), 60);
		}
		HistoryVideoActivity h = openHistory();
		ListView list = sdTab(h);
		PullToRefreshListView pull = h.findViewById(R.id.sdcard_video_list);
		await(() -> count(list) == HistoryOps.SD_PAGE_SIZE);
		// The first page holds SD_PAGE_SIZE rows, newest first, so it begins at 12:00.
		assertTrue(rows(list, R.id.tv_segment_time).startsWith("12:00:00"));
		pullUp(pull);
		// The second pull-up brings the rest, ending with the 00:00 file.
		await(() -> count(list) == 13);
		assertTrue(rows(list, R.id.tv_segment_time).endsWith("00:00:00 - 00:01:00"));
		assertEquals("今天", rows(list, R.id.tv_date).split(",")[0]);
		pullUp(pull); // nothing more: the list stays
		// Waiting for the refresh to end before counting makes sure that the empty page has been
		// handled.
		await(() -> !pull.isRefreshing());
		assertEquals(13, count(list));
	}

	@Test
	public void sdCardPlayerFallsBackLocalDirectRelay() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		HistoryOps.addSdFile(stub.state, ACC, "CAM1", today + "080000", 300);
		// Connection counters: index 0 for the local listener, index 1 for the direct one.
		AtomicIntegerArray hits = new AtomicIntegerArray(2);
		ServerSocket local = listen(hits, 0), direct = listen(hits, 1);
		// A port with nothing listening, so connections to it are refused.
		int dead = deadPort();
		try {
			// The camera on the phone's network answers: played from there.
			at("127.0.0.1", local.getLocalPort(), "127.0.0.1", direct.getLocalPort());
			playing(sdPlayIntent());
			// The local address got several connections and the direct one none, so the local one
			// is tried first and kept.
			assertTrue(hits.get(0) > 1 && hits.get(1) == 0);
			// Not on this network: its public address.
			at("127.0.0.1", dead, "127.0.0.1", direct.getLocalPort());
			playing(sdPlayIntent());
			// With the local port refused, the player reaches the direct address instead.
			assertTrue(hits.get(1) > 0);
			// Neither answers: the service's relay.
			at("127.0.0.1", dead, "127.0.0.1", dead);
			Intent relay = sdPlayIntent();
			playing(relay);
			// Nothing answers: the player gives up.
			relay.putExtra("relayPlayUrl", "http://127.0.0.1:" + dead + "/x.mp4");
			PlaybackActivityNew p = player(PlaybackActivityNew.class, relay);
			await(() -> dialogShows("连接设备超时"));
			await(p::isFinishing);
		} finally {
			// Closing the sockets makes each accept loop throw and then see isClosed, ending its
			// thread.
			local.close();
			direct.close();
		}
	}

	@Test
	public void cloudDetailLooksAtTheRecordingsOfTheSameCamera() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		HistoryOps.addSdFile(stub.state, ACC, "CAM1", today + "080000", 300);
		HistoryVideoActivity h = openHistory();
		// The settings button opens the storage detail screen; its check row opens a second
		// history screen for the same camera.
		h.findViewById(R.id.rl_setting).performClick();
		ActivityController<CloudStorageDetailActivity> d = Robolectric.buildActivity(CloudStorageDetailActivity.class,
				started(h, CloudStorageDetailActivity.class)).setup();
		screens.add(d);
		d.get().findViewById(R.id.rl_cloud_check).performClick();
		ActivityController<HistoryVideoActivity> again = Robolectric.buildActivity(HistoryVideoActivity.class,
				started(d.get(), HistoryVideoActivity.class)).setup();
		screens.add(again);
		ListView list = sdTab(again.get());
		await(() -> count(list) == 1);
		// The play intent from that second history screen still names the camera it was opened
		// for.
		assertEquals("CAM1", tapSdRow(again.get(), list).getStringExtra("did"));
	}

	// ---- helpers ----

	/** From the login to the camera list's history button, then the screen it opens. */
	private HistoryVideoActivity openHistory() throws Exception {
		IndexActivity home = home(ACC, PASS, screens);
		ListView cameras = list(home, R.id.cameralist_listview);
		// The single camera must be listed before its row can be built and clicked.
		await(() -> count(cameras) == 1);
		row(cameras, 0).findViewById(R.id.rl_camera_history).performClick();
		Intent i = started(home, HistoryVideoActivity.class);
		// setup() takes the screen through create, start and resume with the intent the home
		// screen sent.
		ActivityController<HistoryVideoActivity> h = Robolectric.buildActivity(HistoryVideoActivity.class, i).setup();
		screens.add(h);
		return h.get();
	}

	/** The login, then the home screen it opens. */
	static IndexActivity home(String account, String password, List<ActivityController<?>> screens) throws Exception {
		// Shared with other test classes, so it takes the list to add its controllers to rather
		// than using a field.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		screens.add(login);
		((TextView) login.get().findViewById(R.id.edit_account)).setText(account);
		((TextView) login.get().findViewById(R.id.edit_pass)).setText(password);
		login.get().findViewById(R.id.btn_loginIn).performClick();
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class,
				started(login.get(), IndexActivity.class)).setup();
		screens.add(c);
		return c.get();
	}

	private static ListView sdTab(HistoryVideoActivity h) {
		h.findViewById(R.id.tv_sdcard_title).performClick();
		// Idling the main looper runs the work that the tab click posts, so the SD list is in
		// place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return list(h, R.id.sdcard_video_list);
	}

	/**
	 * Rewrites the camera's local and public addresses in the stub, so the next camera fetch hands
	 * these out.
	 */
	private void at(String localIp, int localPort, String upnpIp, int upnpPort) {
		cam.put("LocalIP", localIp);
		cam.put("LocalPort", String.valueOf(localPort));
		cam.put("UpnpIP", upnpIp);
		cam.put("UpnpPort", String.valueOf(upnpPort));
	}

	/** The SD tab's first row tapped: the player's intent with the URLs the service handed out. */
	private Intent sdPlayIntent() throws Exception {
		// A fresh login each call, so the history screen fetches the camera with the addresses set
		// by the last at().
		HistoryVideoActivity h = openHistory();
		ListView list = sdTab(h);
		await(() -> count(list) > 0);
		return tapSdRow(h, list);
	}

	private static Intent tapSdRow(Activity h, ListView list) throws Exception {
		row(list, 0).findViewById(R.id.rl_sdcard_item).performClick();
		return started(h, PlaybackActivityNew.class);
	}

	/** The next screen of that class started (others started meanwhile, e.g. by the launcher, are skipped). */
	static Intent started(Activity a, Class<?> cls) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		await(() -> {
			// Drains started intents until one matches; each non-matching intent is consumed and
			// dropped, and found[0] stays null so the loop goes on.
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null;) {
				found[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The player as its caller starts it; the screens before it are closed (events reach every player). */
	private <T extends Activity> T player(Class<T> cls, Intent intent) {
		for (ActivityController<?> s : screens) {
			// Earlier screens are destroyed before the player is built, so only one player
			// receives the events.
			s.pause().stop().destroy();
		}
		screens.clear();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		SurfaceView surface = c.get().findViewById(R.id.playSurface);
		// A fake surface change at 640x360 gives the player a surface as if the view had been laid
		// out.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 360);
		return c.get();
	}

	private void playing(Intent intent) throws Exception {
		PlaybackActivityNew p = player(PlaybackActivityNew.class, intent);
		await(() -> "00:00:30".equals(text(p, R.id.progress_right)));
	}

	private static ServerSocket listen(final AtomicIntegerArray hits, final int i) throws Exception {
		// Port 0 lets the system pick a free port; the caller reads it back through
		// getLocalPort().
		final ServerSocket s = new ServerSocket(0);
		Thread t = new Thread() {
			@Override
			public void run() {
				while (!s.isClosed()) {
					try {
						// Each connection is counted and closed at once; once the socket is
						// closed, accept throws and the loop ends.
						Socket c = s.accept();
						hits.incrementAndGet(i);
						c.close();
					} catch (Exception e) {
						// closed
					}
				}
			}
		};
		// As a daemon thread it does not keep the JVM running if a socket is left open.
		t.setDaemon(true);
		t.start();
		return s;
	}

	private static int deadPort() throws Exception {
		// Binding and then closing leaves a port number that nothing listens on for now.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Picks a day of the calendar's month, going back a month first when the day is in the last one. */
	private static void pick(CalendarDialog d, Calendar c) {
		// Only the month is compared, so this handles a target day in the month before the current
		// one.
		if (c.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			d.findViewById(R.id.tv_last_month).performClick();
		}
		GridView grid = d.findViewById(R.id.grid_days);
		Calendar first = (Calendar) c.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The grid is taken to start on Sunday: the blank cells number the first day's weekday
		// minus SUNDAY, then the day is added. For example, if the 1st is a Wednesday (4), there
		// are 3 blanks, and the 15th sits at 3 + 14 = 17.
		int pos = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + c.get(Calendar.DAY_OF_MONTH) - 1;
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	static void pullUp(PullToRefreshListView pull) throws Exception {
		// Reads the library's private listener by reflection and calls its pull-up callback
		// directly, so no touch gesture is needed.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull);
		l.onPullUpToRefresh(pull);
	}

	static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps the real ListView that holds the adapter.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The list's rows (its own adapter, without headers). */
	static Adapter rowsAdapter(ListView list) {
		Adapter a = list.getAdapter();
		// Once headers are added, the list wraps the adapter; unwrapping lets rows be indexed from
		// 0.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView list) {
		Adapter a = rowsAdapter(list);
		// No adapter is set before the first load, and that counts as zero rows.
		return a == null ? 0 : a.getCount();
	}

	static View row(ListView list, int i) {
		// Builds a new row each call, with no view to reuse, so it reflects the adapter's data at
		// that moment; the view is not attached to the list.
		return rowsAdapter(list).getView(i, null, list);
	}

	/** One text of every row, joined by commas (shown rows only). */
	static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		// count() is read again each pass, so rows added while looping are included; hidden texts
		// are skipped, and an empty list gives "".
		for (int i = 0; i < count(list); i++) {
			View v = row(list, i).findViewById(id);
			if (isShown(v)) {
				sb.append(sb.length() > 0 ? "," : "").append(((TextView) v).getText());
			}
		}
		return sb.toString();
	}

	private static boolean isShown(View v) {
		// Walks up through the parents; any ancestor that is not VISIBLE hides the view. Detached
		// rows stop the walk at their own root.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** The i'th recording of an hour row (top grid). */
	private static View cell(View hourRow, int i) {
		GridView grid = hourRow.findViewById(R.id.grid_top);
		// A new cell view from the hour row's top grid adapter, at position i.
		return grid.getAdapter().getView(i, null, grid);
	}

	/** Whether a header of the list shows the text. */
	static boolean headerSays(ListView list, String text) {
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			// Headers take positions 0 to headerCount−1 of the wrapping adapter.
			if (has(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	static boolean has(View v, String text) {
		// A depth-first search for a TextView whose whole text equals the given text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a dialog showing now holds the text. */
	static boolean dialogShows(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Shown dialogs include ones already dismissed, so isShowing filters them out.
			if (d.isShowing() && has(d.getWindow().getDecorView(), text)) {
				return true;
			}
		}
		return false;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
