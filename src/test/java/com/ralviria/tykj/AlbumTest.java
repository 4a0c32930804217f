/*
 * Robolectric tests drive the home screen's album tab against a ServiceStub holding one account
 * with two cameras, CAM1 and CAM2. Each test writes picture and video files with DbUtil rows, adds
 * GIFs on the stub's state, opens IndexActivity, and checks the list rows, started intents and
 * toasts that follow. setUp resets the static Windows fields so one test's values do not carry
 * into the next, and it runs the launcher before any DbUtil call. Every activity a test builds is
 * kept in screens, and tearDown destroys them before the stub stops. The helpers at the end tap
 * rows, pick filter entries and drag pickers by sending the same events a user's touch would.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.AccountTest.await;
import static com.ralviria.tykj.AccountTest.awaitToast;
import static com.ralviria.tykj.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.stub.AlbumOps;
import com.ralviria.stub.HomeOps;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.common.Path;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.freamwork.view.PickerView;
import com.ralviria.tykj.freamwork.view.image.ImageActivity;
import com.ralviria.tykj.freamwork.view.wheel.widget.ChangeAddressDialog;
import com.ralviria.tykj.model.CameraFile;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.GifActivity;
import com.ralviria.tykj.ui.GifSetActivity;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.play.LocalPlayActivityNew;
import com.ralviria.tykj.util.SharedPreferenceUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The album tab (snapshots, recordings, daily GIFs: filter, open, delete) and the daily GIF settings. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * The account the stub registers and the app logs in as, and also the key tests use to read
	 * the stub's per-account lists.
	 */
	static final String ACC = "13900000010";

	private ServiceStub stub;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * Counter shared by photo and video so each created file gets a unique suffix within a test;
	 * photo, video, photo give 1, 2 and 3.
	 */
	private int files;

	@Before
	public void setUp() throws Exception {
		stub = ServiceStub.start();
		stub.state.addAccount(ACC, "123456");
		Windows.account = ACC;
		Windows.loginSession = stub.state.newSession(ACC);
		Windows.userType = "1";
		Windows.gifFlag = 0;
		Windows.changeFragment = 0;
		// Windows fields are static and outlive a test, so they are cleared here; home() then
		// counts only the ids this test's camera list brings in.
		Windows.ids.clear();
		Windows.cameraNames.clear();
		SharedPreferenceUtils.saveData(RuntimeEnvironment.getApplication(), "key_user_type", "1");
		stub.state.addCamera(ACC, "CAM1", "客厅", true);
		stub.state.addCamera(ACC, "CAM2", "卧室", true);
		// photo and video save files for the album, so external storage is reported as mounted
		// before anything is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupActivity(MainActivity.class); // the launcher opens the database
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			// Each screen is paused, stopped and destroyed in creation order, and the stub is
			// stopped only after all of them.
			c.pause().stop().destroy();
		}
		ServiceStub.stop();
	}

	@Test
	public void albumShowsSnapshotsRecordingAndGifAndOpensEach() throws Exception {
		String first = photo("CAM1", "客厅");
		String video = video("CAM1", "客厅");
		String second = photo("CAM1", "客厅");
		Map<String, String> gif = AlbumOps.addGif(stub.state, ACC, "CAM1", "客厅", today());
		IndexActivity home = home(1);
		ListView list = album(home);
		// Two photos, one recording and one GIF give four rows.
		assertEquals(4, list.getCount());

		// each photo opens as itself among the album's photos
		Intent shown = null;
		// Each tap must open ImageActivity with a JSON array of exactly the two photos, leaving
		// out the recording and GIF, and with currPos pointing at the tapped one. shown keeps the
		// last intent so that screen can be opened next.
		for (String photo : new String[] { first, second }) {
			tap(list, photo);
			shown = started(home, ImageActivity.class);
			JSONArray url = new JSONArray(shown.getStringExtra("url"));
			assertEquals(2, url.length());
			assertEquals(photo, url.getJSONObject(Integer.parseInt(shown.getStringExtra("currPos"))).getString("photo"));
		}
		ImageActivity image = start(ImageActivity.class, shown);
		// The position text is one-based, so a currPos of 1 shows as 2/2.
		assertEquals((Integer.parseInt(shown.getStringExtra("currPos")) + 1) + "/2", text(image, R.id.txt_image_pos));

		tap(list, video);
		LocalPlayActivityNew player = start(LocalPlayActivityNew.class, started(home, LocalPlayActivityNew.class));
		SurfaceView surface = player.findViewById(R.id.playSurface);
		// Robolectric creates no real surface, so the fake holder's surface-changed event is
		// emitted by hand at 640x360 before the player's time text is awaited.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 360);
		await(() -> "00:00:30".equals(text(player, R.id.progress_right)));

		// GIF rows are matched by their PICNAME, because tap compares that value with each row's
		// file path.
		tap(list, gif.get("PICNAME"));
		Intent open = started(home, GifActivity.class);
		assertEquals(gif.get("GifAddress"), open.getStringExtra("myurl"));
		// The first four bytes served at the GIF address must be the GIF8 header, which shows a
		// real GIF file is behind the URL.
		InputStream in = new URL(gif.get("GifAddress")).openStream();
		byte[] head = new byte[4];
		in.read(head);
		in.close();
		assertEquals("GIF8", new String(head, "US-ASCII"));
		GifActivity gifScreen = start(GifActivity.class, open);
		click(gifScreen, R.id.shareBtn);
		// No WeChat client exists under Robolectric, so sharing ends in this toast instead of a
		// share screen.
		assertEquals("请先安装微信客户端再进行分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filtersByCameraAndType() throws Exception {
		photo("CAM1", "客厅");
		video("CAM1", "客厅");
		photo("CAM2", "卧室");
		AlbumOps.addGif(stub.state, ACC, "CAM2", "卧室", today());
		IndexActivity home = home(1);
		ListView list = album(home);
		// rows() prints device id and type: photo() inserts type 0, video() inserts type 1, and
		// the GIF row shows as type 2.
		assertEquals(4, list.getCount());

		// Choosing the CAM2 camera name keeps only CAM2's rows, here its photo and its GIF.
		pick(home, R.id.ll_camera_name, "卧室");
		assertEquals("卧室", text(home, R.id.txt_cameraName));
		assertEquals("CAM2 0,CAM2 2", rows(list));
		pick(home, R.id.rl_file_type, "照片");
		assertEquals("CAM2 0", rows(list));
		// Going back to all cameras keeps the photo filter, so both photos remain, in an order the
		// assertion leaves open.
		pick(home, R.id.ll_camera_name, "全部摄像机");
		assertEquals(2, list.getCount());
		assertTrue(rows(list).matches("CAM. 0,CAM. 0"));
		// Only CAM1 has a recording.
		pick(home, R.id.rl_file_type, "录像");
		assertEquals("CAM1 1", rows(list));
	}

	@Test
	public void deletesSelectedFilesThenAllOfAFilteredViewLeavingTheRest() throws Exception {
		String livingPhoto = photo("CAM1", "客厅");
		String livingVideo = video("CAM1", "客厅");
		String bedroomPhoto = photo("CAM2", "卧室");
		Map<String, String> gif = AlbumOps.addGif(stub.state, ACC, "CAM1", "客厅", today());
		IndexActivity home = home(1);
		ListView list = album(home);

		// one selected file: the GIF, here and on the service
		click(home, R.id.btn_delete);
		// Delete mode hides the foot bar.
		assertEquals(View.GONE, home.findViewById(R.id.rl_foot).getVisibility());
		tap(list, gif.get("PICNAME"));
		// The delete button counts the selected rows; one tap selects one file.
		assertEquals("删除(1项)", text(home, R.id.txt_delCount));
		click(home, R.id.txt_delCount);
		assertEquals("删除文件成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getCount());
		// Besides the local row, the GIF must also leave the account's GIF list on the stub, and
		// the test waits for that.
		await(() -> HomeOps.list(stub.state, ACC, AlbumOps.GIFS).isEmpty());

		// all of one camera's files: that camera's rows and files go, the other camera's stay
		pick(home, R.id.ll_camera_name, "客厅");
		assertEquals(2, list.getCount());
		click(home, R.id.btn_delete);
		click(home, R.id.txt_checkAll);
		assertEquals("删除(2项)", text(home, R.id.txt_delCount));
		click(home, R.id.txt_delCount);
		// Deleting every row of the filtered view empties it, which shows the no-file panel.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_noCameraFile).getVisibility());
		// Deletion removes the files on disk too, but only those of the filtered camera.
		assertFalse(new File(livingPhoto).exists() || new File(livingVideo).exists());
		assertTrue(new File(bedroomPhoto).exists());
		pick(home, R.id.ll_camera_name, "全部摄像机");
		assertEquals("CAM2 0", rows(list));
	}

	@Test
	public void dailyGifSettingsAreChangedAndReadBack() throws Exception {
		// The daily capture switch starts off, so the picker panel begins hidden.
		Windows.dayCaptureFlag = "0";
		photo("CAM1", "客厅");
		// This account has no GIFs, so home waits for zero GIF rows.
		IndexActivity home = home(0);
		album(home);
		click(home, R.id.btn_gif_set);
		GifSetActivity set = start(GifSetActivity.class, started(home, GifSetActivity.class));
		// The settings screen counts as loaded once the end time shows its default text.
		await(() -> "次日00".equals(text(set, R.id.txt_endTime)));
		assertEquals(View.GONE, set.findViewById(R.id.rl_picker_set).getVisibility());

		click(set, R.id.btn_gif_set);
		awaitToast("每日缩影开关打开");
		// Turning the switch on must reach the stub's account record as dayCaptureFlag 1.
		assertEquals("1", stub.state.accounts.get(ACC).dayCaptureFlag);
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_picker_set).getVisibility());

		click(set, R.id.rl_startTime);
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_picker_start).getVisibility());
		// Dragging the start picker up by 8 items selects 08:00.
		drag(set.findViewById(R.id.picker_start), 8);
		assertEquals("08:00", text(set, R.id.txt_startTime));
		click(set, R.id.rl_endTime);
		drag(set.findViewById(R.id.picker_end), 6);
		// Saving with the end picker moved only 6 items is refused with the end-time toast. A
		// further 14 items gives 6 + 14 = 20, the 20:00 that is read back below.
		click(set, R.id.btn_preserve);
		assertEquals("结束时间需大于当前时间", ShadowToast.getTextOfLatestToast());
		drag(set.findViewById(R.id.picker_end), 14);
		click(set, R.id.rl_time_period);
		// One item on the period picker reads back as 30分钟 below.
		drag(set.findViewById(R.id.picker_period), 1);
		click(set, R.id.btn_preserve);
		awaitToast("每日缩影策略设置成功");

		// A fresh settings screen must load the saved values from the stub, not from the first
		// screen.
		GifSetActivity again = start(GifSetActivity.class, new Intent(home, GifSetActivity.class));
		await(() -> "20:00".equals(text(again, R.id.txt_endTime)));
		assertEquals("08:00", text(again, R.id.txt_startTime));
		assertEquals("30分钟", text(again, R.id.txt_time_period));
	}

	/** The home screen once its camera list (and, when gifs > 0, that many GIFs from the service) is in. */
	private IndexActivity home(int gifs) throws Exception {
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		// Kept so tearDown destroys it.
		screens.add(c);
		// The home screen is loaded when Windows.ids holds three entries and DbUtil's type-2 query
		// over both cameras returns exactly gifs rows. Waiting on both keeps the album from being
		// read before the service has answered.
		await(() -> Windows.ids.size() == 3 && DbUtil.query("2", ",CAM1,CAM2").size() == gifs);
		return c.get();
	}

	private static ListView album(IndexActivity home) {
		// Clicks the album tab and returns its file list. Later filters and deletes update this
		// same list view.
		click(home, R.id.rl_album);
		return home.findViewById(R.id.lv_cameraFile);
	}

	/** A snapshot as the live view saves it: a picture under Path.IMG_PATH and its row. */
	private String photo(String did, String devName) throws Exception {
		String path = picture(Path.IMG_PATH + "/" + devName + "-" + (++files) + ".png");
		// Type 0 marks a photo. The row stores the file's own name (for example 客厅-1.png) and its
		// path, and leaves the last field empty.
		DbUtil.insertRecord(did, 0, new File(path).getName(), path, devName, "");
		return path;
	}

	/** A recording as the live view saves it: the file, the frame taken as it stopped, and its row. */
	private String video(String did, String devName) throws Exception {
		String path = Path.VIDEO_PATH + "/" + devName + "-" + (++files) + ".mp4";
		new File(Path.VIDEO_PATH).mkdirs();
		// The video file is left empty; only its path and existence matter to the album.
		new FileOutputStream(path).close();
		// Type 1 marks a recording. Its frame is a separate picture named from the device id and
		// the same counter, and 00:00:05 fills the field that photo() leaves empty.
		DbUtil.insertRecord(did, 1, picture(Path.IMG_PATH + "/" + did + "录像截图-" + files + ".png"), path, devName,
				"00:00:05");
		return path;
	}

	private static String picture(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// Writes a blank 64x36 PNG at full quality so the path holds an image that can be decoded.
		Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	private static String today() {
		// yyyyMMdd is the date form passed to AlbumOps.addGif.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Taps the row of the file with this path (or GIF name), as a user would. */
	private static void tap(ListView list, String filePath) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((CameraFile) list.getItemAtPosition(i)).getFilePath().equals(filePath)) {
				// getView builds a row view for the click. The main looper is then idled so any
				// screen or dialog it starts exists before the caller checks.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing row fails the test at once instead of silently clicking nothing.
		throw new AssertionError("no row " + filePath);
	}

	/** Each row as "deviceId type". */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			CameraFile f = (CameraFile) list.getItemAtPosition(i);
			sb.append(i == 0 ? "" : ",").append(f.getDeviceId()).append(' ').append(f.getType());
		}
		return sb.toString();
	}

	/** Opens a filter and picks one of its entries. */
	private static void pick(Activity a, int filter, String entry) {
		click(a, filter);
		Dialog d = ShadowDialog.getLatestDialog();
		// Each filter opens a ChangeAddressDialog. Its choices are found by walking the dialog's
		// view tree for the first ListView.
		assertTrue(d instanceof ChangeAddressDialog);
		ListView choices = find(d.getWindow().getDecorView());
		for (int i = 0; i < choices.getCount(); i++) {
			if (entry.equals(choices.getItemAtPosition(i))) {
				choices.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/**
	 * Depth-first search that returns the first ListView it meets, or null when the tree has none.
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

	/** Drags a picker up by this many items and lets go. */
	private static void drag(PickerView picker, int items) {
		// One picker item is taken as 40dp, so step is 40 times the density. At density 1,
		// dragging 8 items moves from y 1000 to 1000 - 320 - 1 = 679.
		float step = picker.getResources().getDisplayMetrics().density * 40;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		// The extra pixel takes the move just past a whole number of steps. DOWN, MOVE and UP
		// share one timestamp because only the distance matters.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000 - items * step - 1, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000 - items * step - 1, 0));
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start and resume with the given intent, and the controller is kept
		// for tearDown.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen of that class started (others started meanwhile are skipped). */
	static Intent started(Activity a, Class<?> cls) throws Exception {
		Intent[] found = new Intent[1];
		await(() -> {
			// Drains the shadow's queue of started intents, skipping those for other classes,
			// until one for cls turns up. found is an array so the lambda can set it, and once set
			// it stops the draining on later await passes.
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null;) {
				found[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}
}
