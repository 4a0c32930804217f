/*
 * Plays a live camera stream through LibVLC on a zoomable surface and adds snapshots, recording,
 * quality switching and push-to-talk voice around it. Start-up runs in a fixed order: getValue
 * reads the intent, initHandler builds the main-thread handlers, initFull starts the tilt sensors
 * and initComponents wires the views. onStart then picks a stream address (local if a TCP probe
 * succeeds, otherwise relay, otherwise direct) and starts playback. Player events come back
 * through VideoEventHandler and drive buffering text, fallback to the next address, reloads after
 * a quality change and database rows for finished recordings. Timers, sensors and worker threads
 * post numbered messages to handler instead of changing views themselves, and the usual way out is
 * stop(), which tears down the player, logs data usage and finishes.
 */
package com.ralviria.tykj.ui.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.recorder.api.LiveSession;
import com.baidu.recorder.api.SessionStateListener;
import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.audio.WaveHeader;
import com.ralviria.tykj.CustomProgress;
import com.ralviria.tykj.R;
import com.ralviria.tykj.common.Path;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.freamwork.view.MatrixSurfaceView;
import com.ralviria.tykj.freamwork.view.MatrixSurfaceView.PersonalActionUpListener;
import com.ralviria.tykj.freamwork.view.MatrixSurfaceView.ZoomListener;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.adapter.VoiceAdapter;
import com.ralviria.tykj.ui.camerashare.CameraVideoShareActivity;
import com.ralviria.tykj.util.AnimationUtil;
import com.ralviria.tykj.util.Base64Utils;
import com.ralviria.tykj.util.CheckStorageUtil;
import com.ralviria.tykj.util.DensityUtils;
import com.ralviria.tykj.util.IpaddressUtil;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.ScreenUtils;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.util.WsUtil;
import com.jsict.ubap.UbapAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

public class ActivityPlayRealtime extends BasicActivity implements SurfaceHolder.Callback, OnClickListener, IVideoPlayer {
    private static final String TAG = ActivityPlayRealtime.class.getCanonicalName();

    private LibVLC mLibVLC;
    /**
     * Scratch socket used only to test whether the local stream's host and port accept a TCP
     * connection; connectAgain, replay and the quality-reload branch of the stopped event each
     * replace it with a new Socket before probing.
     */
    private Socket socket;
    private int socketCount;
    private String mVideoTitle;
    private String filePath;// 截图或录像文件路径
    private String recordWithPhotofilePath = "";// 停止录像时截取的关键帧图片路径
    /**
     * Set when StartRecording succeeds and cleared once the recording-file event (276) has written
     * its database row, so each recording is stored at most once and a failed start stores
     * nothing.
     */
    private boolean insertRecordFlag = false;

    private SurfaceHolder mSurfaceHolder;
    private MatrixSurfaceView playSurfaceView;
    private static final int bitsPerSample = 16;
    private static final int numChannels = 1;// 设置音频通道数
    /**
     * Shared by the microphone recorder, the clip player and the WAV header in copyWaveFile, so
     * changing it changes all three; at 8000 Hz, 16-bit mono, raw PCM is 16000 bytes per second
     * and the μ-law file is 8000 bytes per second.
     */
    private static int sampleRate = 8000;// 设置采样频率
    private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Filled by createAudioTrack with the platform's minimum buffer size; PCMAudioTrack sizes both
     * its read buffer and its decoded sample array from it, so createAudioTrack must run before
     * those arrays are allocated, as init does.
     */
    private int playBufSize = 0;
    /**
     * Filled by createAudioRecord; writeAudioDataToFile reads this many PCM bytes per pass, and
     * copyWaveFile and uploadFile also use it, so they depend on a recording having been created
     * first.
     */
    private int recBufSize = 0;
    private AudioRecord audioRecord = null;
    private AudioTrack audioTrack = null;
    private Thread recordingThread = null;
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

    /**
     * Player for a saved clip from the voice list; a tap frees the previous one before building
     * the next, so the previous thread sees m_keep_running go false before the new init sets it
     * true again.
     */
    PCMAudioTrack m_player = null;
    private ListView voiceListView;
    private RelativeLayout fullscreenControlRl1;
    private RelativeLayout img_voice_rl, img_voice_fullscreen_rl;
    private ImageView img_voice, img_voice_fullscreen, img_talk;
    private ProgressBar progress_voice, progress_voice_fullscreen;
    private TextView txt_voice, txt_voice_fullscreen;

    private RelativeLayout controlRl, controlRl3, hand_move_rl, videoRl;
    private LinearLayout controlRl4, control_rl6, control_rl5, layout_cloud, layout_cloud_user, layout_photo,
            layout_record;
    private RelativeLayout fullscreenControlRl2;
    private RelativeLayout imageLayout;
    private RelativeLayout overlayH;
    private RelativeLayout overlayV;
    private ProgressBar videoProgressBar;

    private ImageButton btnBck, btnPhoto, btnRecord, btnPhotoFullscreen,
            btn_record_new, btn_share_new, btn_photo_new,
            btn_photo_user, btn_record_user, btn_share,
            btnRecordFullscreen, btnQualityFullscreen, btnBackFullscreen,
            btnQuality2, btnKeyBoard, btnTalk, btn_close_talk,
            btn_cloud_user, speakFullscreen, btnSpeak, cloud_img, sp_play,
            noShowBtn1, noShowBtn2;
    private Button btnSpeaking, btn_replay;
    private ImageView btnEnterImageButton, btnVolume, imageProserve,
            imageProserveFullscreen, videoProserveFullscreen,
            volumeFullscreen, nomalScreBtn, btnSpeedUp, closeSpeed;
    private LinearLayout qualityLinearlayoutFullscreen, recordTimerRl6;
    private TextView textProserve, textQualityShowFullscreen, speedTv,
            speedTvFullscreen, tvZoom, textRecordTimer, bigTitleTv,
            text_record, text_record_new, text_record_user;
    private TextView text_quality_show;
    private MediaPlayer mediaPlayerVolume = null;

    /**
     * Candidate stream addresses from the intent; getRtspUrlByQuality overwrites all three with
     * the addresses for the chosen quality before the player is restarted.
     */
    private String localPlayUrl, relayPlayUrl, directPlayUrl;

    /**
     * Main-thread handler built in initHandler; timers, sensor listeners and worker threads post
     * numbered messages to it so every view change happens on the UI thread. It is null until
     * initHandler runs, so anything that keeps a reference to it must be created afterwards.
     */
    Handler handler;
    private Handler voiceHandler;
    String did;
    private LinearLayout rl_progress, highQualityFullscreen,
            lowQualityFullscreen, selectQualityFullscreen, voiceListLy;
    private LinearLayout low_quality;
    private LinearLayout high_quality;
    private LinearLayout select_quality;
    private TextView txt_progress;
    /**
     * Elapsed recording time shown by the record clock; getTimer advances it by one second per
     * call and message 0x12 sets all three back to zero when recording stops.
     */
    private int hour = 0, minute = 0, second = 0;
    AlertDialog.Builder builder;
    private String devType, directionalFlowFlag, userType, cloudsControlFlag, ptzFlag, voicePlayFlag;
    private List<Map<String, String>> voicelist;
    String account, loginSession, channelNo, voiceBaseUrl, stunIp, subStunIp,
            fullVoicePushBaseUrl, fullVoicePlayBaseUrl, ipAddress;
    private RelativeLayout bigTitleRl;
    private boolean updateTimeThreadFlag = false;
    private Thread updateTimeThread = null;
    /**
     * Playback time limit from the intent: 0 means no limit; otherwise the progress bar gets
     * limitTime * 600 ticks of 100 ms, so the value is in minutes.
     */
    private int limitTime;
    /**
     * timer drives the record clock, timer1 the auto-hide of the fullscreen bars and timer2 the
     * auto-hide of the pan-tilt pad; each is cancelled and replaced by a new Timer rather than
     * reused, since a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer, timer1, timer2;
    private TimerTask timerTask, timerTask1, timerTask2;
    /**
     * isTimerLive is true while timer1 has a hide pending; isRecording blocks quality switching
     * and turns exits into a prompt; isVoiceRecording keeps the microphone loop running;
     * isHighQulity tracks the selected stream so tapping the current quality does nothing;
     * isPlaying is cleared at end of stream and gates the first-frame work.
     */
    private boolean isTimerLive, isRecording = false, isVoiceRecording = false, isHighQulity = true,
            isPlaying = true;
    /**
     * Parsed from the intent; a missing or non-numeric value falls back to 3478 in getValue.
     */
    private Integer stunPort, subStunPort;
    private String mStreamingUrl;
    private String mStreamingUrl_talk;
    private Terminal terminal;

    /**
     * Message codes for a single and a double tap on the video, handled as cases 11 and 22 of
     * handler.
     */
    public static final int oneCount = 11;
    public static final int doubleCount = 22;
    public int clickCount = 0;
    public long lastClickTime = -1;
    public long secondClickTime = -1;
    double mean;
    int fatherView_H, fatherView_W;
    private long voiceStartTime;
    private long voiceEndTime;
    String focusFlag;
    /**
     * OrientationSensorListener turns tilt into rotation requests; OrientationSensorListener2 only
     * records the tilt and re-registers the first listener after a manual rotation.
     */
    private OrientationSensorListener listener;
    private OrientationSensorListener2 listener1;
    private SharedPreferences sharedPrefs;
    private Sensor sensor, sensor1;
    private SensorManager sm, sm1;
    /**
     * Last tilt class seen by OrientationSensorListener2: true for a portrait-like angle, false
     * for landscape. The first listener posts rotations only while this disagrees with the
     * displayed mode, and the second re-registers it once tilt and mode agree again.
     */
    private boolean sensor_flag = true;
    /**
     * isSpeak is true while a talk button is held and stops message 3030 from hiding the
     * fullscreen bars; isSendingSpeak is true while a clip uploads on a worker thread, and new
     * presses then only show a wait toast.
     */
    private boolean isSpeak = false, isSendingSpeak = false;
    /**
     * Handler message codes: 8089 shows the speed-up animation and 2326 refreshes the voice-level
     * image from mean; the handler's switch uses the same numbers as literals.
     */
    private final int SPEED_SUCCESS = 8089;
    private final int VOICE_IMAGE_CHANGE = 2326;
    private Dialog talkDialog;
    private GestureDetector detector;
    private float oldDistance;
    private long exitTime;
    long lastFlingTime = 0;

    /**
     * State for the RTMP talk session used by showTalkDialog, openTalk and the streaming-error
     * callbacks; mUIEventHandler is the target for the UI_EVENT_* and TALK_* codes below.
     */
    private LiveSession mLiveSession = null;
    private boolean isSessionReady = false;
    private boolean isSessionStarted = false;
    private boolean isConnecting = false;
    private boolean needRestartAfterStopped = false;
    private boolean isMute = false;
    private Handler mUIEventHandler = null;
    private AnimationDrawable adAnimationDrawable;
    private SurfaceView mCameraView = null;
    private Button mFlashStateButton = null;
    private Button mCameraStateButton = null;
    private SessionStateListener mStateListener = null;
    private GestureDetectorCompat mDetector = null;
    private SurfaceHolder mHolder = null;
    private int mCurrentCamera = -1;
    private boolean isFlashOn = false;
    private Integer mVolume = 0;
    private int mVideoWidth_push = 1280;
    private int mVideoHeight_push = 720;
    private int mFrameRate = 15;
    private int mBitrate = 2048 * 1000;
    private int preset = 0;
    private CustomProgress mCustomProgress;
    private CustomProgress mProgressDialog;

    private String result_error;
    private Boolean result_isDone;
    private String result_num;

    /**
     * Codes for mUIEventHandler: onStreamingError sends UI_EVENT_SHOW_TOAST_MESSAGE with the text
     * in obj plus UI_EVENT_RESTART_STREAMING to retry, and playVoice sends the TALK_CONNECT_*
     * codes for live-talk requests.
     */
    private final static int UI_EVENT_RECORDER_CONNECTING = 0x00;
    private final static int UI_EVENT_RECORDER_STARTED = 0x01;
    private final static int UI_EVENT_RECORDER_STOPPED = 0x02;
    private final static int UI_EVENT_SESSION_PREPARED = 0x03;
    private final static int UI_EVENT_HIDE_FOCUS_ICON = 0x04;
    private final static int UI_EVENT_RESTART_STREAMING = 0x05;
    private final static int UI_EVENT_RECONNECT_SERVER = 0x06;
    private final static int UI_EVENT_STOP_STREAMING = 0x07;
    private final static int UI_EVENT_SHOW_TOAST_MESSAGE = 0x08;
    private final static int UI_EVENT_RESIZE_CAMERA_PREVIEW = 0x09;
    private final static int TEST_EVENT_SHOW_UPLOAD_BANDWIDTH = 0x0a;
    private final static int TALK_CONNECT_SUCCESS = 0x0b;
    private final static int TALK_CONNECT_ERROR = 0x0c;

    /**
     * Same value as the handler's 0x15ae case, the once-a-second record-clock tick.
     */
    private static final int PHOTO_WITH_DATA = 0x15ae;

    private WebView speedWebView;
    private RelativeLayout speedyUpRl;

    /**
     * Incremented by onStart and replay; onStart builds the player only while it is 0, so coming
     * back to the screen after onPause does not open the stream a second time.
     */
    private int playCount;
    /**
     * endTimes counts end-of-stream events; playTimes counts video-output events while isPlaying
     * is set.
     */
    private int endTimes = 0;
    private int playTimes = 0;
    /**
     * sdf has no spaces or colons and is used inside file names; sdf2 is the timestamp format
     * written to database rows and voice entries.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf3 = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
    private String publicIpAddress;
    private Integer publicPort;
    /**
     * Video size reported by setSurfaceSize; all four stay null until the player reports a
     * non-zero size, and the snapshot calls pass the first two in.
     */
    private Integer mVideoHeight;
    private Integer mVideoWidth;
    private Integer mVideoVisibleHeight;
    private Integer mVideoVisibleWidth;
    private Boolean isFullScreen = false;

    /**
     * Loop flag for PCMAudioTrack.run, held by the activity rather than the thread, so any
     * player's init sets it true and any player's free sets it false.
     */
    private boolean m_keep_running;

    /**
     * isBuffering follows event 259: true while the reported buffer is between 0 and 75 percent,
     * false from 75 up.
     */
    private boolean isBuffering = false;
    private Integer playUrlType = 0;// 0为direct,1为relay,2为local
    /**
     * Last buffering percentage from event 259; message 130 shows it in the progress text, e.g.
     * 42.5 is shown followed by a percent sign.
     */
    private float buffering = 0;
    /**
     * Set after new addresses are fetched for a quality change; the next stopped event (262) sees
     * it, clears it and reloads from the new addresses, so an ordinary stop does not reload.
     */
    private boolean changeQuality = false;
    MyBroadcastReceiver myBroadcastReceiver;
    AlertDialog alertDialog = null;
    private boolean showDialog = false;
    /**
     * Creation time of the activity; stop() puts endTime - startTime into its data-usage script as
     * the viewing duration.
     */
    private long startTime = 0;
    AlertDialog alert;

