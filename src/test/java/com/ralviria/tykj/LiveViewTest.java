/*
 * Drives the live-view players and the camera share screen under Robolectric against an in-process
 * service stub that keeps accounts, sessions, cameras, shares and a per-account log of the
 * commands sent. setUp registers one account and camera CAM1 and writes the session into the
 * static Windows fields the screens read. It also starts MainActivity so the database exists.
 * Every player or share screen a test opens is added to screens, so tearDown destroys them all
 * before the stub stops. Work done off the main thread reports back through the main looper, so
 * waitFor idles that looper repeatedly until a condition holds. Players get their play URLs either
 * from the stub or from local sockets that count connections.
 */
package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.stub.LiveOps;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.common.Path;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.model.CameraFile;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.ShareTimeSelectActivity;
import com.ralviria.tykj.ui.camerashare.CameraVideoShareActivity;
import com.ralviria.tykj.ui.play.ActivityPlayRealtime;
import com.ralviria.tykj.ui.play.ActivityPlayRealtimeZoom;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.util.WsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

/** Live view (plain and PTZ), its snapshot, recording, talk-back and controls, and sharing a camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * The account every test acts as; the stub's command and share records are looked up by it.
     */
    private static final String ACC = "13900000001";

    /**
     * Started fresh by ServiceStub.start for each test and stopped in tearDown.
     */
    private ServiceStub stub;
    /**
     * The stub's record for CAM1. Tests set flags on it before a player is opened, because start
     * reads it only when it builds the Terminal.
     */
    private Map<String, String> cam;
    /**
     * Every controller opened through open or share, in order of creation, so screens.get(0) is
     * the test's first player.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        stub = ServiceStub.start();
        stub.state.addAccount(ACC, "abc12345");
        // The Windows fields are static and outlive a test, so each one is set again here; the
        // session is issued by the stub so its calls are accepted.
        Windows.account = ACC;
        Windows.loginSession = stub.state.newSession(ACC);
        Windows.userType = "1";
        // Pointed at the stub, so anything built on voiceBaseUrl goes to it.
        Windows.voiceBaseUrl = stub.state.baseUrl;
        cam = stub.state.addCamera(ACC, "CAM1", "客厅", true);
        // Clearing what the launcher started means later getNextStartedActivity calls return only
        // intents started by the test's own screens.
        shadowOf(Robolectric.setupActivity(MainActivity.class)).clearNextStartedActivities(); // the launcher opens the database
    }

    @After
    public void tearDown() {
        // Controllers are taken down in creation order. One the test already destroyed throws
        // here; that is ignored so the stub is still stopped.
        for (ActivityController<?> c : screens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        ServiceStub.stop();
    }

    @Test
    public void cameraTappedInTheListPlaysOnTheRelayItsServiceHandsOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(ACC);
        ((EditText) login.findViewById(R.id.edit_pass)).setText("abc12345");
        // Login calls the service off the main thread, so the started intent is polled with
        // waitFor instead of being read at once.
        login.findViewById(R.id.btn_loginIn).performClick();
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(IndexActivity.class.getName(), next[0].getComponent().getClassName());
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next[0]).setup().get();
        // The fragment tagged "0" holds the camera list; its PullToRefreshListView wraps the real
        // ListView.
        ListView list = ((PullToRefreshListView) index.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.cameralist_listview)).getRefreshableView();
        // Passes once the adapter has at least one row besides headers and footers, that is, once
        // the cameras have loaded from the stub.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits at position getHeaderViewsCount; tapping its camera image starts
        // the player.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.img_camera).performClick();
        waitFor(() -> (next[0] = shadowOf(index).getNextStartedActivity()) != null);

        ActivityPlayRealtime a = (ActivityPlayRealtime) open(next[0]);
        assertEquals("正在连接", text(a, R.id.txt_progress));
        waitFor(() -> hidden(a, R.id.rl_progress));
        assertEquals("客厅", text(a, R.id.big_title_tv));
        // The stub logs each call as its name followed by its arguments. After the low-quality
        // switch in qualitySwitchReconnectsButNotWhileRecording, the last field becomes 2.
        assertTrue(LiveOps.commands(stub.state, ACC).contains("getPlayUrlHX CAM1 1"));
    }

    @Test
    public void urlsAreTriedLocalThenRelayThenDirect() throws Exception {
        // Connection counters: index 0 is local, 1 is relay and 2 is direct. The listen threads
        // increment them.
        AtomicIntegerArray hits = new AtomicIntegerArray(3);
        ServerSocket local = listen(hits, 0), relay = listen(hits, 1), direct = listen(hits, 2);
        // A port closed right after binding, so connecting to it is refused.
        int dead = deadPort();
        // start takes its URLs in the order local, direct, relay, so the relay URL is passed last
        // in each call below.
        try {
            // local answers: it plays from there
            startAndWait(url(local), url(direct), url(relay));
            waitFor(() -> hits.get(0) > 0);
            // Local answered, so neither fallback was contacted.
            assertTrue(hits.get(1) == 0 && hits.get(2) == 0);
            // no local: the relay, not the direct one
            startAndWait(url(dead), url(direct), url(relay));
            waitFor(() -> hits.get(1) > 0);
            assertEquals(0, hits.get(2));
            // relay fails too: the direct one
            startAndWait(url(dead), url(direct), url(dead));
            waitFor(() -> hits.get(2) > 0);
        } finally {
            // Closing each socket makes its accept throw, which ends its listen thread.
            local.close();
            relay.close();
            direct.close();
        }
    }

    @Test
    public void cameraWhoseUrlsDontAnswerTimesOut() throws Exception {
        String dead = url(deadPort());
        ActivityPlayRealtime a = start(ActivityPlayRealtime.class, dead, dead, dead, "0");
        // Once no URL answers, the progress text changes to the timeout message and the player
        // finishes itself.
        waitFor(() -> "连接设备超时".equals(text(a, R.id.txt_progress)));
        waitFor(a::isFinishing);
    }

    @Test
    public void snapshotLandsInTheAlbum() throws Exception {
        ActivityPlayRealtime a = playing();
        // The photo is checked right after the click without waiting, so the image file and its
        // database row must be written on the calling thread.
        a.findViewById(R.id.btn_photo).performClick();
        // Type "0" rows are photos; the recording test queries type "1" for videos.
        List<CameraFile> photos = DbUtil.query("0", "CAM1");
        assertEquals(1, photos.size());
        // The file name starts with the camera's name and a dash.
        assertTrue(photos.get(0).getFilePath().startsWith(Path.IMG_PATH + "/客厅-"));
        assertTrue(new File(photos.get(0).getFilePath()).length() > 0);
        assertEquals("已将照片保存至相册中", text(a, R.id.textProserve));
    }

    @Test
    public void recordingLandsInTheAlbumWhenTheFileIsDone() throws Exception {
        ActivityPlayRealtime a = playing();
        a.findViewById(R.id.btn_record).performClick();
        // Idling runs the posted UI updates so the recording label is showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录制中", text(a, R.id.text_record));
        // The second click stops recording. The file is completed off the main thread, so its row
        // is waited for rather than read at once.
        a.findViewById(R.id.btn_record).performClick();
        waitFor(() -> DbUtil.query("1", "CAM1").size() == 1);
        CameraFile video = DbUtil.query("1", "CAM1").get(0);
        assertTrue(video.getFilePath().startsWith(Path.VIDEO_PATH + "/客厅-"));
        assertTrue(new File(video.getFilePath()).isFile());
        assertTrue(new File(video.getFileName()).isFile()); // the frame taken as it stopped
        assertEquals("已将录像保存至相册中", text(a, R.id.textProserve));
    }

    @Test
    public void qualitySwitchReconnectsButNotWhileRecording() throws Exception {
        ActivityPlayRealtime a = playing();
        a.findViewById(R.id.btn_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.low_quality).performClick();
        // While recording, the switch is refused with a toast.
        assertEquals("正在录像中，无法切换分辨率", ShadowToast.getTextOfLatestToast());
        // Stops the recording so the next switch is accepted.
        a.findViewById(R.id.btn_record).performClick();

        a.findViewById(R.id.low_quality).performClick();
        assertEquals("流畅", text(a, R.id.text_quality_show));
        assertEquals("切换到流畅模式", text(a, R.id.txt_progress));
        // The reconnect requests the play URL again with 2 as the last field. The overlay hides
        // once the new stream plays.
        waitFor(() -> LiveOps.commands(stub.state, ACC).contains("getPlayUrlHX CAM1 2") && hidden(a, R.id.rl_progress));
    }

    @Test
    public void talkBackUploadsTheClipAndTheCameraPlaysIt() throws Exception {
        // Set before playing so that start copies the flag into the Terminal; the test requires
        // the speak button to be visible.
        cam.put("Hx_voicePlayFlag", "1");
        // The clip is written only when external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the microphone answers two reads at once; the third is still under way when the button is let go
        AtomicInteger reads = new AtomicInteger();
        AtomicInteger bufferSize = new AtomicInteger();
        // The fake microphone always fills the whole request and records the size asked for. The
        // third read sleeps 500 ms, so it is still running when ACTION_UP arrives, and the clip
        // must still include it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                bufferSize.set(sizeInBytes);
                if (reads.incrementAndGet() == 3) {
                    SystemClock.sleep(500);
                }
                return sizeInBytes;
            }
        });
        ActivityPlayRealtime a = playing();
        ListView voices = (ListView) a.findViewById(R.id.vioce_list);
        AtomicBoolean listTold = new AtomicBoolean();
        // Notes that the adapter notified its observers; the final wait depends on it.
        voices.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                listTold.set(true);
            }
        });
        View speak = a.findViewById(R.id.speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        // Pressing starts the recording, and the label changes at once.
        speak.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals("正在对讲，松开发送", text(a, R.id.txt_voice));
        // The counter is incremented before the sleep, so this returns as soon as the third read
        // has begun.
        waitFor(() -> reads.get() == 3);
        speak.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals("正在发送", text(a, R.id.txt_voice));

        // This list is polled below without being fetched again, so the test relies on it growing
        // as commands arrive.
        List<String> commands = LiveOps.commands(stub.state, ACC);
        waitFor(() -> commands.get(commands.size() - 1).startsWith("voiceControl CAM1 "));
        // Split on spaces: [2] is the clip name and [3] is its upload URL, which must end with
        // that name plus ".wav".
        String[] sent = commands.get(commands.size() - 1).split(" ");
        assertTrue(sent[3].endsWith("/" + sent[2] + ".wav"));
        // Fetches the uploaded clip from that URL; its first four bytes must be the RIFF tag.
        InputStream in = new URL(sent[3]).openStream();
        byte[] riff = new byte[4];
        in.read(riff);
        in.close();
        assertEquals("RIFF", new String(riff, "US-ASCII"));
        assertEquals(1, DbUtil.queryVoice("CAM1").size());

        // the clip holds all three reads, half a buffer each in u-law, and nothing after them
        byte[] wav = Files.readAllBytes(new File(DbUtil.queryVoice("CAM1").get(0).get("filepath")).toPath());
        // Bytes 4 to 7 of a WAV file hold the little-endian RIFF size, which is the file length
        // minus 8.
        int riffSize = ByteBuffer.wrap(wav, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // Each read of N bytes holds N/2 16-bit samples, and each sample becomes one u-law byte,
        // so three reads give 3N/2 data bytes plus the 36 header bytes after the size field. For
        // example, N = 640 gives 996 and a 1004-byte file.
        assertEquals(36 + 3 * bufferSize.get() / 2, riffSize);
        assertEquals(riffSize + 8, wav.length);
        // the clip is added to the list on the main thread, and the list is told
        waitFor(listTold::get);
        assertEquals(1, voices.getCount());
    }

    @Test
    public void muteIsSwitchedAndRemembered() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 7, so restoring it can be checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityPlayRealtime a = playing(); // first time: muted
        // With no stored setting, the first play mutes the music stream to 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Tapping the volume control unmutes and brings back the earlier 7.
        a.findViewById(R.id.volume).performClick();
        assertEquals("已打开媒体声音", ShadowToast.getTextOfLatestToast());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Destroying the player stores the mute state under "volume"; after unmuting, the stored
        // value is "1".
        screens.get(0).pause().stop().destroy();
        assertEquals("1", LocalStorageUtil.getItem(a, "volume"));
    }

    @Test
    public void fullScreenTurnsTheScreenAndSwapsTheControls() throws Exception {
        ActivityPlayRealtime a = playing();
        a.findViewById(R.id.nomal_scre).performClick();
        // The click only requests landscape. Robolectric does not rotate, so the configuration
        // change is delivered by hand on the next lines.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        Configuration landscape = new Configuration(a.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange passes the landscape configuration to the running activity, which
        // must then show the fullscreen controls and hide the title bar.
        screens.get(0).configurationChange(landscape);
        assertEquals(View.VISIBLE, a.findViewById(R.id.control_rl1_fullscreen).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.big_title_rl).getVisibility());
        a.findViewById(R.id.btn_back_fullscreen).performClick();
        // The fullscreen back button requests portrait instead of closing the player.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void timeLimitEndsTheLiveView() throws Exception {
        // "1" turns the viewing limit on; the other tests pass "0".
        ActivityPlayRealtime a = play(ActivityPlayRealtime.class, "1");
        ProgressBar limit = a.findViewById(R.id.video_progress);
        waitFor(() -> limit.getVisibility() == View.VISIBLE);
        assertEquals(600, limit.getMax()); // one minute in 100 ms steps
        // Driving the bar to its maximum must end the session, so the test does not wait a real
        // minute.
        limit.setProgress(600);
        waitFor(a::isFinishing);
    }

    @Test
    public void leavingSavesTheDevicePreview() throws Exception {
        ActivityPlayRealtime a = playing();
        // Back runs the closing path, which saves a frame as the device preview.
        a.onBackPressed();
        waitFor(a::isFinishing); // the closing thread's own database write is done by then
        String preview = DbUtil.queryFilePathByDeviceId("CAM1");
        // The preview is stored under PRINTSCREEN_PATH with a name that starts with the device ID.
        assertTrue(preview.startsWith(Path.PRINTSCREEN_PATH + "/CAM1"));
        assertTrue(new File(preview).isFile());
    }

    @Test
    public void albumShortcutOpensTheAlbumTab() throws Exception {
        ActivityPlayRealtime a = playing();
        // The field is static, so it is reset first; that way the assertion can only pass if the
        // click set it.
        Windows.changeFragment = 0;
        a.findViewById(R.id.btn_enter_img).performClick();
        assertEquals(1, Windows.changeFragment);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ptzCameraTurnsOnSwipeAndFocusesOnPinch() throws Exception {
        // Both flags are set before opening, so start passes them to the zoom player in its
        // Terminal.
        cam.put("PtzFlag", "1");
        cam.put("Hx_focusFlag", "1");
        ActivityPlayRealtimeZoom a = play(ActivityPlayRealtimeZoom.class, "0");
        ViewGroup video = a.findViewById(R.id.video_rl);
        // The gesture layer is taken as the view right after the surface inside video_rl.
        View gestures = video.getChildAt(video.indexOfChild(a.findViewById(R.id.surface_view)) + 1);
        List<String> commands = LiveOps.commands(stub.state, ACC);

        gestures.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A 200-pixel drag to the right with 10 pixels of drift. ptzControl with 4 must be logged
        // before ptzControl with 0, which comes after the release.
        gestures.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 110));
        gestures.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 110));
        waitFor(() -> commands.contains("ptzControl CAM1 0"));
        assertTrue(commands.indexOf("ptzControl CAM1 4") < commands.indexOf("ptzControl CAM1 0"));

        // Spreads the fingers from 100 to 400 pixels apart. The widening pinch must log setFocusHX
        // 1 before setFocusHX 0 and show the zoom-in toast.
        pinch(gestures, 100, 400);
        waitFor(() -> commands.contains("setFocusHX CAM1 0"));
        assertTrue(commands.indexOf("setFocusHX CAM1 1") < commands.indexOf("setFocusHX CAM1 0"));
        assertEquals("焦距放大中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareIsMadeShownAndStopped() throws Exception {
        ActivityPlayRealtime player = playing();
        player.findViewById(R.id.btn_share).performClick();
        // Robolectric only records started intents, so the share screen is built from this intent
        // by hand.
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals("CAM1", open.getStringExtra("deviceId"));
        CameraVideoShareActivity a = share(open);
        // A camera with no share shows the not-shared state once the share query returns.
        waitFor(() -> "未分享".equals(text(a, R.id.txt_share_state)));
        ((TextView) a.findViewById(R.id.edit_share_title)).setText("客厅直播");
        a.findViewById(R.id.btn_share).performClick();
        // After the share is made, the state text starts with the "sharing until" prefix.
        waitFor(() -> text(a, R.id.txt_share_state).startsWith("分享中，截止到"));
        // This record is read again after the time change and after the stop, so later assertions
        // see the stub's updates through it.
        Map<String, String> made = LiveOps.shares(stub.state, ACC).get("CAM1");
        assertEquals("客厅直播", made.get("Title"));
        assertEquals(made.get("FullshareUrl"), text(a, R.id.txt_share_url));

        // A second screen opened on the same intent must load the running share instead of a blank
        // form.
        CameraVideoShareActivity again = share(open); // a running share is shown
        waitFor(() -> text(again, R.id.txt_share_state).startsWith("分享中，截止到"));
        assertEquals("客厅直播", text(again, R.id.edit_share_title));
        again.findViewById(R.id.rl_share_time).performClick();
        Intent pick = shadowOf(again).getNextStartedActivity();
        assertEquals(ShareTimeSelectActivity.class.getName(), pick.getComponent().getClassName());
        String oldEnd = made.get("EndTime");
        // Simulates the time picker returning position 3, which is shown as one hour. The screen
        // then extends the share, so the stub's EndTime must move later.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("position", 3));
        assertEquals("1小时", text(again, R.id.txt_share_time));
        waitFor(() -> made.get("EndTime").compareTo(oldEnd) > 0);
        // the share is queried again after the change; its answer must not come after the stop's
        waitFor(() -> text(again, R.id.txt_share_state).equals("分享中，截止到" + TimeUtil.parseTime1(made.get("EndTime"))));

        again.findViewById(R.id.btn_cancel_share).performClick();
        waitFor(() -> "未分享".equals(text(again, R.id.txt_share_state)));
        // Stopping the share sets the stub record's Status to "2".
        assertEquals("2", made.get("Status"));
    }

    @Test
    public void expiredSessionClosesTheShareScreenAndTheLiveView() throws Exception {
        ActivityPlayRealtime player = playing();
        player.findViewById(R.id.btn_share).performClick();
        // Replaced after the player has started, so only the share screen's calls carry the bad
        // session.
        Windows.loginSession = "expired";
        CameraVideoShareActivity a = share(shadowOf(player).getNextStartedActivity());
        // The rejected session must close the share screen with the timeout toast, and the player
        // behind it too.
        waitFor(a::isFinishing);
        assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    // ---- helpers ----

    /** The play URLs as the camera list gets them (getPlayUrlHX, StreamType 1), then the player. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T play(Class<T> cls, String limitTime) throws Exception {
        // Each field is wrapped as an object holding a value and a type, which is the request form
        // WsUtil.callWs is given here.
        JSONObject req = new JSONObject();
        String[][] fields = { { "Account", ACC, "string" }, { "LoginSession", Windows.loginSession, "string" },
                { "DevID", "CAM1", "string" }, { "StreamType", "1", "int" }, { "ChannelNo", "0", "int" } };
        for (String[] f : fields) {
            req.put(f[0], new JSONObject().put("value", f[1]).put("type", f[2]));
        }
        // The reply is nested under Body and then getPlayUrlHXRes. Its three URL fields are passed
        // to start.
        Map<String, Object> res = (Map<String, Object>) ((Map<String, Object>) WsUtil.callWs(WebserviceURL.serviceURL,
                WebserviceURL.nameSpace, "getPlayUrlHX", 110, new JSONObject().put("getPlayUrlHXReq", req), "")
                .get("Body")).get("getPlayUrlHXRes");
        // start takes the URLs in the order local, direct, relay.
        return start(cls, (String) res.get("LocalPlayUrl"), (String) res.get("DirectPlayUrl"),
                (String) res.get("RelayPlayUrl"), limitTime);
    }

    /**
     * A player with no time limit, returned once the progress overlay has hidden.
     */
    private ActivityPlayRealtime playing() throws Exception {
        ActivityPlayRealtime a = play(ActivityPlayRealtime.class, "0");
        waitFor(() -> hidden(a, R.id.rl_progress));
        return a;
    }

    /** The player with the extras TerminalAdapter puts. */
    private <T extends Activity> T start(Class<T> cls, String local, String direct, String relay, String limitTime)
            throws Exception {
        // Filled from cam at call time, so any flag changes must be made before this.
        Terminal t = new Terminal();
        t.setDevID(cam.get("DevID"));
        t.setDevName(cam.get("DevName"));
        // parseInt throws if DevType is missing or not numeric.
        t.setDevType(Integer.parseInt(cam.get("DevType")));
        t.setOnlineFlag(cam.get("OnlineFlag"));
        t.setCloudsControlFlag(cam.get("CloudsControlFlag"));
        t.setPtzFlag(cam.get("PtzFlag"));
        t.setHx_focusFlag(cam.get("Hx_focusFlag"));
        t.setHx_voicePlayFlag(cam.get("Hx_voicePlayFlag"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("localPlayUrl", local);
        intent.putExtra("derictPlayUrl", direct);
        intent.putExtra("relayPlayUrl", relay);
        intent.putExtra("limitTime", limitTime);
        intent.putExtra("terminal", t);
        return cls.cast(open(intent));
    }

    /** The player an intent names; its surface then comes up. */
    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the same helper opens either player, or
        // whatever the camera list started.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Recorded so that tearDown destroys it.
        screens.add(c);
        SurfaceView surface = c.get().findViewById(R.id.surface_view);
        // Robolectric creates no real surface. This sends surfaceChanged at 640x360 to the
        // holder's callbacks, as a device would once the view is laid out.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 360);
        return c.get();
    }

    private void startAndWait(String local, String direct, String relay) throws Exception {
        // Destroys every earlier screen, so only the new player is alive while its connections are
        // counted.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        screens.clear();
        ActivityPlayRealtime a = start(ActivityPlayRealtime.class, local, direct, relay, "0");
        waitFor(() -> hidden(a, R.id.rl_progress));
    }

    private CameraVideoShareActivity share(Intent intent) {
        ActivityController<CameraVideoShareActivity> c = Robolectric.buildActivity(CameraVideoShareActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** A stream endpoint that counts the connections it takes in hits[i]. */
    private static ServerSocket listen(final AtomicIntegerArray hits, final int i) throws Exception {
        // Port 0 picks a free port. The thread loops on accept until close makes accept throw.
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        // Each connection is counted and dropped at once; only the count matters
                        // to the tests.
                        hits.incrementAndGet(i);
                        s.close();
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        }.start();
        return server;
    }

    /**
     * Binds and then closes, leaving a port with nothing listening on it.
     */
    private static int deadPort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    private static String url(ServerSocket s) {
        return url(s.getLocalPort());
    }

    private static String url(int port) {
        return "rtsp://127.0.0.1:" + port + "/CAM1_1";
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same; the meta state is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Two fingers from span1 apart to span2 apart, then lifted. */
    private static void pinch(View v, float span1, float span2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        // The second finger goes down as pointer index 1, placed in the action's index bits.
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), span1));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, widen the span linearly. Going from 100 to 400, step i is
            // 100 + 30 × i, ending at 400.
            v.dispatchTouchEvent(twoFingers(t + 20 * i, MotionEvent.ACTION_MOVE, span1 + (span2 - span1) * i / 10));
        }
        // Pointer 1 lifts at t + 300, after the last move at t + 200.
        v.dispatchTouchEvent(twoFingers(t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), span2));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 300));
    }

    private static MotionEvent twoFingers(long time, int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit on either side of x = 300, span/2 away from it, so they are span
            // apart.
            coords[i].x = 300 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers, then meta state 0, button state 0, x and y precision 1, device 0, edge
        // flags 0, source 0 and flags 0.
        return MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static boolean hidden(Activity a, int id) {
        // INVISIBLE and GONE both count as hidden.
        return a.findViewById(id).getVisibility() != View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until cond holds (background work reports through it), up to 10 s. */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // The ten-second deadline is measured by wall clock; the 20 ms sleep between polls gives
        // background threads time to run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything posted to the main looper, so results posted by other threads
            // are applied before cond is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            // cond is checked before the deadline, so a condition met on the last pass still
            // succeeds.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