    /**
     * 统计流量
     **/
    private long mb = 1024 * 1024;// 1MB
    /**
     * Two-decimal format for flow figures, e.g. 1.5 * mb bytes formats as 1.50 with an MB suffix.
     */
    DecimalFormat df = new DecimalFormat("##0.00");
    /**
     * 实时网速
     **/
    private long speed = 0;
    /**
     * Device-wide byte counters sampled when the activity object is built; totalDataflow is
     * measured from initDataflow and the per-second speed from lastDataflow, so traffic from other
     * apps on the device is included.
     */
    private long initDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    private long lastDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    private double totalDataflow = 0;

    /**
     * 录像时间
     **/
    private long recordStartTime = 0;
    /**
     * recordEndTime - recordStartTime is the duration stored when the recording-file event
     * arrives, e.g. 65000 ms for a recording of one minute and five seconds.
     */
    private long recordEndTime = 0;

    /**
     * 限时播放的进度条计时线程
     */
    boolean progressFlag = true;
    /**
     * Posts message 145 every 100 ms while progressFlag is set; each message advances
     * videoProgressBar by one tick, and when the bar is full the handler clears the flag,
     * interrupts this thread and calls stop(). The first-frame handler starts it only when it is
     * not already alive.
     */
    Thread videoProgress = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (progressFlag) {
                    Thread.sleep(100);
                    handler.sendEmptyMessage(145);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Counts weak-connection errors in onStreamingError; on the fifth it is reset to 0 and a
     * stream restart is requested.
     */
    int mWeakConnectionHintCount = 0;

    /**
     * mHandler only resizes the surface (message 118) and mEventHandler receives LibVLC events;
     * both hold the activity weakly and drop messages once it has been collected.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);
    private final VideoEventHandler mEventHandler = new VideoEventHandler(this);

    /** 重力感应 **/
    private void initFull() {
        // Registers two accelerometer listeners at UI rate on the same sensor type. The first
        // keeps the handler it is given and posts message 888 with an angle, so initHandler must
        // run before this, as onCreate arranges; the second only updates sensor_flag and
        // re-registers the first.
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

        sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener1 = new OrientationSensorListener2();
        sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Builds the screen in a fixed order: restore the mute state, read the intent, create the
     * handlers, start the sensors, then look up views. getValue must come before initComponents,
     * which reads userType, devType and voicePlayFlag from it. The player itself is created in
     * onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_realtime);
        // Saves the current music volume in mVolume before possibly muting, so unmuting later
        // restores that level; the stored choice is "1" for sound on and "0" for muted, written by
        // onDestroy.
        getVolume();
        if (LocalStorageUtil.getItem(this, "volume").equals("1")) {
            setVolume(mVolume);
            isMute = false;
        } else {
            setVolume(0);
            isMute = true;
        }
        /**
         * 获取intent传输值
         */
        getValue();
        initHandler();
        /** 重力感应 **/
        initFull();
        initComponents();// 定义变量
        startTime = new Date().getTime();

        // Confirmation shown when leaving while a recording runs; confirming leaves through
        // stop(), cancelling keeps playing.
        builder = new AlertDialog.Builder(this);
        builder.setMessage("正在录像中，是否继续退出?").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        /* 退出界面 */
                        stop();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alert = builder.create();
        /**
         * 检测网络
         */
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 获取手机的连接服务管理器，这里是连接管理器类
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                    // 弹出警告框
                    if (isRecording) {
                        alert.show();
                    } else {
                        if (btn_replay.getVisibility() == View.INVISIBLE) {
                            btn_replay.setVisibility(View.VISIBLE);
                        }
                    }
                    mLibVLC.Stop();
                    Toast.makeText(context, "手机网络连接异常,请检查手机网络", Toast.LENGTH_SHORT).show();
                }
            }
        };
        /** 注册上面的广播接收者 **/
        registerReceiver();
        // 注册关闭页面的广播
        registerBroadcast();
        // The pixel format is set on the holder before the surface exists; surfaceChanged logs the
        // format actually granted.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);// 设置播放格式
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info); // 获取像素信息

        // Handles starting in landscape, which onConfigurationChanged does not see; the steps
        // match its fullscreen branch, including starting the auto-hide countdown for the bars.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            UbapAgent.enterPage("P08");
            isFullScreen = true;
            // 全屏
            nomalScreBtn.setImageResource(R.drawable.quanpin1);
            controlRl3.setVisibility(View.GONE);
            bigTitleRl.setVisibility(View.GONE);
            select_quality.setVisibility(View.GONE);
            fullscreenControlRl1.setVisibility(View.VISIBLE);
            fullscreenControlRl2.setVisibility(View.VISIBLE);
            /**
             * 定时关闭全屏控制栏
             */
            closeFullscreenControlRl1();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
            params1.topMargin = 0 + 0;
            params1.bottomMargin = 0 + 0;
            params1.leftMargin = 0 + 0;
            params1.rightMargin = 0 + 0;
            // The video box takes the whole display with no margins, and the zoomable view is told
            // the screen size as its bounds.
            params1.height = dm.heightPixels;
            params1.width = dm.widthPixels;

            videoRl.setLayoutParams(params1);
            playSurfaceView.setFatherSize(ScreenUtils.getScreenWidth(getApplicationContext()),
                    ScreenUtils.getScreenHeight(getApplicationContext()));
            playSurfaceView.setPersonalActionUpListener(new PersonalActionUpListener() {

                @Override
                public void personalCallBack(View v) {
                    clickCount++;
                    if (clickCount == 2) {
                        handler.sendEmptyMessage(doubleCount);
                    } else if (clickCount == 1) {
                        handler.sendEmptyMessage(oneCount);
                    }
                    clickCount = 0;
                }
            });
            sharedPrefs = this.getSharedPreferences("189tykj", Context.MODE_PRIVATE);
            if (talkDialog != null) {
                talkDialog.dismiss();
            }
        }

        try {
            // Shutter sound played after a successful snapshot; if creation throws it stays null,
            // and the photo listener's own try/catch absorbs the missing player.
            mediaPlayerVolume = MediaPlayer.create(this, R.raw.photo);
        } catch (Exception e) {
            mediaPlayerVolume = null;
        }

    }

    /*
     * 注册广播接收者
     */
    private void registerBroadcast() {
        // Lets another screen close this one by broadcasting the action below; unregisterReceiver
        // removes it together with the network receiver in onDestroy.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralviria.closeShare");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Closes the screen on the share-close action; finish() here does not pass through stop(), so
     * the player is destroyed in onDestroy and no data-usage row is written.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ralviria.closeShare")) {
                finish();
            }
        }
    }

    /**
     * Back takes the per-device thumbnail while the stream is still attached, then either shows
     * the recording prompt or leaves through stop().
     */
    @Override
    public void onBackPressed() {

        /**
         * 截图功能
         */
        printScreen();

        if (isRecording) {
            alert.show();
        } else {
            stop();
        }
    }

    /**
     * onStart runs on every return to the foreground; the playCount guard builds the LibVLC
     * instance, registers the event handler and opens the stream only the first time. If the
     * instance cannot be created the method returns with no stream and no progress text.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (playCount == 0) {
            playCount++;

            try {
                mLibVLC = Util.getLibVlcInstance();
                mLibVLC.setIomx(false);
            } catch (LibVlcException e) {
                Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
                e.printStackTrace();
                return;
            }
            EventHandler em = EventHandler.getInstance();
            // Registered before playback starts so the first buffering and video-output events
            // reach this activity.
            em.addHandler(mEventHandler);
            connectAgain();
            showProgressDialog("正在连接");
        }
    }

    private void connectAgain() {
        socket = new Socket();
        // 使用localplayurl
        LibVLC mLibVLC = this.mLibVLC;
        try {
            if (mLibVLC != null) {
                int IPstatus = -1;
                // 能从localplayurl拿到值
                if (localPlayUrl != null && !localPlayUrl.trim().equals("") && !localPlayUrl.contains("0.0.0.0")) {
                    String[] localIP_Port = (localPlayUrl.substring(7, localPlayUrl.lastIndexOf("/"))).split(":");
                    try {
                        IpaddressUtil.connect(socket, localIP_Port[0], Integer.valueOf(localIP_Port[1]), 1000);
                        IPstatus = 0;
                    } catch (Exception e) {
                        IPstatus = -1;
                        e.printStackTrace();
                    }
                }
                // 1.可达，用localplayurl播放
                if (IPstatus == 0) {
                    try {
                        // The probe socket only tests reachability, so it is closed before the
                        // player opens its own connection.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "使用localPlayUrl播放视频");
                    String pathUri = LibVLC.nativeToURI(localPlayUrl);
                    mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    playUrlType = 2;
                } else {
                    // 2.不可达
                    String pathUri;
                    if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                        Log.d(TAG, "使用relayPlayUrl播放视频");
                        pathUri = LibVLC.nativeToURI(relayPlayUrl);
                        // For the relay address, directionalFlowFlag "0" makes the last readMedia
                        // argument false; in this method local and direct always pass true.
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 1;
                    } else if (directPlayUrl != null && !directPlayUrl.trim().equals("")
                            && !directPlayUrl.contains("0.0.0.0")) {
                        Log.d(TAG, "使用directPlayUrl播放视频");
                        pathUri = LibVLC.nativeToURI(directPlayUrl);
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        playUrlType = 0;
                    }
                }
                // Keeps the screen on while playing; onPause and message 83 turn this off again.
                if (mLibVLC != null) {
                    mLibVLC.play();
                    playSurfaceView.setKeepScreenOn(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pauses rather than stops so the same stream can resume, and shows sp_play, whose tap runs
     * replay() on a worker thread; onResume does not restart playback by itself.
     */
    @Override
    protected void onPause() {
        // 暂停播放
        super.onPause();
        if (mLibVLC != null) {
            try {
                mLibVLC.pause();
                playSurfaceView.setKeepScreenOn(false);
                sp_play.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps one snapshot per device as its thumbnail: flag says whether a row already exists; if
     * so, the old image found through that row is deleted from the snapshot folder. The row is
     * inserted or updated only when takeSnapShot returns true, and an exception from the snapshot
     * call returns before any file or row is touched.
     */
    private void printScreen() {

        boolean flag = DbUtil.queryPrintScreenByDeviceId(did);
        if (isFullScreen != null && isFullScreen) {// 全屏
            UbapAgent.triggerEvent("E0808");
        } else {// 竖屏
            UbapAgent.triggerEvent("E0708");
        }

        File dir = new File(Path.PRINTSCREEN_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // File name is the device id, a fixed label and the sdf timestamp, ending in .png, inside
        // PRINTSCREEN_PATH.
        String filePathPrint = dir.getAbsolutePath() + "/" + did + "照片-" + sdf.format(new Date()) + ".png";

        boolean isTure;
        try {
            isTure = mLibVLC.takeSnapShot(filePathPrint, mVideoWidth, mVideoHeight);
        } catch (Exception e) {
            return;
        }
        if (flag) {
            String pathString = DbUtil.queryFilePathByDeviceId(did);
            if (pathString != null) {
                Log.d("DEBUG", "a");
                /**
                 * 如果有图片，删除原有图片
                 */
                delFile(pathString);
            }
        }
        if (isTure) {
            String printScreenTime = sdf2.format(new Date());
            if (!(flag)) {
                /* 插入数据库 */
                DbUtil.insertPrintScreen(did, "0", filePathPrint, printScreenTime);
            } else {
                /* 更新 */
                DbUtil.updatePrintScreenByDeviced(did, filePathPrint, printScreenTime);
            }
            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(filePathPrint));
            intent.setData(uri);
            sendBroadcast(intent);
        }

    }

    /**
     * 删除截图目录中的指定文件
     *
     * @param filePath
     */
    private void delFile(String filePath) {
        // Deletes only the entry in the snapshot folder whose absolute path equals filePath; a
        // path in any other folder is left alone.
        File dir = new File(Path.PRINTSCREEN_PATH);
        if (dir != null) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsolutePath().equals(filePath)) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Chooses the layout from isFullScreen, which the fullscreen button and the sensor handler set
     * before requesting the orientation, rather than from newConfig. Small mode gives the video a
     * 250 dp tall box at screen width and tells the zoom view those bounds; fullscreen removes the
     * margins, fills the display and restarts the auto-hide countdown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!this.isFullScreen) {
            UbapAgent.enterPage("P07");
            // 小屏
            nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
            bigTitleRl.setVisibility(View.VISIBLE);
            controlRl3.setVisibility(View.VISIBLE);
            fullscreenControlRl1.setVisibility(View.GONE);
            fullscreenControlRl2.setVisibility(View.GONE);
            // Cancels the pending auto-hide so no hide timer keeps running after leaving
            // fullscreen.
            if (isTimerLive) {
                timer1.cancel();
            }
            selectQualityFullscreen.setVisibility(View.GONE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams params = videoRl.getLayoutParams();
            params.height = DensityUtils.dp2px(getApplicationContext(), 250);
            params.width = dm.widthPixels;
            videoRl.setLayoutParams(params);
            playSurfaceView.setFatherSize(ScreenUtils.getScreenWidth(getApplicationContext()),
                    DensityUtils.dp2px(getApplicationContext(), 250));
        } else {
            UbapAgent.enterPage("P08");
            // 全屏
            nomalScreBtn.setImageResource(R.drawable.quanpin1);
            controlRl3.setVisibility(View.GONE);
            bigTitleRl.setVisibility(View.GONE);
            select_quality.setVisibility(View.GONE);
            fullscreenControlRl1.setVisibility(View.VISIBLE);
            fullscreenControlRl2.setVisibility(View.VISIBLE);
            /**
             * 定时关闭全屏控制栏
             */
            closeFullscreenControlRl1();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
            params1.topMargin = 0 + 0;
            params1.bottomMargin = 0 + 0;
            params1.leftMargin = 0 + 0;
            params1.rightMargin = 0 + 0;
            params1.height = dm.heightPixels;
            params1.width = dm.widthPixels;

            videoRl.setLayoutParams(params1);
            playSurfaceView.setFatherSize(ScreenUtils.getScreenWidth(getApplicationContext()),
                    ScreenUtils.getScreenHeight(getApplicationContext()));
            sharedPrefs = this.getSharedPreferences("189tykj", Context.MODE_PRIVATE);
        }
    }

    /**
     * Persists the mute state read back by the next onCreate, stops the once-a-second speed
     * thread, the sensors and the timers, then destroys the player if mLibVLC is still set and
     * releases the shutter sound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        if (isMute) {
            LocalStorageUtil.setItem(this, "volume", "0");
        } else {
            LocalStorageUtil.setItem(this, "volume", "1");
        }

        updateTimeThreadFlag = false;
        if (updateTimeThread != null) {
            updateTimeThread.interrupt();
        }
        sm1.unregisterListener(listener1);
        sm.unregisterListener(listener);
        if (timer != null) {
            timer.cancel();
        }
        if (timer1 != null) {
            timer1.cancel();
        }
        EventHandler.getInstance().removeHandler(mEventHandler);
        if (mLibVLC != null) {
            try {
                mLibVLC.destroy();
                mLibVLC = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mediaPlayerVolume != null) {
            mediaPlayerVolume.release();
            mediaPlayerVolume = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 注册广播接收者
     */
    private BroadcastReceiver receiver;

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Both receivers are registered in onCreate and removed together here.
     */
    private void unregisterReceiver() {
        unregisterReceiver(receiver);
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Not a dialog: it shows the inline progress row with the given text; hideProgressDialog hides
     * it again together with the play button.
     */
    public void showProgressDialog(String msg) {
        rl_progress.setVisibility(View.VISIBLE);
        txt_progress.setText(msg);
    }

    /**
     * 隐藏ProgressDialog
     */
    private void hideProgressDialog() {
        sp_play.setVisibility(View.INVISIBLE);
        rl_progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the music-stream volume, the stream that mute and unmute act on, and keeps it in
     * mVolume.
     */
    private int getVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return mVolume;
    }

    private void setVolume(int volume) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the system music-stream volume without showing any UI, so muting here silences all
        // media playback on the device until it is unmuted.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * 获取Intent的值
     */
    @SuppressLint("NewApi")
    private void getValue() {
        // The terminal extra supplies the name, id and feature flags, while account, session and
        // service base URLs come from the static Windows fields. Both talk URLs join a base URL, a
        // fixed prefix and the device id, the playback one ending in .sdp.
        Intent getIntent = getIntent();
        terminal = (Terminal) getIntent.getExtras().get("terminal");
        mVideoTitle = terminal.getDevName();
        localPlayUrl = getIntent.getStringExtra("localPlayUrl");
        relayPlayUrl = getIntent.getStringExtra("relayPlayUrl");
        directPlayUrl = getIntent.getStringExtra("derictPlayUrl");
        did = terminal.getDevID();
        cloudsControlFlag = terminal.getCloudsControlFlag();
        voicePlayFlag = terminal.getHx_voicePlayFlag();
        // A missing voice flag is treated as "0", which hides and disables both talk buttons in
        // initComponents.
        if (voicePlayFlag == null) {
            voicePlayFlag = "0";
        }
        account = Windows.account;
        loginSession = Windows.loginSession;
        channelNo = Windows.channelNo + "";
        voiceBaseUrl = Windows.voiceBaseUrl;
        fullVoicePushBaseUrl = Windows.fullVoicePushBaseUrl;
        fullVoicePlayBaseUrl = Windows.fullVoicePlayBaseUrl;
        mStreamingUrl = fullVoicePushBaseUrl + "99899002ABC_" + did;
        mStreamingUrl_talk = fullVoicePlayBaseUrl + "99899002ABC_" + did + ".sdp";
        focusFlag = terminal.getHx_focusFlag();
        String limitTimeStr = getIntent.getStringExtra("limitTime");
        devType = terminal.getDevType() + "";
        ptzFlag = terminal.getPtzFlag() + "";
        directionalFlowFlag = Windows.directionalFlowFlag;
        userType = Windows.userType;
        Log.e("localVersion", "userType=" + userType);
        // An empty limit means no limit (0); otherwise the text must parse as an integer, e.g. "5"
        // gives a 3000-tick bar.
        if (limitTimeStr.isEmpty()) {
            limitTime = 0;
        } else {
            limitTime = Integer.valueOf(limitTimeStr);
            Log.i("TRACE", "========================" + limitTime);
        }
        // A missing or non-numeric STUN port falls back to 3478; the sub port below follows the
        // same rule.
        try {
            stunPort = Integer.valueOf(getIntent.getStringExtra("stunPort"));
        } catch (Exception e) {
            stunPort = 3478;
        }

        subStunIp = getIntent.getStringExtra("subStunIp");
        try {
            subStunPort = Integer.valueOf(getIntent.getStringExtra("subStunPort"));
        } catch (Exception e) {
            subStunPort = 3478;
        }
    }

    /**
     * 初始化控件
     */
    private void initComponents() {
        // Looks up every view and installs the listeners. Several controls exist twice, once in
        // the portrait bar and once in the fullscreen bars, and share one listener object so both
        // behave the same. It also starts the thread that posts the once-a-second speed update.
        rl_progress = (LinearLayout) findViewById(R.id.rl_progress);
        txt_progress = (TextView) findViewById(R.id.txt_progress);

        bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
        bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
        bigTitleTv.setText(mVideoTitle);
        bigTitleTv.setTextSize(20);
        bigTitleTv.setVisibility(View.VISIBLE);
        bigTitleRl.setVisibility(View.VISIBLE);
        btnBck = (ImageButton) findViewById(R.id.btn_bck);
        btnBck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit path as onBackPressed: thumbnail first, then prompt or stop().
                printScreen();
                if (isRecording) {
                    alert.show();
                } else {
                    stop();
                }
            }
        });
        /** 语音对讲的列表及适配器 **/
        voicelist = DbUtil.queryVoice(did);
        voiceListView = (ListView) findViewById(R.id.vioce_list);
        voiceListLy = (LinearLayout) findViewById(R.id.vioce_list_ly);
        voiceListView.setAdapter(new VoiceAdapter(this, voicelist));
        voiceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path to play is read from the row's file-path text view rather than looked
                // up in voicelist.
                TextView filepath_tv = (TextView) view.findViewById(R.id.voice_filepath_tv);
                // free() sleeps 1000 ms on the UI thread so the old player's loop can see
                // m_keep_running false and exit before the new init sets it true again.
                if (m_player != null) {
                    m_player.free();
                    m_player = null;
                }
                m_player = new PCMAudioTrack();
                m_player.init(filepath_tv.getText().toString());
                m_player.start();
            }
        });

        videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);

        sp_play = (ImageButton) findViewById(R.id.sp_play);
        sp_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sp_play.setVisibility(View.INVISIBLE);
                showProgressDialog("正在加载");
                // replay() probes the local address with a connect that can wait 1000 ms, so it
                // runs on a new thread.
                new Thread() {

                    @Override
                    public void run() {
                        replay();
                    }

                }.start();
            }
        });

        btn_replay = (Button) findViewById(R.id.btn_replay);
        btn_replay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_replay.setVisibility(View.INVISIBLE);
                showProgressDialog("正在加载");
                new Thread() {

                    @Override
                    public void run() {
                        replay();
                    }

                }.start();
            }
        });

        recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
        textRecordTimer = (TextView) findViewById(R.id.text_timer);
        btnVolume = (ImageView) findViewById(R.id.volume);
        volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
        if (isMute) {
            // 打开静音
            btnVolume.setBackgroundResource(R.drawable.no_sound);
            volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
        } else {
            // 关闭静音
            volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
            btnVolume.setBackgroundResource(R.drawable.sssp_sound);
        }

        btnVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting first re-reads the current volume into mVolume so unmuting restores the
                // level in use at that moment; both volume icons are switched so portrait and
                // fullscreen stay in step.
                if (!isMute) {
                    if (isFullScreen != null && isFullScreen) {
                        UbapAgent.triggerEvent("E0608");
                    } else {
                        UbapAgent.triggerEvent("E0510");
                    }
                    getVolume();
                    setVolume(0);
                    isMute = true;
                    Toast.makeText(ActivityPlayRealtime.this, "已静音", Toast.LENGTH_SHORT).show();
                    btnVolume.setBackgroundResource(R.drawable.no_sound);
                    volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
                } else {
                    isMute = false;
                    setVolume(mVolume);
                    Toast.makeText(ActivityPlayRealtime.this, "已打开媒体声音", Toast.LENGTH_SHORT).show();
                    volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
                    btnVolume.setBackgroundResource(R.drawable.sssp_sound);
                }

            }
        });

        text_quality_show = (TextView) findViewById(R.id.text_quality_show);
        btnQuality2 = (ImageButton) findViewById(R.id.btn_quality2);
        select_quality = (LinearLayout) findViewById(R.id.select_quality);
        low_quality = (LinearLayout) findViewById(R.id.low_quality);
        high_quality = (LinearLayout) findViewById(R.id.high_quality);

        text_quality_show.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The portrait quality menu opens and closes from either the label or the arrow
                // button.
                if (select_quality.getVisibility() == View.INVISIBLE) {
                    select_quality.setVisibility(View.VISIBLE);
                } else {
                    select_quality.setVisibility(View.INVISIBLE);
                }

            }
        });

        btnQuality2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (select_quality.getVisibility() == View.INVISIBLE) {
                    select_quality.setVisibility(View.VISIBLE);
                } else {
                    select_quality.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Switching is refused while recording. Picking the quality already in use does nothing;
        // otherwise both labels change at once, the progress row shows the switch, and
        // RtspUrlByQuality fetches the stream-2 addresses in the background.
        low_quality.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0508");
                select_quality.setVisibility(View.INVISIBLE);
                if (isRecording) {
                    Toast.makeText(ActivityPlayRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isHighQulity) {
                    isHighQulity = false;
                    text_quality_show.setText("流畅");
                    textQualityShowFullscreen.setText("流畅");
                    showProgressDialog("切换到流畅模式");
                    RtspUrlByQuality(2);
                }
            }
        });

        // Same rules as the smooth option, requesting stream type 1.
        high_quality.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0509");
                select_quality.setVisibility(View.INVISIBLE);
                if (isRecording) {
                    Toast.makeText(ActivityPlayRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isHighQulity) {
                    isHighQulity = true;
                    text_quality_show.setText("高清");
                    textQualityShowFullscreen.setText("高清");
                    showProgressDialog("切换到高清模式");
                    RtspUrlByQuality(1);
                }
            }

        });

        nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
        // Unregisters the tilt listener first so the sensor cannot undo the manual choice;
        // OrientationSensorListener2 re-registers it once the device is tilted to match.
        // isFullScreen is set before the orientation request because onConfigurationChanged reads
        // it to pick the layout.
        OnClickListener fullScreListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UbapAgent.triggerEvent("E0511");

                sm.unregisterListener(listener);
                if (!isFullScreen) {
                    // 显示全屏
                    isFullScreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // 显示小屏
                    isFullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };

        nomalScreBtn.setOnClickListener(fullScreListener);

        speedTv = (TextView) findViewById(R.id.speed_tv);// 网速
        hand_move_rl = (RelativeLayout) findViewById(R.id.hand_move_rl);
        control_rl6 = (LinearLayout) findViewById(R.id.control_rl6);
        layout_cloud_user = (LinearLayout) findViewById(R.id.layout_cloud_user);
        control_rl5 = (LinearLayout) findViewById(R.id.control_rl5);
        controlRl4 = (LinearLayout) findViewById(R.id.control_rl4);
        layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
        layout_record = (LinearLayout) findViewById(R.id.layout_record);
        cloud_img = (ImageButton) findViewById(R.id.cloud_img);
        btn_cloud_user = (ImageButton) findViewById(R.id.btn_cloud_user);
        // userType "1" shows one of three bars: control_rl5 when pan-tilt is allowed
        // (cloudsControlFlag Y on a device whose type is neither 9 nor 2, or ptzFlag 1 on type 9),
        // control_rl4 for other devices of neither type, and control_rl6 without the pan-tilt
        // button otherwise. Any other user type always gets control_rl6, with the pan-tilt button
        // shown by the same rule except that type 2 is not excluded.
        if (userType.equals("1")) {
            control_rl6.setVisibility(View.INVISIBLE);
            if ((!devType.equals("9") && !devType.equals("2")
                    && cloudsControlFlag.toUpperCase().equals("Y")) || (devType.equals("9") && ptzFlag.equals("1"))) {
                controlRl4.setVisibility(View.INVISIBLE);
                control_rl5.setVisibility(View.VISIBLE);
            } else if (!devType.equals("9") && !devType.equals("2")) {
                control_rl5.setVisibility(View.INVISIBLE);
                controlRl4.setVisibility(View.VISIBLE);
            } else {
                control_rl6.setVisibility(View.VISIBLE);
                control_rl5.setVisibility(View.INVISIBLE);
                controlRl4.setVisibility(View.INVISIBLE);
                layout_cloud_user.setVisibility(View.INVISIBLE);
            }
        } else {
            control_rl6.setVisibility(View.VISIBLE);
            control_rl5.setVisibility(View.INVISIBLE);
            controlRl4.setVisibility(View.INVISIBLE);
            if ((!devType.equals("9") && cloudsControlFlag.toUpperCase().equals("Y"))
                    || (devType.equals("9") && ptzFlag.equals("1"))) {
                layout_cloud_user.setVisibility(View.VISIBLE);
            } else {
                layout_cloud_user.setVisibility(View.INVISIBLE);
            }

        }

        // Shows the pan-tilt pad and schedules message 8585 after 5 s, which cancels timer2 and
        // hides the pad; a second tap before then hides it and cancels the timer at once.
        cloud_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hand_move_rl.getVisibility() == View.INVISIBLE) {
                    hand_move_rl.setVisibility(View.VISIBLE);
                    timerTask2 = new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(8585);
                        }
                    };
                    timer2 = new Timer();
                    timer2.schedule(timerTask2, 5000, 5000);
                } else {
                    hand_move_rl.setVisibility(View.INVISIBLE);
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    if (timerTask2 != null) {
                        timerTask2 = null;
                    }
                }

            }
        });

        // Same toggle for the other user layout; both buttons share timer2 and timerTask2.
        btn_cloud_user.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hand_move_rl.getVisibility() == View.INVISIBLE) {
                    hand_move_rl.setVisibility(View.VISIBLE);
                    timerTask2 = new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(8585);
                        }
                    };
                    timer2 = new Timer();
                    timer2.schedule(timerTask2, 5000, 5000);
                } else {
                    hand_move_rl.setVisibility(View.INVISIBLE);
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    if (timerTask2 != null) {
                        timerTask2 = null;
                    }
                }
            }
        });

        // Posts 0x51 once a second for as long as updateTimeThreadFlag stays true; onDestroy
        // clears the flag and interrupts the sleep so the loop ends.
        updateTimeThreadFlag = true;
        updateTimeThread = new Thread() {
            @Override
            public void run() {
                while (updateTimeThreadFlag) {
                    handler.sendEmptyMessage(0x51);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }
        };
        updateTimeThread.start();

        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        imageProserve = (ImageView) findViewById(R.id.imageProserve);
        textProserve = (TextView) findViewById(R.id.textProserve);
        btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);

        // Sets the shared Windows flags and closes the screen with finish(), which does not pass
        // through stop().
        btnEnterImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0502");
                Windows.hasNewImageOrRecord = false;
                Windows.changeFragment = 1;
                finish();
            }
        });

        speedWebView = (WebView) findViewById(R.id.speedWebView);
        speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
        btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
        closeSpeed = (ImageView) findViewById(R.id.close_speed);
        speedyUpRl.setVisibility(View.INVISIBLE);
        closeSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedyUpRl.setVisibility(View.INVISIBLE);
            }
        });

        fullscreenControlRl1 = (RelativeLayout) findViewById(R.id.control_rl1_fullscreen);
        speakFullscreen = (ImageButton) findViewById(R.id.speak_fullscreen);
        btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);
        btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);
        imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
        videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);

        imageProserveFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0602");
                Windows.hasNewImageOrRecord = false;
                Windows.changeFragment = 1;
                finish();
            }
        });

        videoProserveFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0604");
                Windows.hasNewImageOrRecord = false;
                Windows.changeFragment = 1;
                finish();
            }
        });

        fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
        btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
        qualityLinearlayoutFullscreen = (LinearLayout) findViewById(R.id.quality_linearlayout_fullscreen);
        textQualityShowFullscreen = (TextView) findViewById(R.id.text_quality_show_fullscreen);
        btnQualityFullscreen = (ImageButton) findViewById(R.id.btn_quality_fullscreen);
        speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);
        selectQualityFullscreen = (LinearLayout) findViewById(R.id.select_quality_fullscreen);
        lowQualityFullscreen = (LinearLayout) findViewById(R.id.low_quality_fullscreen);
        highQualityFullscreen = (LinearLayout) findViewById(R.id.high_quality_fullscreen);

        // The fullscreen back button reuses the orientation toggle, so in fullscreen it returns to
        // portrait instead of leaving.
        btnBackFullscreen.setOnClickListener(fullScreListener);

        volumeFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0805");
                } else {
                    UbapAgent.triggerEvent("E0705");
                }

                if (!isMute) {
                    getVolume();
                    setVolume(0);
                    Toast.makeText(ActivityPlayRealtime.this, "已静音", Toast.LENGTH_SHORT).show();
                    isMute = true;
                    btnVolume.setBackgroundResource(R.drawable.no_sound);
                    volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
                } else {
                    isMute = false;
                    setVolume(mVolume);
                    Toast.makeText(ActivityPlayRealtime.this, "已打开媒体声音", Toast.LENGTH_SHORT).show();
                    volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
                    btnVolume.setBackgroundResource(R.drawable.sssp_sound);
                }

            }
        });

        // The fullscreen quality menu follows the same toggle and switching rules as the portrait
        // one, with its own menu view.
        textQualityShowFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectQualityFullscreen.getVisibility() == View.INVISIBLE) {
                    selectQualityFullscreen.setVisibility(View.VISIBLE);
                } else {
                    selectQualityFullscreen.setVisibility(View.INVISIBLE);
                }

            }
        });

        qualityLinearlayoutFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectQualityFullscreen.getVisibility() == View.INVISIBLE) {
                    selectQualityFullscreen.setVisibility(View.VISIBLE);
                } else {
                    selectQualityFullscreen.setVisibility(View.INVISIBLE);
                }
            }
        });

        lowQualityFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0606");
                selectQualityFullscreen.setVisibility(View.INVISIBLE);
                if (isRecording) {
                    Toast.makeText(ActivityPlayRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isHighQulity) {
                    isHighQulity = false;
                    text_quality_show.setText("流畅");
                    textQualityShowFullscreen.setText("流畅");
                    showProgressDialog("切换到流畅模式");
                    RtspUrlByQuality(2);
                }
            }
        });

        highQualityFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0607");
                selectQualityFullscreen.setVisibility(View.INVISIBLE);
                if (isRecording) {
                    Toast.makeText(ActivityPlayRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isHighQulity) {
                    isHighQulity = true;
                    text_quality_show.setText("高清");
                    textQualityShowFullscreen.setText("高清");
                    showProgressDialog("切换到高清模式");
                    RtspUrlByQuality(1);
                }
            }

        });
        btn_photo_new = (ImageButton) findViewById(R.id.btn_photo_new);
        btn_record_new = (ImageButton) findViewById(R.id.btn_record_new);
        btn_share_new = (ImageButton) findViewById(R.id.btn_share_new);
        btn_share = (ImageButton) findViewById(R.id.btn_share);
        btn_photo_user = (ImageButton) findViewById(R.id.btn_photo_user);
        btn_record_user = (ImageButton) findViewById(R.id.btn_record_user);
        // Opens the sharing screen for this device with the account, session and device id,
        // sliding in from the left.
        OnClickListener shareListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPlayRealtime.this, CameraVideoShareActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("loginSession", loginSession);
                intent.putExtra("deviceId", did);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        };

        btn_share.setOnClickListener(shareListener);
        btn_share_new.setOnClickListener(shareListener);
        btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
        // Saves a snapshot under IMG_PATH named by title and sdf time, plays the shutter sound,
        // stores a database row, shows the thumbnail and hides it after 3 s through message 0x64.
        // A false return shows a capture-failed toast, and any exception from the snapshot shows
        // the wait-until-playing toast instead.
        OnClickListener photoListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0501");
                } else {
                    UbapAgent.triggerEvent("E0601");
                }

                File dir = new File(Path.IMG_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = mVideoTitle + "-" + sdf.format(new Date()) + ".png";
                filePath = dir.getAbsolutePath() + "/" + filename;
                try {
                    if (mLibVLC.takeSnapShot(filePath, mVideoWidth, mVideoHeight)) {
                        try {
                            mediaPlayerVolume.start();
                        } catch (Exception e) {
                            mediaPlayerVolume = null;
                        }
                        /* 更新数据库，将截图的路径添加进去 0 图片 1录像 */
                        DbUtil.insertRecord(did, 0, filename, filePath, mVideoTitle, "");
                        refreshPhotoInListView(filePath, new File(filePath));
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(0x64);
                            }

                        }.start();
                    } else {
                        Toast.makeText(getApplicationContext(), "视频抓拍失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "待视频播放正常播放时再拍照", Toast.LENGTH_LONG).show();
                }
            }
        };

        btnPhoto.setOnClickListener(photoListener);
        btnPhotoFullscreen.setOnClickListener(photoListener);
        btn_photo_new.setOnClickListener(photoListener);
        btn_photo_user.setOnClickListener(photoListener);

        controlRl = (RelativeLayout) findViewById(R.id.control_rl);
        controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
        btnRecord = (ImageButton) findViewById(R.id.btn_record);
        text_record = (TextView) findViewById(R.id.text_record);
        text_record_new = (TextView) findViewById(R.id.text_record_new);
        text_record_user = (TextView) findViewById(R.id.text_record_user);
        OnClickListener recordListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0603");
                } else {
                    UbapAgent.triggerEvent("E0504");
                }

                // Stopping: records recordEndTime for the duration, resets all four record buttons
                // and labels, shows the key-frame thumbnail and sends 0x12 to stop and clear the
                // clock. filePath still holds the path chosen at start, and the database row is
                // written later, when the player reports the finished file as event 276.
                if (isRecording) {
                    /** 获取当前时间，作为录像照片的名字 **/
                    File dir = new File(Path.IMG_PATH);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    recordWithPhotofilePath = dir.getAbsolutePath() + "/" + did + "录像照片-"
                            + sdf.format(new Date());

                    /** 在停止录像前拍摄关键帧 **/
                    try {
                        mLibVLC.takeSnapShot(recordWithPhotofilePath, mVideoWidth, mVideoHeight);
                    } catch (Exception e) {
                    }

                    isRecording = false;
                    mLibVLC.StopRecording();
                    recordEndTime = new Date().getTime();
                    btnRecord.setBackgroundResource(R.drawable.sssp_lz);
                    btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
                    btn_record_new.setBackgroundResource(R.drawable.sssp_lz);
                    btn_record_user.setBackgroundResource(R.drawable.sssp_lz);
                    text_record.setText("录制");
                    text_record.setTextColor(Color.BLACK);
                    text_record_new.setText("录制");
                    text_record_new.setTextColor(Color.BLACK);
                    text_record_user.setText("录制");
                    text_record_user.setTextColor(Color.BLACK);
                    refreshByVideoNew(filePath, recordWithPhotofilePath);
                    handler.sendEmptyMessage(0x12);
                } else {
                    // Starting: the buttons switch to the recording look before StartRecording is
                    // tried and are switched back if the player is not recordable or refuses. The
                    // path has no extension; the player reports the final file name later.
                    if (!isRecording) {
                        btn_record_new.setBackgroundResource(R.drawable.record_stop);
                        btn_record_user.setBackgroundResource(R.drawable.record_stop);
                        btnRecord.setBackgroundResource(R.drawable.record_stop);
                        btnRecordFullscreen.setBackgroundResource(R.drawable.hp_full);
                        text_record.setText("录制中");
                        text_record.setTextColor(Color.RED);
                        text_record_new.setText("录制中");
                        text_record_new.setTextColor(Color.RED);
                        text_record_user.setText("录制中");
                        text_record_user.setTextColor(Color.RED);
                        isRecording = true;
                        File dir = new File(Path.VIDEO_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String filename = (mVideoTitle + "-" + sdf.format(new Date()));
                        filePath = dir.getAbsolutePath() + "/" + filename;

                        if (mLibVLC.isRecordable()
                                && mLibVLC.StartRecording(filePath)) {
                            recordStartTime = new Date().getTime();
                            insertRecordFlag = true;
                        } else {
                            Toast.makeText(getApplicationContext(), "录像失败", Toast.LENGTH_SHORT).show();
                            insertRecordFlag = false;
                            isRecording = false;
                            btnRecord.setBackgroundResource(R.drawable.sssp_lz);
                            btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
                            btn_record_new.setBackgroundResource(R.drawable.sssp_lz);
                            btn_record_user.setBackgroundResource(R.drawable.sssp_lz);
                            text_record.setText("录制");
                            text_record.setTextColor(Color.BLACK);
                            text_record_new.setText("录制");
                            text_record_new.setTextColor(Color.BLACK);
                            text_record_user.setText("录制");
                            text_record_user.setTextColor(Color.BLACK);
                        }
                    }
                    // Sent whether or not the start succeeded; the 0x52 case starts the clock only
                    // if isRecording is still true.
                    handler.sendEmptyMessage(0x52);
                }
            }
        };

        btnRecord.setOnClickListener(recordListener);
        btnRecordFullscreen.setOnClickListener(recordListener);
        btn_record_new.setOnClickListener(recordListener);
        btn_record_user.setOnClickListener(recordListener);

        btnSpeak = (ImageButton) findViewById(R.id.speak);
        btnTalk = (ImageButton) findViewById(R.id.talk);
        btnTalk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        txt_voice = (TextView) findViewById(R.id.txt_voice);
        txt_voice_fullscreen = (TextView) findViewById(R.id.txt_voice_fullscreen);

        img_voice_rl = (RelativeLayout) findViewById(R.id.img_voice_rl);
        img_voice = (ImageView) findViewById(R.id.img_voice);
        progress_voice = (ProgressBar) findViewById(R.id.progress_voice);

        img_voice_fullscreen_rl = (RelativeLayout) findViewById(R.id.img_voice_fullscreen_rl);
        img_voice_fullscreen = (ImageView) findViewById(R.id.img_voice_fullscreen);
        progress_voice_fullscreen = (ProgressBar) findViewById(R.id.progress_voice_fullscreen);
        // Only a voice flag other than "0" shows and enables the two talk buttons.
        if (voicePlayFlag.equals("0")) {
            btnSpeak.setEnabled(false);
            speakFullscreen.setEnabled(false);
            btnSpeak.setVisibility(View.INVISIBLE);
            speakFullscreen.setVisibility(View.INVISIBLE);
        } else {
            btnSpeak.setEnabled(true);
            speakFullscreen.setEnabled(true);
            btnSpeak.setVisibility(View.VISIBLE);
            speakFullscreen.setVisibility(View.VISIBLE);
        }

        btnKeyBoard = (ImageButton) findViewById(R.id.keyboard);
        btnKeyBoard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controlRl4.setVisibility(View.VISIBLE);
                voiceListLy.setVisibility(View.INVISIBLE);
            }
        });

        btnSpeaking = (Button) findViewById(R.id.btnSpeaking);

        // Push-to-talk shared by three buttons: pressing starts microphone capture unless a
        // previous clip is still uploading or storage is short, and releasing stops capture,
        // builds the WAV file and uploads it. A press also cancels the fullscreen auto-hide, and a
        // release restarts it. Returning false leaves the event to the view as well.
        OnTouchListener onTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFullScreen) {
                    UbapAgent.triggerEvent("E0507");
                } else {
                    UbapAgent.triggerEvent("E0605");
                }

                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        if (isTimerLive) {
                            timer1.cancel();
                        }
                        if (isSendingSpeak) {
                            Toast.makeText(getApplicationContext(), "正在发送语音，请稍后再试", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            isSpeak = true;
                            if (!CheckStorageUtil.checkStorageForVoice()) {
                                Toast.makeText(ActivityPlayRealtime.this, "内存空间不足", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                // Start time in whole seconds; uploadFile subtracts it from the
                                // end time for the duration label, e.g. 1003 - 1000 gives 3
                                // followed by a double quote.
                                voiceStartTime = getCurrentSec();
                                try {
                                    // If the recorder cannot start, for example without microphone
                                    // permission, the exception lands here and the permission
                                    // toast is shown.
                                    startRecording();
                                    Log.i("TRACE", "ACTION_DOWN");
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(),
                                            "请确认语音权限是否禁用，如禁用请打开权限", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // 松手
                    case MotionEvent.ACTION_UP:
                        if (isSendingSpeak) {
                            Toast.makeText(getApplicationContext(), "正在发送语音，请稍后再试", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            isSpeak = false;
                            if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                                // 定时隐藏控制栏
                                closeFullscreenControlRl1();
                            }
                            try {
                                stopRecording();
                                Log.i("TRACE", "ACTION_UP");
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
                return false;
            }
        };

        btnSpeak.setOnTouchListener(onTouchListener);
        speakFullscreen.setOnTouchListener(onTouchListener);

        btnSpeaking.setOnTouchListener(onTouchListener);

        tvZoom = (TextView) findViewById(R.id.tv_zoom);
        videoRl = (RelativeLayout) findViewById(R.id.video_rl);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        playSurfaceView = (MatrixSurfaceView) findViewById(R.id.surface_view);

        // The activity receives the surface callbacks; surfaceChanged hands the surface to LibVLC.
        mSurfaceHolder = playSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        playSurfaceView.setKeepScreenOn(true);
        playSurfaceView.setOnClickListener(this);
        // Portrait bounds for the zoomable view: screen width by 250 dp, the same box
        // onConfigurationChanged gives the small layout.
        playSurfaceView.setFatherSize(ScreenUtils.getScreenWidth(getApplicationContext()),
                DensityUtils.dp2px(getApplicationContext(), 250));
        // Taps on the video are passed to handler as message codes, so the view changes happen in
        // handler's cases.
        playSurfaceView.setPersonalActionUpListener(new PersonalActionUpListener() {

            @Override
            public void personalCallBack(View v) {
                clickCount++;
                if (clickCount == 2) {
                    handler.sendEmptyMessage(doubleCount);
                } else if (clickCount == 1) {
                    handler.sendEmptyMessage(oneCount);
                }
                clickCount = 0;
            }
        });

        // Shows the zoom factor with one decimal, e.g. 1.25 formats as 1.2 followed by X under the
        // default half-even rounding; a value of 0 or less hides the label.
        playSurfaceView.setZoomListener(new ZoomListener() {

            @Override
            public void showZoom(float zoom) {
                if (zoom > 0) {
                    DecimalFormat fnum = new DecimalFormat("##0.0");
                    String dd = fnum.format(zoom);
                    tvZoom.setVisibility(View.VISIBLE);
                    tvZoom.setText(dd + "X");
                } else {
                    tvZoom.setVisibility(View.INVISIBLE);
                }
            }
        });
        sharedPrefs = this.getSharedPreferences("189tykj", Context.MODE_PRIVATE);

    }

    /**
     * Reuses one dialog, anchored to the bottom, at full screen width and with no dimming so the
     * video stays visible. Width and dim are applied after show(), and the content view is
     * replaced with the talk layout, whose image must be an AnimationDrawable for the cast below.
     * Closing stops the animation, cancels the dialog and stops the RTMP session when one is
     * running or no push URL is set.
     */
    private void showTalkDialog() {
        if (talkDialog == null) {
            talkDialog = new AlertDialog.Builder(this).create();
        }
        talkDialog.setCanceledOnTouchOutside(false);
        talkDialog.setCancelable(false);
        Window window = talkDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 此处可以设置dialog显示的位置
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.talkstyle);
        talkDialog.show();
        showDialog = true;

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        lp.width = metric.widthPixels;
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
        // 设置窗口内容,此处可以与Activity相同
        window.setContentView(R.layout.dialog_translate);
        img_talk = (ImageView) window.findViewById(R.id.img_talk);
        adAnimationDrawable = (AnimationDrawable) img_talk.getDrawable();
        adAnimationDrawable.start();
        btn_close_talk = (ImageButton) window.findViewById(R.id.btn_close_talk);
        btn_close_talk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adAnimationDrawable != null) {
                    adAnimationDrawable.stop();
                }
                talkDialog.cancel();
                showDialog = false;

                // 语音对讲
                if ((isSessionStarted || TextUtils.isEmpty(mStreamingUrl)) && mLiveSession.stopRtmpSession()) {
                    // 如果正在推流，停止
                    mUIEventHandler.sendEmptyMessage(UI_EVENT_RECORDER_CONNECTING);
                }
            }
        });

    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Receives new clip maps from the upload thread and appends them on the UI thread, then
        // refreshes the adapter and moves the list selection.
        voiceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        voicelist.add((Map<String, String>) msg.obj);
                        ((VoiceAdapter) voiceListView.getAdapter()).notifyDataSetChanged();
                        voiceListView.setSelection(voiceListView.getBottom());
                        break;

                    default:
                        break;
                }
            }

        };

        // Central UI dispatcher: each case is a message code posted from timers, worker threads,
        // sensor listeners or player events elsewhere in this class.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Single tap: in fullscreen, hidden bars fade in over 1 s and the 6-second
                    // auto-hide restarts; in portrait the lower control bar toggles, and the
                    // quality menu is hidden along with it.
                    case 11:// 单击
                        if (isFullScreen != null && isFullScreen) {
                            if (isTimerLive) {
                                timer1.cancel();
                            }
                            if (fullscreenControlRl1.getVisibility() == View.INVISIBLE) {
                                // 动画
                                AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                                showAnimation.setDuration(1000);
                                fullscreenControlRl1.startAnimation(showAnimation);
                                fullscreenControlRl1.setVisibility(View.VISIBLE);
                                fullscreenControlRl2.startAnimation(showAnimation);
                                fullscreenControlRl2.setVisibility(View.VISIBLE);
                                closeFullscreenControlRl1();
                            }
                        } else if (controlRl3.getVisibility() == View.INVISIBLE) {
                            // 动画
                            AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                            showAnimation.setDuration(1000);
                            controlRl3.startAnimation(showAnimation);

                            controlRl3.setVisibility(View.VISIBLE);
                        } else {
                            // 动画
                            controlRl3.startAnimation(AnimationUtil.getAlphaAnimation());
                            controlRl3.setVisibility(View.INVISIBLE);
                            if (select_quality.getVisibility() == View.VISIBLE) {// 动画
                                select_quality.startAnimation(AnimationUtil.getAlphaAnimation());
                                select_quality.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    // Recording stopped: hides and clears the clock, zeroes the counters for the
                    // next recording and cancels the tick timer.
                    case 0x12:
                        recordTimerRl6.setVisibility(View.INVISIBLE);
                        textRecordTimer.setText("");
                        second = 0;
                        minute = 0;
                        hour = 0;
                        timer.cancel();
                        break;
                    // Double tap toggles pause and play and shows the play button only while
                    // paused.
                    case 22:// 双击暂停或继续播放
                        if (mLibVLC.isPlaying()) {
                            mLibVLC.pause();
                            sp_play.setVisibility(View.VISIBLE);
                        } else {
                            mLibVLC.play();
                            sp_play.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Upload succeeded: hides the status text, shows the idle talk image in
                    // whichever layout is active, and 1 s later message 325 fades the voice
                    // overlays out.
                    case 65:
                        txt_voice.setVisibility(View.INVISIBLE);
                        txt_voice_fullscreen.setVisibility(View.INVISIBLE);
                        if (!isFullScreen) {
                            progress_voice.setVisibility(View.INVISIBLE);
                            img_voice.setVisibility(View.VISIBLE);
                            img_voice.setImageResource(R.drawable.dj0);
                        } else {
                            progress_voice_fullscreen.setVisibility(View.INVISIBLE);
                            img_voice_fullscreen.setVisibility(View.VISIBLE);
                            img_voice_fullscreen.setImageResource(R.drawable.dj0);
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(325);
                            }
                        }.start();
                        break;
                    // Upload failed: the voice overlays disappear at once, with no fade.
                    case 66:
                        img_voice_rl.setVisibility(View.INVISIBLE);
                        img_voice_fullscreen_rl.setVisibility(View.INVISIBLE);
                        break;
                    // Speed is the byte difference since the previous tick divided by 1024, e.g.
                    // 51200 new bytes in one second shows as 50KB/S. While nothing is playing both
                    // speed labels read 0KB/S.
                    case 0x51:
                        if (mLibVLC != null && mLibVLC.isPlaying()) {
                            long currDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                            totalDataflow = currDataflow - initDataflow;// bytes
                            speed = (currDataflow - lastDataflow) / 1024;
                            lastDataflow = currDataflow;
                            speedTv.setText(speed + "KB/S");
                            speedTvFullscreen.setText(speed + "KB/S");
                            StringBuffer dataflow = new StringBuffer("");
                            if (totalDataflow < 1024) {
                                dataflow.append(totalDataflow).append("B");
                            } else if (totalDataflow >= 1024 && totalDataflow < mb) {
                                float flow = (float) (totalDataflow / 1024);
                                dataflow.append(df.format(flow)).append("KB");
                            } else {
                                float flow = (float) (totalDataflow / (1.0 * mb));
                                dataflow.append(df.format(flow)).append("MB");
                            }
                        } else {
                            StringBuffer dataflow = new StringBuffer("");
                            if (totalDataflow < 1024) {
                                dataflow.append(totalDataflow).append("B");
                            } else if (totalDataflow >= 1024 && totalDataflow < mb) {
                                float flow = (float) (totalDataflow / 1024);
                                dataflow.append(df.format(flow)).append("KB");
                            } else {
                                float flow = (float) (totalDataflow / (1.0 * mb));
                                dataflow.append(df.format(flow)).append("MB");
                            }

                            speedTv.setText("0KB/S");
                            speedTvFullscreen.setText("0KB/S");
                        }

                        break;
                    // Starts the record clock at 00:00:00; timer then posts 0x15ae every second,
                    // starting one second from now.
                    case 0x52:
                        if (isRecording) {
                            recordTimerRl6.setVisibility(View.VISIBLE);
                            textRecordTimer.setText("00:00:00");
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(0x15ae);
                                }
                            };
                            timer = new Timer();
                            timer.schedule(timerTask, 1000, 1000);
                        }
                        break;
                    // First step of stop(): hides the progress row, lets the screen sleep and
                    // shows the closing indicator; message 84 hides it and finishes once teardown
                    // and logging are done.
                    case 83:
                        hideProgressDialog();
                        playSurfaceView.setKeepScreenOn(false);
                        com.ralviria.tykj.util.progress.CustomProgress.show(ActivityPlayRealtime.this,
                                getString(R.string.closing), false, null);
                        break;
                    case 84:
                        com.ralviria.tykj.util.progress.CustomProgress.hideProgressDialog();
                        finish();
                        break;
                    // Leaves through stop() after a 3-second wait on a worker thread.
                    case 89:
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    ActivityPlayRealtime.this.stop();
                                } catch (Exception e) {

                                }
                            }
                        }.start();
                        break;
                    // Fades out whichever thumbnail preview is still visible, portrait or
                    // fullscreen, photo or video.
                    case 0x64:
                        if (imageLayout.getVisibility() == View.VISIBLE) {
                            // 动画
                            imageLayout.startAnimation(AnimationUtil.getAlphaAnimation());
                            imageLayout.setVisibility(View.INVISIBLE);
                        }
                        if (imageProserveFullscreen.getVisibility() == View.VISIBLE) {
                            // 动画
                            imageProserveFullscreen.startAnimation(AnimationUtil.getAlphaAnimation());
                            imageProserveFullscreen.setVisibility(View.INVISIBLE);
                        }
                        if (videoProserveFullscreen.getVisibility() == View.VISIBLE) {
                            // 动画
                            videoProserveFullscreen.startAnimation(AnimationUtil.getAlphaAnimation());
                            videoProserveFullscreen.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Same resize that mHandler performs for message 118.
                    case 118:
                        changeSurfaceSize();
                        break;
                    // Sent by the player-error event; loadMedia moves on to the next stream
                    // address or exits.
                    case 119:// 播放出错，切换播放地址
                        loadMedia();
                        break;
                    case 121:
                        overlayV.setVisibility(View.INVISIBLE);
                        break;
                    case 128:
                        overlayH.setVisibility(View.INVISIBLE);
                        break;
                    // Buffering text is shown below 75 percent and hidden from 75 up, as decided
                    // in the event handler.
                    case 130:// 显示缓冲百分比
                        showProgressDialog("数据缓冲中，" + buffering + "%");
                        break;
                    case 131:
                        hideProgressDialog();
                        break;
                    case 132:
                        Toast.makeText(ActivityPlayRealtime.this, "数据缓冲中，请稍候退出", Toast.LENGTH_SHORT).show();
                        break;
                    case 133:
                        Toast.makeText(ActivityPlayRealtime.this, "该设备不支持云台控制", Toast.LENGTH_SHORT).show();
                        break;
                    case 134:
                        Toast.makeText(ActivityPlayRealtime.this, "焦距放大中...", Toast.LENGTH_LONG).show();
                        break;
                    case 135:
                        Toast.makeText(ActivityPlayRealtime.this, "焦距缩小中...", Toast.LENGTH_LONG).show();
                        break;
                    case 136:
                        Toast.makeText(ActivityPlayRealtime.this, "已达最大焦距", Toast.LENGTH_LONG).show();
                        break;
                    case 137:
                        Toast.makeText(ActivityPlayRealtime.this, "已达最小焦距", Toast.LENGTH_LONG).show();
                        break;
                    case 144:
                        Toast.makeText(ActivityPlayRealtime.this, "操作失败", Toast.LENGTH_LONG).show();
                        break;
                    // One tick per 100 ms: with limitTime 5 the bar's maximum is 3000, so playback
                    // stops after 300 s. When the bar is full the thread is stopped and the screen
                    // exits.
                    case 145:// 限时播放进度
                        if (videoProgressBar.getProgress() < videoProgressBar.getMax()) {
                            videoProgressBar.setProgress(videoProgressBar.getProgress() + 1);
                        } else {
                            progressFlag = false;
                            videoProgress.interrupt();
                            stop();
                        }
                        break;
                    // Fades both voice overlays from 80 percent opacity to invisible over 200 ms.
                    case 325:
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
                        alphaAnimation.setDuration(200);
                        img_voice_rl.startAnimation(alphaAnimation);
                        img_voice_rl.setVisibility(View.INVISIBLE);
                        img_voice_fullscreen_rl.startAnimation(alphaAnimation);
                        img_voice_fullscreen_rl.setVisibility(View.INVISIBLE);
                        break;
                    // msg.arg1 is the tilt angle in degrees, or -1 when the device lies flat.
                    // Angles strictly between 45 and 225 (except exactly 135) are ignored; 226–289
                    // requests landscape; 291–359 and 1–44 request portrait, since 46–69 is caught
                    // by the first test. Values of exactly 0, 290 or -1 change nothing. Each
                    // request also sets sensor_flag and isFullScreen to match.
                    case 888:// 根据重力感应切换横竖屏
                        int orientation = msg.arg1;
                        if ((orientation > 45 && orientation < 135) || (orientation > 135 && orientation < 225)) {
                            break;
                        }
                        if (orientation > 225 && orientation < 290) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            sensor_flag = false;
                            isFullScreen = true;
                        } else if ((orientation > 290 && orientation < 360) || (orientation > 0 && orientation < 70)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            sensor_flag = true;
                            isFullScreen = false;
                        }
                        break;
                    // Reads mean, which the recording thread wrote just before posting this
                    // message.
                    case 2326:
                        setVoiceImage(mean);
                        break;
                    // Auto-hide fires: timer1 is cancelled so it does not repeat, and the bars are
                    // hidden only if no talk button is held and the screen is still fullscreen.
                    case 3030:// 隐藏全屏控制栏
                        timer1.cancel();
                        if (!(isSpeak) & isFullScreen && fullscreenControlRl2.getVisibility() == View.VISIBLE) {
                            fullscreenControlRl2.setVisibility(View.INVISIBLE);
                            fullscreenControlRl1.setVisibility(View.INVISIBLE);
                            if (selectQualityFullscreen.getVisibility() == View.VISIBLE) {
                                selectQualityFullscreen.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    // One record-clock tick; getTimer advances the counters before formatting.
                    case 0x15ae:
                        textRecordTimer.setText(getTimer().trim());
                        break;
                    // 7890 reports a failed load and 7891 only hides the progress row;
                    // loadMediaReplay sends 7891 at the end of every path.
                    case 7890:
                        hideProgressDialog();
                        Toast.makeText(ActivityPlayRealtime.this, "加载失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 7891:
                        hideProgressDialog();
                        break;
                    // Shows the speed-up animation for 3 s; message 8090 hides it.
                    case 8089:
                        speedWebView.setVisibility(View.VISIBLE);
                        speedWebView.loadUrl("file:///android_asset/speed.gif");
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(8090);
                            }

                        }.start();
                        break;
                    case 8090:
                        if (speedWebView.getVisibility() == View.VISIBLE) {
                            speedWebView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Pan-tilt pad auto-hide: the timer is cancelled so it fires once, and the pad
                    // is hidden if still shown.
                    case 8585:
                        timer2.cancel();
                        timerTask2 = null;
                        if (hand_move_rl.getVisibility() == View.VISIBLE) {
                            hand_move_rl.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }

        };

    }

    /**
     * Error fallback for message 119: from local it moves to relay, else direct; from relay it
     * moves to direct; with nothing left, or when direct already failed, it shows a timeout
     * message and calls stop() after 1.5 s. Here the direct address also honours
     * directionalFlowFlag, and playUrlType is updated so a second error moves one step further.
     */
    private void loadMedia() {
        try {
            if (mLibVLC != null) {
                if (playUrlType == 2) {
                    Log.d(TAG, "不能从localPlayUrl" + directPlayUrl + "播放视频，切换到directPlayUrl");
                    if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                        String pathUri = LibVLC.nativeToURI(relayPlayUrl);
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 1;
                    } else if (directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
                        String pathUri = LibVLC.nativeToURI(directPlayUrl);
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 0;
                    } else {
                        Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
                        hideProgressDialog();
                        showProgressDialog("连接设备超时");
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    ActivityPlayRealtime.this.stop();
                                } catch (Exception e) {

                                }
                            }
                        }.start();
                    }
                } else if (playUrlType == 1) {
                    Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
                    if (directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
                        String pathUri = LibVLC.nativeToURI(directPlayUrl);
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 0;
                    } else {
                        hideProgressDialog();
                        showProgressDialog("连接设备超时");
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    ActivityPlayRealtime.this.stop();
                                } catch (Exception e) {

                                }
                            }
                        }.start();
                    }
                } else if (playUrlType == 0) {
                    Log.d(TAG, "不能从directPlayUrl" + directPlayUrl + "播放视频，切换到relayPlayUrl");
                    hideProgressDialog();
                    showProgressDialog("连接设备超时");
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                ActivityPlayRealtime.this.stop();
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 视频异常时选择localPlayUrl，relayPlayUrl，directPlayUrl间切换的操作
     */
    private void loadMediaReplay() {
        // Same fallback idea with different rules: from direct it tries relay, and when nothing is
        // left it posts 7890 (load failed) instead of exiting. Message 7891 is posted at the end
        // on every path, so the progress row is hidden even after a successful switch.
        if (mLibVLC != null) {
            if (playUrlType == 2) {
                Log.d(TAG, "不能从localPlayUrl" + directPlayUrl + "播放视频，切换到directPlayUrl");
                if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                    String pathUri = LibVLC.nativeToURI(relayPlayUrl);
                    if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                    } else {
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    }
                    playUrlType = 1;
                } else if (directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
                    String pathUri = LibVLC.nativeToURI(directPlayUrl);
                    if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                    } else {
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    }
                    playUrlType = 0;
                } else {
                    Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
                    handler.sendEmptyMessage(7890);
                }
            } else if (playUrlType == 0) {
                Log.d(TAG, "不能从directPlayUrl" + directPlayUrl + "播放视频，切换到relayPlayUrl");
                if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                    String pathUri = LibVLC.nativeToURI(relayPlayUrl);
                    if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                    } else {
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    }
                    playUrlType = 1;
                } else {
                    Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
                    handler.sendEmptyMessage(7890);
                }
            } else if (playUrlType == 1) {
                Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
                handler.sendEmptyMessage(7890);
            }
            handler.sendEmptyMessage(7891);
        }
    }

    /**
     * 重新播放
     */
    private void replay() {
        // Worker-thread version of the start-up path in onStart and connectAgain: it increments
        // playCount, fetches the LibVLC instance and registers the event handler before probing
        // and choosing an address with the same local, relay, direct order.
        playCount++;
        try {
            mLibVLC = Util.getLibVlcInstance();
            mLibVLC.setIomx(false);
        } catch (LibVlcException e) {
            Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
            e.printStackTrace();
            return;
        }
        EventHandler em = EventHandler.getInstance();
        em.addHandler(mEventHandler);
        socket = new Socket();
        if (mLibVLC != null) {
            try {
                int IPstatus = -1;
                // 能从localplayurl拿到值
                if (localPlayUrl != null && !localPlayUrl.trim().equals("") && !localPlayUrl.contains("0.0.0.0")) {
                    String[] localIP_Port = (localPlayUrl.substring(7, localPlayUrl.lastIndexOf("/"))).split(":");
                    try {
                        IpaddressUtil.connect(socket, localIP_Port[0], Integer.valueOf(localIP_Port[1]), 1000);
                        IPstatus = 0;
                    } catch (Exception e) {
                        IPstatus = -1;
                        e.printStackTrace();
                    }
                }
                // 1.可达，用localplayurl播放
                if (IPstatus == 0) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "使用localPlayUrl播放视频");
                    String pathUri = LibVLC.nativeToURI(localPlayUrl);
                    mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    playUrlType = 2;
                } else {
                    // 2.不可达
                    String pathUri;
                    if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                        Log.d(TAG, "使用relayPlayUrl播放视频");
                        pathUri = LibVLC.nativeToURI(relayPlayUrl);
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 1;
                    } else if (directPlayUrl != null && !directPlayUrl.trim().equals("")
                            && !directPlayUrl.contains("0.0.0.0")) {
                        Log.d(TAG, "使用directPlayUrl播放视频");
                        pathUri = LibVLC.nativeToURI(directPlayUrl);
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        playUrlType = 0;
                    }
                }
                if (mLibVLC != null) {
                    mLibVLC.play();
                    playSurfaceView.setKeepScreenOn(true);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the holder's buffer to the decoded video size so the surface scales the frame; reached
     * through message 118 after setSurfaceSize.
     */
    private void changeSurfaceSize() {
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        if (isFullScreen != null && !isFullScreen) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "Pixel format is RGBX_8888");
    }

    /**
     * LibVLC draws into the surface only after attachSurface; if attaching throws, for example
     * while mLibVLC is null, the screen exits through stop().
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceCreated");
        if (format == PixelFormat.RGBX_8888)
            Log.d(TAG, "Pixel format is RGBX_8888");
        else if (format == PixelFormat.RGB_565)
            Log.d(TAG, "Pixel format is RGB_565");
        else if (format == ImageFormat.YV12)
            Log.d(TAG, "Pixel format is YV12");
        else
            Log.d(TAG, "Pixel format is other/unknown");
        try {
            mLibVLC.attachSurface(holder.getSurface(), this);
        } catch (Exception e) {
            stop();
        }

    }

    /**
     * Detaches so the player stops drawing into a surface that no longer exists; surfaceChanged
     * attaches again when a new one arrives.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        if (mLibVLC != null) {
            mLibVLC.detachSurface();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by LibVLC with the decoded size. A zero width or height (product 0) is ignored so the
     * holder is never sized to nothing; otherwise the sizes are stored for snapshots and the
     * resize is posted to mHandler as message 118.
     */
    @Override
    public void setSurfaceSize(final int width, final int height, final int visible_width, final int visible_height,
                               final int sar_num, final int sar_den) {
        if (width * height == 0)
            return;
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: " + mVideoWidth + "  mVideoVisibleHeight: "
        		+ mVideoVisibleHeight + "   mVideoVisibleWidth: " + mVideoVisibleWidth);
        Message msg = mHandler.obtainMessage(118);
        mHandler.sendMessage(msg);
    }

    /**
     * Static, so it keeps only a weak link to the activity; its one message resizes the surface.
     */
    private static class VideoPlayerHandler extends WeakHandler<ActivityPlayRealtime> {
        public VideoPlayerHandler(ActivityPlayRealtime owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityPlayRealtime activity = getOwner();
            if (activity == null)
                return;
            switch (msg.what) {

                case 118:
                    activity.changeSurfaceSize();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives LibVLC events from the shared EventHandler; unlike the static handler above it
     * reads and writes the activity's fields directly, and it is removed from EventHandler in
     * stop() and onDestroy.
     */
    class VideoEventHandler extends WeakHandler<ActivityPlayRealtime> {
        public VideoEventHandler(ActivityPlayRealtime owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityPlayRealtime activity = getOwner();
            if (activity == null) // WeakReference could be GC'ed early
                return;

            // LibVLC puts the event code in the bundle under "event" and any extra value under
            // "data".
            switch (msg.getData().getInt("event")) {
                case 259:// MediaPlayerBuffering
                    Bundle b = msg.getData();
                    buffering = b.getFloat("data");
                    Log.e(TAG, "MediaPlayerBuffering " + buffering);
                    // A report of exactly 0 changes nothing; below 75 the percentage is shown and
                    // from 75 up the progress row is hidden.
                    if (buffering > 0 && buffering < 75) {
                        handler.sendEmptyMessage(130);
                        isBuffering = true;
                    } else if (buffering >= 75) {
                        handler.sendEmptyMessage(131);
                        isBuffering = false;
                    }
                    break;
                case 260:// MediaPlayerPlaying
                    // Playback resumed, so the replay button shown after a network loss is no
                    // longer needed.
                    if (btn_replay.getVisibility() == View.VISIBLE) {
                        btn_replay.setVisibility(View.INVISIBLE);
                    }
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;
                case 261:// MediaPlayerPaused
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case 262:// MediaPlayerStopped
                    // Reached after getRtspUrlByQuality stopped the player: the progress bar
                    // restarts and the new addresses are chosen with the same local, relay, direct
                    // order as connectAgain. This branch loads the media but does not call play().
                    if (changeQuality) {
                        videoProgressBar.setProgress(0);
                        changeQuality = false;
                        int IPstatus = -1;
                        // 能从localplayurl拿到值
                        if (localPlayUrl != null && !localPlayUrl.trim().equals("") && !localPlayUrl.contains("0.0.0.0")) {
                            String[] localIP_Port = (localPlayUrl.substring(7, localPlayUrl.lastIndexOf("/"))).split(":");
                            socket = new Socket();
                            try {
                                IpaddressUtil.connect(socket, localIP_Port[0], Integer.valueOf(localIP_Port[1]), 1000);
                                IPstatus = 0;
                            } catch (Exception e) {
                                IPstatus = -1;
                                e.printStackTrace();
                            }
                        }
                        // 1.可达，用localplayurl播放
                        if (IPstatus == 0) {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "使用localPlayUrl播放视频");
                            String pathUri = LibVLC.nativeToURI(localPlayUrl);
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                            playUrlType = 2;
                        } else {
                            // 2.不可达
                            String pathUri;
                            if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                                pathUri = LibVLC.nativeToURI(relayPlayUrl);
                                if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                                    mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                                } else {
                                    mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                                }
                                playUrlType = 1;
                            } else if (directPlayUrl != null && !directPlayUrl.trim().equals("")
                                    && !directPlayUrl.contains("0.0.0.0")) {
                                pathUri = LibVLC.nativeToURI(directPlayUrl);
                                mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                                playUrlType = 0;
                            }
                        }
                    }
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                case 265:// MediaPlayerEndReached
                    // Clears isPlaying, which stops the first-frame work in event 274 from running
                    // again.
                    isPlaying = false;
                    Log.i(TAG, "MediaPlayerEndReached");
                    endTimes++;
                    break;
                case 266:// MediaPlayerEncounteredError
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    handler.sendEmptyMessage(119);
                    break;
                case 268:// MediaPlayerPositionChanged
                    Log.i(TAG, "MediaPlayerPositionChanged");
                    handler.sendEmptyMessage(0x58);
                    break;
                case 274:// MediaPlayerVout
                    // First video output: hides the progress row and, for a time-limited session,
                    // sets the bar to limitTime * 600 ticks, e.g. 10 minutes gives 6000, and
                    // starts the tick thread if it is not already running.
                    if (isPlaying) {
                        hideProgressDialog();
                        if (limitTime != 0) {
                            videoProgressBar.setVisibility(View.VISIBLE);
                            videoProgressBar.setMax(limitTime * 60 * 10);
                            videoProgressBar.setProgress(0);
                            progressFlag = true;
                            if (!videoProgress.isAlive()) {
                                videoProgress.start();
                            }
                        } else {
                            videoProgressBar.setVisibility(View.INVISIBLE);
                        }
                        playTimes++;
                        if (playTimes == 1) {
                            handler.sendEmptyMessage(0x57);
                        }
                        Log.i(TAG, "MediaPlayerVout");
                    }
                    break;
                case 276:// 录像文件生成
                    Bundle b1 = msg.getData();
                    filePath = b1.getString("data");
                    // Duration from the record button's start and stop times, formatted by
                    // TimeUtil for the row; the row uses the reported file name and the key-frame
                    // image path.
                    long recordTime = recordEndTime - recordStartTime;
                    if (insertRecordFlag) {
                        DbUtil.insertRecord(did, 1, recordWithPhotofilePath, filePath, mVideoTitle, TimeUtil.getTime(recordTime));
                        insertRecordFlag = false;
                    }
                    break;

                default:
                    Log.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Plays a saved μ-law clip: init opens the file and builds the AudioTrack, and run decodes and
     * writes each chunk until the file ends or free() clears the shared m_keep_running flag.
     */
    class PCMAudioTrack extends Thread {
        File file;
        FileInputStream in;
        protected byte[] m_out_bytes;

        /**
         * createAudioTrack must run before m_out_bytes is allocated because it sets playBufSize;
         * an IOException leaves the stream or buffer unset.
         */
        public void init(String filepath) {
            try {
                file = new File(filepath);
                // Creates an empty file if the path does not exist, in which case the first read
                // returns -1 and the thread frees itself.
                file.createNewFile(); // 创建文件
                in = new FileInputStream(file);// 创建文件输入流
                m_keep_running = true;

                createAudioTrack();
                m_out_bytes = new byte[playBufSize];
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears the shared loop flag and sleeps 1 s to give the playing thread time to leave its
         * loop; when called from run() at end of file the sleep only delays cleanup.
         */
        public void free() {
            m_keep_running = false;
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                Log.d("sleep exceptions...\n", "");
            }
        }

        /**
         * Each μ-law byte decodes to one 16-bit sample, so a full read of playBufSize bytes fills
         * the playBufSize-long samples array. The loop ends once m_keep_running is false, then the
         * track is stopped and the file closed.
         */
        public void run() {
            audioTrack.play();
            int pkg_len = 0;
            short[] samples = new short[playBufSize];
            while (m_keep_running) {
                try {
                    pkg_len = in.read(m_out_bytes);
                    if (pkg_len > 0) {
                        // The whole buffer is cloned and decoded each pass; pkg_len is used only
                        // to detect the end of the file.
                        byte[] bytes_pkg = m_out_bytes.clone();
                        /** 音频解码 **/
                        SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
                        codecPCMU.codecToPcm(bytes_pkg, samples);
                        Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":" + samples.length);
                        byte[] bytes_codec = BufferUtils.shortsToBytes(samples);
                        audioTrack.write(bytes_codec, 0, bytes_codec.length);
                    } else {
                        free();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            audioTrack.stop();
            audioTrack = null;
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates and starts the microphone recorder, switches the overlay for the current layout to
     * the recording look, then moves reading and encoding to a separate thread so the UI thread is
     * not blocked. stopRecording clears isVoiceRecording and joins that thread.
     */
    private void startRecording() {
        createAudioRecord();
        audioRecord.startRecording();

        isVoiceRecording = true;

        txt_voice.setVisibility(View.VISIBLE);
        txt_voice_fullscreen.setVisibility(View.VISIBLE);

        if (!isFullScreen) {// 比例
            img_voice.setImageResource(R.drawable.dj1);
            txt_voice.setText("正在对讲，松开发送");
            img_voice_rl.setVisibility(View.VISIBLE);
            progress_voice.setVisibility(View.INVISIBLE);
        } else {// 全屏
            img_voice_fullscreen.setImageResource(R.drawable.dj1);
            txt_voice_fullscreen.setText("正在对讲，松开发送");
            img_voice_fullscreen_rl.setVisibility(View.VISIBLE);
            progress_voice_fullscreen.setVisibility(View.INVISIBLE);
        }

        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeAudioDataToFile();
            }
        }, "AudioRecorder Thread");
        recordingThread.start();
    }

    /**
     * Runs on the recording thread until stopRecording clears isVoiceRecording: each pass reads
     * recBufSize PCM bytes, updates the level meter, encodes to μ-law and appends to the temp
     * file. If the file cannot be opened the loop never runs.
     */
    private void writeAudioDataToFile() {
        byte[] data = new byte[recBufSize];
        // μ-law uses one byte per 16-bit sample, so the encoded chunk is half the PCM size: a
        // 1280-byte read gives 640 samples and 640 encoded bytes, 80 ms at 8000 Hz.
        byte[] data_c = new byte[recBufSize / 2];
        String filename = getTempFilename();
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (null != os) {
            while (isVoiceRecording) {
                int read = audioRecord.read(data, 0, recBufSize);
                getVoiceValue(read, data);
                // AudioRecord.ERROR_INVALID_OPERATION is -3; such a pass writes nothing to the
                // file.
                if (-3 != read) {
                    try {
                        short[] shortArray = BufferUtils.byteToShortArray(data, 0, data.length, true);
                        SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
                        Log.i(TAG, "pcm to ulaw:" + data.length + ":" + shortArray.length + ":" + data_c.length);
                        codecPCMU.pcmToCodec(shortArray, data_c);
                        os.write(data_c);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Level is the sum of squared signed bytes divided by the count read: if all 1280 bytes are
     * ±40, v is 1280 * 1600 and mean is 1600, which setVoiceImage shows as dj3. The 30 ms wait on
     * the activity's monitor paces the level messages to the UI thread.
     */
    private void getVoiceValue(int r, byte[] buffer) {
        long v = 0;
        for (int i = 0; i < buffer.length; i++) {
            v += buffer[i] * buffer[i];
        }
        mean = v / (double) r;
        synchronized (this) {
            try {
                handler.sendEmptyMessage(2326);
                this.wait(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps the level to eight images: below 1000 dj1, then bands up to 1500, 2000, 2300, 2500,
     * 2700 and 2900, and above 2900 dj8. A value exactly on a band edge such as 1500 matches no
     * branch and leaves the image unchanged.
     */
    private void setVoiceImage(double voiceValue) {
        if (voiceValue < 1000) {
            img_voice_fullscreen.setImageResource(R.drawable.dj1);
            img_voice.setImageResource(R.drawable.dj1);
        } else if (voiceValue > 1000 && voiceValue < 1500) {
            img_voice_fullscreen.setImageResource(R.drawable.dj2);
            img_voice.setImageResource(R.drawable.dj2);
        } else if (voiceValue > 1500 && voiceValue < 2000) {
            img_voice_fullscreen.setImageResource(R.drawable.dj3);
            img_voice.setImageResource(R.drawable.dj3);
        } else if (voiceValue > 2000 && voiceValue < 2300) {
            img_voice_fullscreen.setImageResource(R.drawable.dj4);
            img_voice.setImageResource(R.drawable.dj4);
        } else if (voiceValue > 2300 && voiceValue < 2500) {
            img_voice_fullscreen.setImageResource(R.drawable.dj5);
            img_voice.setImageResource(R.drawable.dj5);
        } else if (voiceValue > 2500 && voiceValue < 2700) {
            img_voice_fullscreen.setImageResource(R.drawable.dj6);
            img_voice.setImageResource(R.drawable.dj6);
        } else if (voiceValue > 2700 && voiceValue < 2900) {
            img_voice_fullscreen.setImageResource(R.drawable.dj7);
            img_voice.setImageResource(R.drawable.dj7);
        } else if (voiceValue > 2900) {
            img_voice_fullscreen.setImageResource(R.drawable.dj8);
            img_voice.setImageResource(R.drawable.dj8);
        }
    }

    /**
     * recBufSize is the device's minimum buffer for 8000 Hz, mono, 16-bit, so it differs between
     * devices and sets the size of each read and encoded chunk.
     */
    public void createAudioRecord() {
        recBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, EncodingBitRate);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfiguration, EncodingBitRate,
                recBufSize);
    }

    /**
     * Makes sure the AudioRecorder folder exists under external storage and returns the fixed temp
     * file name inside it; deleteTempFile and stopRecording call it again to reach the same path.
     */
    private String getTempFilename() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);

        if (!file.exists()) {
            file.mkdirs();
        }

        File tempFile = new File(filepath, AUDIO_RECORDER_TEMP_FILE);

        if (tempFile.exists())
            tempFile.delete();

        return file.getAbsolutePath() + "/" + AUDIO_RECORDER_TEMP_FILE;
    }

    /**
     * Builds a unique clip name from a random UUID with its dashes removed, 32 hex characters
     * followed by .wav, inside the AudioRecorder folder.
     */
    private String getFilename() {
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);

        if (file.exists()) {
            file.delete();
        }

        return (file.getAbsolutePath() + "/" + UUID.randomUUID().toString().replaceAll("-", "") + ".wav");
    }

    /**
     * Runs on the UI thread when the talk button is released: shows the sending state, stops the
     * capture thread and recorder, wraps the μ-law temp file in a WAV header under a new name,
     * deletes the temp file and uploads the clip on a worker thread with isSendingSpeak set so new
     * presses wait.
     */
    private void stopRecording() {
        if (!isFullScreen) {// 比例
            txt_voice.setText("正在发送");
            progress_voice.setVisibility(View.VISIBLE);
            img_voice.setVisibility(View.INVISIBLE);
        } else {// 全屏
            txt_voice_fullscreen.setText("正在发送");
            progress_voice_fullscreen.setVisibility(View.VISIBLE);
            img_voice_fullscreen.setVisibility(View.INVISIBLE);
        }
        if (null != audioRecord) {
            isVoiceRecording = false;
            try {
                // join makes sure the recording thread has closed the temp file before it is
                // measured and copied.
                recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            recordingThread = null;
        }

        final String fileName = getFilename();
        Log.d("fileName", fileName);
        File tempFile = new File(getTempFilename());
        // Length of the raw μ-law data, measured before the WAV header is added; uploadFile
        // receives it for the device call.
        final long audiolength = tempFile.length();
        copyWaveFile(getTempFilename(), fileName);
        deleteTempFile();

        new Thread(new Runnable() {
            @Override
            public void run() {
                isSendingSpeak = true;
                uploadFile(fileName, audiolength);
                isSendingSpeak = false;
            }
        }).start();
    }

    /**
     * Writes a WAV header for μ-law mono 8-bit at sampleRate, then copies the temp file after it
     * in recBufSize chunks. For 3 s of audio the data is 24000 bytes and the header's length field
     * is 24036. Errors are only printed, which can leave a partial output file.
     */
    private void copyWaveFile(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        // Overwritten once the input file is open; 36 is added to the data length for the header's
        // chunk-size field.
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = sampleRate;
        long byteRate = bitsPerSample * sampleRate * numChannels / 8;

        byte[] data = new byte[recBufSize];

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;

            Log.i(TAG, "File size: " + totalDataLen);

            // 写入μ律编码、单声道、8位采样的WAV头
            WaveHeader header = new WaveHeader((short) 7, (short) 1, (int) longSampleRate,
                    (short) 8, (int) totalDataLen);

            header.write(out);

            int length;
            while ((length = in.read(data)) != -1) {
                out.write(data, 0, length);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deleteTempFile() {
        File file = new File(getTempFilename());
        file.delete();
    }

    /**
     * Runs on the upload thread: posts the WAV as Base64 in a form field with the account,
     * session, device and channel, then stores the clip locally and appends it to the list before
     * looking at the reply. A 200 reply whose JSON result is "0" asks the device to play the file
     * and shows success (65); any other reply, a JSON error or any exception posts 66.
     */
    private void uploadFile(String fileName, long audiolength) {
        /* 上传文件至Server的方法 */
        try {
            String httpUrl = voiceBaseUrl + "tykdFtpServer/ftpsvr/uploadFtpFile.action";
            Log.i(TAG, "voiceBaseUrl : " + httpUrl);
            HttpPost httpRequest = new HttpPost(httpUrl);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("fileContent", Base64Utils.encode(readFileToByte(fileName))));
            // fileID is the bare file name after the last slash, the same value stored as the clip
            // name.
            params.add(new BasicNameValuePair("fileID", fileName.substring(fileName.lastIndexOf("/") + 1)));
            params.add(new BasicNameValuePair("account", account));
            params.add(new BasicNameValuePair("devID", did));
            params.add(new BasicNameValuePair("channelNo", channelNo));
            params.add(new BasicNameValuePair("loginSession", loginSession));
            HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpRequest.setEntity(httpentity);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            String createTime = sdf2.format(new Date());
            long chunks = (long) (audiolength / recBufSize);

            // Duration in whole seconds from press to the end of the upload request.
            voiceEndTime = getCurrentSec();
            String time = String.valueOf(voiceEndTime - voiceStartTime) + "\"";
            DbUtil.insertVoice(did, time, fileName.substring(fileName.lastIndexOf("/") + 1), fileName, 0, createTime);

            Map<String, String> voice = new HashMap<String, String>();
            voice.put("filetime", String.valueOf(voiceEndTime - voiceStartTime) + "\"");
            voice.put("filename", fileName.substring(fileName.lastIndexOf("/") + 1));
            voice.put("filepath", fileName);
            voice.put("status", "0");
            voice.put("createtime", createTime);
            // voiceHandler appends the clip on the UI thread, so the list grows even when the
            // server rejects the upload.
            voiceHandler.obtainMessage(1, voice).sendToTarget();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                try {
                    JSONObject jsonObj = new JSONObject(strResult);
                    if (jsonObj.getString("result").equals("0")) {
                        // The device is sent the server's file id without its extension and the
                        // returned file URL.
                        playVoice(
                                jsonObj.getString("fileID").substring(0,
                                        jsonObj.getString("fileID").lastIndexOf(".")),
                                jsonObj.getString("fileURL"), audiolength - 44, "1");
                        handler.sendEmptyMessage(65);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActivityPlayRealtime.this, "语音对讲失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        handler.sendEmptyMessage(66);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(66);
                }
                Log.i("TRACE", strResult);

            } else {
                Log.i("TRACE", "请求错误!");
                handler.sendEmptyMessage(66);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(66);
        }
    }

    /**
     * 云台控制
     *
     * @param ptz
     * @param flag
     */
    void ptzControl(final int ptz, final boolean flag) {
        // Sends a pan-tilt direction for this device and channel to the web service as typed
        // name/value pairs under ptzControlReq. With flag true the progress dialog is hidden once
        // the call returns; any exception also hides it. The result is read from Body,
        // ptzControlRes, Result: 2 shows a login-timeout message and leaves after 1.5 s, 11 leaves
        // after 1.5 s, -1 posts the unsupported-device toast (133) and 0 does nothing.
        try {
            JSONObject params = new JSONObject();
            JSONObject ptzControlReq = new JSONObject();
            JSONObject account = new JSONObject();
            account.put("value", this.account);
            account.put("type", "string");
            JSONObject loginSession = new JSONObject();
            loginSession.put("value", this.loginSession);
            loginSession.put("type", "string");
            JSONObject devID = new JSONObject();
            devID.put("value", did);
            devID.put("type", "string");
            JSONObject ptzDirection = new JSONObject();
            ptzDirection.put("value", ptz + "");
            ptzDirection.put("type", "int");
            JSONObject channelNo = new JSONObject();
            channelNo.put("value", this.channelNo);
            channelNo.put("type", "int");
            ptzControlReq.put("Account", account);
            ptzControlReq.put("LoginSession", loginSession);
            ptzControlReq.put("DevID", devID);
            ptzControlReq.put("PtzDirection", ptzDirection);
            ptzControlReq.put("ChannelNo", channelNo);
            params.put("ptzControlReq", ptzControlReq);
            Map<String, Object> result = WsUtil.callWs("http://ws.example:9000/cxf/MobileService",
                    "http://ns.example/ns1MobileServices/", "ptzControl", 110, params, "");
            if (flag) {
                com.ralviria.tykj.util.progress.CustomProgress.hideProgressDialog();
            }
            if (result != null) {
                Integer res = Integer
                        .valueOf(((Map<String, Object>) ((Map<String, Object>) result.get("Body")).get("ptzControlRes"))
                                .get("Result").toString());
                if (res == 0) {
                } else if (res == 2) {
                    showProgressDialog("登录超时");
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                ActivityPlayRealtime.this.stop();
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                } else if (res == 11) {
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                ActivityPlayRealtime.this.stop();
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                } else if (res == -1) {
                    handler.sendEmptyMessage(133);
                }
            }
        } catch (Exception e) {
            com.ralviria.tykj.util.progress.CustomProgress.hideProgressDialog();
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Asks the web service to have the device play a clip, sending the file id, URL and length
     * under voiceControlReq. Flag "1" is used for uploaded clips and "2" for live talk from
     * openTalk, and only "2" reports its outcome to mUIEventHandler with TALK_CONNECT_SUCCESS or
     * TALK_CONNECT_ERROR; exceptions are only logged.
     */
    private void playVoice(final String fileId, final String fileUrl, final long audiolength, final String flag) {
        try {
            JSONObject params = new JSONObject();
            JSONObject ptzControlReq = new JSONObject();
            JSONObject account = new JSONObject();
            account.put("value", this.account);
            account.put("type", "string");
            JSONObject loginSession = new JSONObject();
            loginSession.put("value", this.loginSession);
            loginSession.put("type", "string");
            JSONObject devID = new JSONObject();
            devID.put("value", did);
            devID.put("type", "string");
            JSONObject channelNo = new JSONObject();
            channelNo.put("value", this.channelNo);
            channelNo.put("type", "int");
            JSONObject FileID = new JSONObject();
            FileID.put("value", fileId);
            FileID.put("type", "string");
            JSONObject FileURL = new JSONObject();
            FileURL.put("value", fileUrl);
            FileURL.put("type", "string");
            JSONObject FileLength = new JSONObject();
            FileLength.put("value", audiolength);
            FileLength.put("type", "int");
            ptzControlReq.put("Account", account);
            ptzControlReq.put("LoginSession", loginSession);
            ptzControlReq.put("DevID", devID);
            ptzControlReq.put("ChannelNo", channelNo);
            ptzControlReq.put("FileID", FileID);
            ptzControlReq.put("FileURL", FileURL);
            ptzControlReq.put("FileLength", FileLength);
            params.put("voiceControlReq", ptzControlReq);
            Map<String, Object> result = WsUtil.callWs("http://ws.example:9000/cxf/MobileService",
                    "http://ns.example/ns1MobileServices/", "voiceControl", 110, params, "");
            if (result != null) {
                Map<String, Object> body = (Map<String, Object>) result.get("Body");
                Integer res = 0;

                if (res == 0) {
                    if (flag.equals("2")) {
                        mUIEventHandler.sendEmptyMessage(TALK_CONNECT_SUCCESS);
                    }
                } else if (res == 2) {
                    showProgressDialog("登录超时");
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                ActivityPlayRealtime.this.stop();
                                if (flag.equals("2")) {
                                    mUIEventHandler.sendEmptyMessage(TALK_CONNECT_ERROR);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                } else if (res == 11) {
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                ActivityPlayRealtime.this.stop();
                                if (flag.equals("2")) {
                                    mUIEventHandler.sendEmptyMessage(TALK_CONNECT_ERROR);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte steps and returns null on any error; the input
     * stream is closed in finally on both paths.
     */
    private byte[] readFileToByte(String fileName) {
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            in = new FileInputStream(fileName);
            byte[] buf = new byte[1024];
            int length = -1;
            while ((length = in.read(buf)) != -1) {
                out.write(buf, 0, length);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* 定时关闭全屏控制栏 */
    private void closeFullscreenControlRl1() {
        // Restarts the 6-second countdown: any old timer is cancelled and a new one posts 3030;
        // the task clears isTimerLive when it fires and the 3030 case cancels timer1 so it does
        // not repeat.
        if (timer1 != null) {
            timer1.cancel();
        }
        timerTask1 = new TimerTask() {
            @Override
            public void run() {
                isTimerLive = false;
                handler.sendEmptyMessage(3030);
            }
        };
        timer1 = new Timer();
        timer1.schedule(timerTask1, 6000, 6000);
        isTimerLive = true;
    }

    /* 退出播放 */
    private void stop() {
        // Tears down and leaves on a worker thread: 83 shows the closing indicator, the player is
        // released, a data-usage row is written when a network is connected, and 84 hides the
        // indicator and finishes.
        new Thread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            public void run() {

                handler.sendEmptyMessage(83);

                // The event handler is removed first so the stopped event from this teardown is
                // not handled by VideoEventHandler, where it could start a quality reload; then
                // the player is paused, detached, stopped and destroyed.
                if (mLibVLC != null) {
                    try {
                        EventHandler.getInstance().removeHandler(mEventHandler);
                        mLibVLC.pause();
                        mLibVLC.detachSurface();
                        mLibVLC.stop();
                        mLibVLC.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 记录数据流量
                 **/
                Log.d(TAG, "上报数据流量");
                long endTime = new Date().getTime();
                StringBuffer script = new StringBuffer("updateDataflow('");
                script.append(did).append("',").append(endTime - startTime).append(",").append(totalDataflow);
                script.append(")");

                StringBuffer sql = new StringBuffer();
                Date date = new Date();
                String id = UUID.randomUUID().toString();
                /**
                 * 获取网络连接状态
                 */
                ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

                NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // The row is written only when mobile or Wi-Fi reports connected; nettype is the
                // type of the active network.
                if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    // 设备ID中的单引号需转义
                    String safeDid = did != null ? did.replace("'", "''") : did;
                    sql.append("INSERT INTO ").append("data_flow ")
                            .append("(id, deviceid, dataflow, nettype, createdtime) values (").append("'" + id + "'")
                            .append(",'" + safeDid + "'").append(",'" + totalDataflow + "'")
                            .append(",'" + networkInfo.getType() + "'").append(",'" + sdf2.format(date) + "')");
                    Log.i(TAG, sql.toString());
                    DbUtil.execMySQL(sql.toString());
                }
                handler.sendEmptyMessage(84);
            }
        }).start();

    }

    /**
     * Marks that a new item exists, decodes the saved image and shows it in the portrait preview
     * with its caption or in the fullscreen photo preview, then asks the media scanner to index
     * the file; the photo listener hides the preview after 3 s.
     */
    private void refreshPhotoInListView(String filePath_img, File dir) {
        Windows.hasNewImageOrRecord = true;
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        Bitmap bm = BitmapFactory.decodeFile(filePath_img);
        if (!isFullScreen) {
            btnEnterImageButton.setImageResource(R.drawable.enter_photo1);
            imageLayout.startAnimation(showAnimation);
            imageLayout.setVisibility(View.VISIBLE);
            imageProserve.setImageBitmap(bm);
            textProserve.setText("已将照片保存至相册中");
        } else {
            imageProserveFullscreen.startAnimation(showAnimation);
            imageProserveFullscreen.setVisibility(View.VISIBLE);
            imageProserveFullscreen.setImageBitmap(bm);
        }
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(dir);
        i.setData(uri);
        sendBroadcast(i);
    }

    /**
     * Same preview for a recording, using the key-frame image; it hides the preview after 3 s
     * itself. The recording path has no extension, so both the .mp4 and .avi names are sent to the
     * media scanner.
     */
    private void refreshByVideoNew(String fileVideo, String filePathImg) {
        Windows.hasNewImageOrRecord = true;
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        Bitmap bm = BitmapFactory.decodeFile(filePathImg);
        if (!isFullScreen) {
            btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
            imageLayout.startAnimation(showAnimation);
            imageLayout.setVisibility(View.VISIBLE);
            imageProserve.setImageBitmap(bm);
            textProserve.setText("已将录像保存至相册中");
        } else {
            videoProserveFullscreen.startAnimation(showAnimation);
            videoProserveFullscreen.setVisibility(View.VISIBLE);
            videoProserveFullscreen.setImageBitmap(bm);
        }

        new Thread() {// 启动线程

            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0x64);
            }

        }.start();

        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
        i.setData(uri);
        sendBroadcast(i);
        uri = Uri.fromFile(new File(fileVideo + ".avi"));
        i.setData(uri);
        sendBroadcast(i);
    }

    /**
     * Moves the web-service call off the UI thread; the quality buttons call this after updating
     * their labels.
     */
    private void RtspUrlByQuality(final int quality) {
        new Thread() {
            @Override
            public void run() {
                getRtspUrlByQuality(quality);
            }
        }.start();
    }

    /**
     * Requests play addresses for stream type 1 or 2. Result 0 stores all three new addresses,
     * sets changeQuality and stops the player, and the stopped event (262) then reloads from the
     * new addresses; 2 shows a login-timeout message and leaves after 1.5 s; 11 leaves after 1.5
     * s; other results leave the current stream playing.
     */
    private void getRtspUrlByQuality(final int quality) {
        try {
            JSONObject params = new JSONObject();
            JSONObject getPlayUrlHXReq = new JSONObject();
            JSONObject account = new JSONObject();
            account.put("value", this.account);// 用户名
            account.put("type", "string");
            JSONObject loginSession = new JSONObject();
            loginSession.put("value", this.loginSession);// 登录会话
            loginSession.put("type", "string");
            JSONObject devID = new JSONObject();
            devID.put("value", did);// 设备id
            devID.put("type", "string");
            JSONObject streamType = new JSONObject();
            streamType.put("value", quality + "");// 1-高清 2-流畅
            streamType.put("type", "int");
            JSONObject channelNo = new JSONObject();
            channelNo.put("value", this.channelNo);// 通道号
            channelNo.put("type", "int");

            getPlayUrlHXReq.put("Account", account);
            getPlayUrlHXReq.put("LoginSession", loginSession);
            getPlayUrlHXReq.put("DevID", devID);
            getPlayUrlHXReq.put("StreamType", streamType);
            getPlayUrlHXReq.put("ChannelNo", channelNo);

            params.put("getPlayUrlHXReq", getPlayUrlHXReq);
            Map<String, Object> result = WsUtil.callWs("http://ws.example:9000/cxf/MobileService",
                    "http://ns.example/ns1MobileServices/", "getPlayUrlHX", 110, params, "");
            if (result != null) {
                Map<String, Object> getPlayUrlRes = (Map<String, Object>) ((Map<String, Object>) result.get("Body"))
                        .get("getPlayUrlHXRes");
                Integer res = Integer.valueOf(getPlayUrlRes.get("Result").toString());
                if (res == 0) {
                    directPlayUrl = (String) getPlayUrlRes.get("DirectPlayUrl");
                    relayPlayUrl = (String) getPlayUrlRes.get("RelayPlayUrl");
                    localPlayUrl = (String) getPlayUrlRes.get("LocalPlayUrl");
                    changeQuality = true;
                    mLibVLC.stop();
                } else if (res == 2) {
                    showProgressDialog("登录超时");
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                ActivityPlayRealtime.this.stop();
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                } else if (res == 11) {
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                ActivityPlayRealtime.this.stop();
                            } catch (Exception e) {

                            }
                        }
                    }.start();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Builds a streaming music-stream track at 8000 Hz mono 16-bit with the minimum buffer, which
     * also sets playBufSize for the clip player.
     */
    public void createAudioTrack() {
        playBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, EncodingBitRate);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, EncodingBitRate,
                playBufSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Whole seconds since the epoch; the voice duration is a difference of two of these, so it is
     * rounded down to the second.
     */
    public long getCurrentSec() {
        long time = System.currentTimeMillis() / 1000;
        return time;
    }

    /**
     * Asks the device, on a worker thread, to play the live talk stream at mStreamingUrl_talk; an
     * exception that escapes playVoice reports TALK_CONNECT_ERROR.
     */
    private void openTalk() {
        new Thread() {
            @Override
            public void run() {
                try {
                    playVoice("talk", mStreamingUrl_talk, 100, "2");
                } catch (Exception e) {
                    mUIEventHandler.sendEmptyMessage(TALK_CONNECT_ERROR);
                }
            }
        }.start();
    }

    /**
     * Fits a video size inside the window while keeping its aspect ratio, swapping width and
     * height in portrait. For 1280×720 video in a 1080×2340 portrait window the swapped 720×1280
     * is compared as 720 * 2340 > 1280 * 1080, so the width is fixed at 1080 and the height
     * becomes 1280 * 1080 / 720 = 1920.
     */
    private void fitPreviewToParentByResolution(SurfaceHolder holder, int width, int height) {
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int screenWidth = getWindow().getDecorView().getRootView().getWidth();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时交换宽高
            int temp = width;
            width = height;
            height = temp;
        }
        int adjustedVideoHeight;
        int adjustedVideoWidth;
        if (width * screenHeight > height * screenWidth) {
            adjustedVideoHeight = height * screenWidth / width;
            adjustedVideoWidth = screenWidth;
        } else {
            adjustedVideoHeight = screenHeight;
            adjustedVideoWidth = width * screenHeight / height;
        }
        holder.setFixedSize(adjustedVideoWidth, adjustedVideoHeight);
    }

    /**
     * Advances the clock by one second and formats it as HH:MM:SS with two digits each. From
     * 00:00:59 the next call gives 00:01:00; from 00:59:59 it gives 01:00:00; hours wrap from 23
     * back to 00. The first call after a reset returns 00:00:01.
     */
    private String getTimer() {
        String sec, min, hou;
        if (second == 59) {
            second = 0;
            minute++;
        } else {
            second++;
        }
        if (minute == 60) {
            minute = 0;
            hour++;
        }
        if (hour == 24) {
            hour = 0;
        }
        if (second < 10) {
            sec = "0" + second;
        } else {
            sec = second + "";
        }

        if (minute < 10) {
            min = "0" + minute;
        } else {
            min = minute + "";
        }

        if (hour < 10) {
            hou = "0" + hour;
        } else {
            hou = hour + "";
        }
        return hou + ":" + min + ":" + sec;
    }

    /**
     * Reports a failed camera or microphone open as a toast message through mUIEventHandler when
     * that handler exists.
     */
    private void onOpenDeviceFailed() {
        if (mUIEventHandler != null) {
            Message msg = mUIEventHandler.obtainMessage(UI_EVENT_SHOW_TOAST_MESSAGE);
            msg.obj = "摄像头或MIC打开失败！请确认您已开启相关硬件使用权限！";
            mUIEventHandler.sendMessage(msg);
        }
    }

    /**
     * Marks the live session as not prepared.
     */
    private void onPrepareFailed() {
        isSessionReady = false;
    }

    /**
     * Chooses the toast text for a streaming error and whether to restart: -110 and the -104/-32
     * pair restart at once, -35 shows a warning and restarts only on every fifth occurrence, and
     * any other code restarts after 1 s. Nothing is sent while mUIEventHandler is null.
     */
    private void onStreamingError(int errno) {
        Message msg = mUIEventHandler.obtainMessage(UI_EVENT_SHOW_TOAST_MESSAGE);
        switch (errno) {

            case -110:
                Log.i(TAG, "Timeout when streaming...");
                msg.obj = "连接超时，请检查当前网络是否畅通！我们正在努力重连...";
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    mUIEventHandler.sendEmptyMessage(UI_EVENT_RESTART_STREAMING);
                }
                break;
            case -104:
            case -32:
                msg.obj = "因服务器异常，当前直播已经中断！正在尝试重新推流...";
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    mUIEventHandler.sendEmptyMessage(UI_EVENT_RESTART_STREAMING);
                }
                break;
            case -35:
                Log.i(TAG, "Weak connection...");
                msg.obj = "当前网络不稳定，请检查网络信号！";
                mWeakConnectionHintCount++;
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    if (mWeakConnectionHintCount >= 5) {
                        mWeakConnectionHintCount = 0;
                        mUIEventHandler.sendEmptyMessage(UI_EVENT_RESTART_STREAMING);
                    }
                }
                break;
            default:
                Log.i(TAG, "Unknown error when streaming...");
                msg.obj = "未知错误，当前直播已经中断！正在重试！";
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    mUIEventHandler.sendEmptyMessageDelayed(UI_EVENT_RESTART_STREAMING, 1000);
                }
                break;
        }
    }

    /**
     * 根据加速度计算屏幕方向，并通知handler切换横竖屏
     */
    class OrientationSensorListener implements SensorEventListener {
        /**
         * Converts accelerometer readings into a screen angle and posts message 888 with it, but
         * only while sensor_flag equals isFullScreen, meaning the last tilt seen by the second
         * listener disagrees with the displayed mode.
         */
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sensor_flag != !isFullScreen.booleanValue()) {
                float[] values = event.values;
                int orientation = ORIENTATION_UNKNOWN;
                float X = -values[_DATA_X];
                float Y = -values[_DATA_Y];
                float Z = -values[_DATA_Z];
                // The angle is computed only when the horizontal components are large enough, X² +
                // Y² at least a quarter of Z²; a device lying flat leaves orientation at -1, which
                // the 888 case ignores.
                float magnitude = X * X + Y * Y;
                if (magnitude * 4 >= Z * Z) {
                    float OneEightyOverPi = 57.29578f;
                    // atan2 gives radians, converted to degrees; 90 minus that is wrapped into
                    // 0–359. Upright, with x near 0 and y near 9.8, it gives 0; with x near 9.8
                    // and y near 0 it gives 270, which requests landscape.
                    float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                    orientation = 90 - Math.round(angle);
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }
                if (rotateHandler != null) {
                    rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
                }
            }
        }
    }

    /**
     * 根据加速度更新方向标志，必要时重新注册方向监听
     */
    class OrientationSensorListener2 implements SensorEventListener {
        /**
         * Runs the same angle calculation as OrientationSensorListener, but only records the tilt
         * class in sensor_flag, and re-registers the first listener once the tilt matches the
         * displayed mode, which restores automatic rotation after the fullscreen button
         * unregistered it.
         */
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            float magnitude = X * X + Y * Y;
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29578f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Same bands as the 888 case: 226–289 counts as landscape, 291–359 and 1–69 as
            // portrait; other angles keep the previous value.
            if (orientation > 225 && orientation < 290) {
                sensor_flag = false;
            } else if ((orientation > 290 && orientation < 360) || (orientation > 0 && orientation < 70)) {
                sensor_flag = true;
            }
            // True when the tilt agrees with the displayed mode, e.g. portrait shown and portrait
            // tilt; registering the first listener again lets it react to the next disagreement.
            if (!isFullScreen.booleanValue() == sensor_flag) {
                sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }
}
