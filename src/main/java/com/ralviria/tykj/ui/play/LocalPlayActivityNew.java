/*
 * Plays a local media file through LibVLC on a SurfaceView, with pause, seek, snapshot and
 * recording controls in separate portrait and landscape layouts. onCreate reads the intent extras,
 * builds the UI Handler, registers two accelerometer listeners and wires the views; onStart
 * obtains the LibVLC instance and turns filePath into pathUri; onResume loads that media. Player
 * events arrive in VideoEventHandler, which posts numbered messages to the UI handler; that
 * handler updates the seek bars, dialogs, record timer and traffic readout. Background threads and
 * TimerTasks also post there, so every view change runs on the main thread. Every exit path ends
 * in stop(), which releases the player, reports traffic and then finishes the activity.
 */
package com.ralviria.tykj.ui.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.tykj.ui.adapter.ScreenAdpter;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.CustomProgress;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

public class LocalPlayActivityNew extends Activity implements
		SurfaceHolder.Callback, OnClickListener, IVideoPlayer,
		OnGestureListener,  OnTouchListener {

	private final static String TAG = LocalPlayActivityNew.class
			.getCanonicalName();
	private RelativeLayout controlRl;
	private RelativeLayout controlRl3;
	private SurfaceHolder mSurfaceHolder;
	private SharedPreferences sharedPrefs;
	private LibVLC mLibVLC;
	private SurfaceView playSurface;
	private RelativeLayout videoRl;
	private TextView speedTv;
	private ImageButton btnBck;
	private ImageButton btnRecord;
	
	private ImageView btnVolume;
	private TextView progress_left;
	private TextView progress_right;
	private TextView progress_left2;
	private TextView progress_right2;

	private TextView speedTvFullscreen;
	private CustomProgress mCustomProgress;
	private ImageButton btnPhoto;
	private ImageView nomalScreBtn;
	private ImageView btnSpeedUp;
	private ImageView closeSpeed;
	private ImageButton btnRecordFullscreen;
	private ImageView volumeFullscreen;
	private ImageButton btnPhotoFullscreen;
	private ImageButton btnBackFullscreen;
	private ImageButton sp_play;
	private RelativeLayout imageLayout;
	private ImageView imageProserve;
	private TextView textProserve;
	private ImageView imageProserveFullscreen;
	private ImageView videoProserveFullscreen;
	private ImageView btnEnterImageButton;
	private TextView textRecordTimer;
	private ProgressBar videoProgressBar;
	private RelativeLayout camera_rl;
	private TextView text_record;
	private RelativeLayout fullscreenControlRl1;
	private RelativeLayout fullscreenControlRl2;
	private TextView bigTitleTv;
	private RelativeLayout bigTitleRl;
	private RelativeLayout speedyUpRl;
	private RelativeLayout overlayH;
	private RelativeLayout overlayV;
	/**
	 * Record-timer counters. getTimer advances them on each PHOTO_WITH_DATA tick, and message 18
	 * resets them to zero.
	 */
	private int second;
	private int minute;
	private int hour;
	private SeekBar play_progressbar;
	private SeekBar play_progressbar2;
	private ImageButton stopVedio;
	private ImageButton stopVedio2;
	private LinearLayout recordTimerRl6;
	/**
	 * Holds the intent's "filepath" extra at first. The snapshot and record handlers overwrite it
	 * with their output paths, and event 276 overwrites it with the path the player reports.
	 * onStart derives pathUri from whatever value it holds at that moment.
	 */
	private String filePath;
	private String did, devName;
	private String terminalFactory, publicIpAddress, subStunIp;
	private Integer publicPort, stunPort, subStunPort;
	private ProgressDialog mProgressDialog;
	private Socket socket;
	private Timer timer, timer1;
	/**
	 * Path of the snapshot taken when a recording stops. Event 276 stores it in the recording's
	 * database row.
	 */
	private String recordWithPhotofilePath = "";
	private boolean insertRecordFlag = false;// 使用流插入标志
	private boolean refreshCameraFlag = false;// 刷新标志
	private BroadcastReceiver receiver;
	AlertDialog.Builder builder;
	AlertDialog alert;

	/**
	 * m_keep_running drives the read loop in PCMAudioTrack.run. PCMAudioTrack.init sets it to true
	 * and free() clears it.
	 */
	PCMAudioTrack m_player = null;
	private boolean m_keep_running;// 主线程run函数中while循环运行的控制变量

	private static final int bitsPerSample = 16;// PCM位深
	private static final int numChannels = 1;// 单声道是MONO,双声道是STEREO
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	private AudioRecord audioRecord = null;

	private AudioTrack audioTrack = null;
	private int playBufSize = 0;
	private int recBufSize = 0;
	private Thread recordingThread = null;
	/**
	 * Together with channelConfiguration and EncodingBitRate this gives createAudioTrack its
	 * format: 8000 Hz, one channel, 16-bit PCM.
	 */
	private static int sampleRate = 8000; // 8k采样率
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;// 1通道采样
	private Handler handler;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;// 16位pcm采样
	/**
	 * Dash-separated fields with no spaces or colons, so the timestamp can be embedded in snapshot
	 * and recording file names.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Message code posted once a second by the record TimerTask. The handler answers it by writing
	 * getTimer's next value into textRecordTimer.
	 */
	private static final int PHOTO_WITH_DATA = 5566;
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
	/**
	 * onClick on the surface uses these as message codes. Surface taps increment clickCount, and a
	 * thread that wakes after 500 ms decides between them.
	 */
	public static final int oneCount = 11;// 单击
	public static final int doubleCount = 22;// 双击
	public int clickCount = 0;// 点击次数
	public long lastClickTime = -1;// 第一次点击，设置时间间隔判断
	public long secondClickTime = -1;// 第二次点击，设置时间间隔判断

	private boolean isSpeak = false; // 是否正在对讲

	/**
	 * Event 265 (end reached) clears this. Event 274 acts only while it is still true, so a late
	 * vout event after the end is ignored.
	 */
	private boolean isPlaying = true;// 视频播放正常
	private boolean isMute = false;// 静音处理
	private Boolean isFullScreen = false;// false为正常大小

	private boolean isRecording = false;// 正在录制
	private String mVideoTitle;// 视频标题
	private String mVideoTitleNew;// 视频标题
	private String pathUri;
	private Integer mVideoHeight;
	private Integer mVideoWidth;
	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;
	/**
	 * Music-stream volume saved just before muting. Unmuting restores it, and so does onStop when
	 * the stream is left at zero.
	 */
	private Integer mVolume = 0;// 用于静音处理中获取当前手机的音量
	private boolean changeQuality = false;// 是否需要改变码流的标识
	private Integer playUrlType = 0;// localplay里需要用到的playUrlType

	/**
	 * Latest buffering percentage from event 259. Message 130 shows it in the progress dialog.
	 */
	private float buffering = 0; // 视频播放缓冲百分比
	private boolean isBuffering = false;

	/**
	 * Set in onCreate. stop() reports endTime minus this value as the session length in
	 * milliseconds.
	 */
	private long startTime = 0L;
	private Thread updateTimeThread = null;
	private boolean updateTimeThreadFlag = false;
	/**
	 * 1024 × 1024. Message 81 uses it as the divisor for the MB display.
	 */
	private long mb = 1048576;// 1*2^20 byte
	DecimalFormat df = new DecimalFormat("##0.00");
	private long speed = 0;
	private long speedCount = 0;
	/**
	 * Both counters start from the device-wide TrafficStats totals (received plus sent bytes)
	 * taken when the activity is constructed. Message 81 measures later deltas against them, so
	 * the figures cover every app's traffic, not just this player's.
	 */
	private long initDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private long lastDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private double totalDataflow = 0;
	private long recordStartTime = 0;
	private long recordEndTime = 0;
	/**
	 * Playback position in milliseconds. onPause, the pause buttons and a double tap save it, and
	 * it is restored with setTime on resume.
	 */
	private int timeShift = 0;
	private boolean isPause = false;
	private boolean isStopped = false;
	private TimerTask timerTask;
	private TimerTask timerTask1;
	/**
	 * playTimes and endTimes count events 274 and 265, so messages 87 and 89 are posted only on
	 * the first occurrence of each.
	 */
	private int playTimes;
	private int endTimes;
	private int limitTime;
	private float oldDistance;

	/**
	 * Both listeners use the same accelerometer. listener posts orientation messages (888) that
	 * rotate the screen; listener1 tracks how the device is held and re-registers listener once
	 * the device matches the chosen mode.
	 */
	private Sensor sensor,sensor1;
	private SensorManager sm,sm1;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;

	/**
	 * Must run after initHandler, because OrientationSensorListener captures the handler field
	 * when it is constructed. onDestroy unregisters both listeners.
	 */
	private void initFull(){
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor,
				SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1,
				SensorManager.SENSOR_DELAY_UI);
	}
	
	/**
	 * The call order matters. getValue runs before initComponents because the title is used there.
	 * initHandler runs before initFull and initComponents because the listener and the update
	 * thread post to handler right away. initComponents sets mSurfaceHolder, which is used further
	 * down.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localplaynew);
		// The loading dialog stays up until event 274 arrives while isPlaying is true.
		showProgressDialog(null);
		
		getVolume();
		getValue();
		
		initHandler();
		initFull();
		initComponents();// 初始化视频组件
		
		startTime = new Date().getTime();
		// Confirmation shown when the user leaves while recording. The positive button calls
		// stop(); the negative button only closes the dialog, so recording continues.
		builder = new AlertDialog.Builder(this);
		builder.setMessage("正在录像中，是否继续退出?")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// 退出页面
						stop();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alert = builder.create();

		// 注册网络监听
		receiver = new BroadcastReceiver() {

			// Runs on every connectivity change. When neither mobile nor Wi-Fi reports connected,
			// it asks first if recording is under way, otherwise it stops at once; the toast is
			// shown in both cases.
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					if (isRecording) {
						alert.show();
					} else {
						stop();
					}
					Toast.makeText(context, "网络连接异常,请检查网络",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		// onDestroy unregisters it, so each activity instance registers exactly once.
		registerReceiver();

		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
		// When the activity starts in landscape, this applies the same full-screen layout as the
		// landscape branch of onConfigurationChanged: portrait bars hidden, landscape bars shown
		// with the 6-second auto-hide timer, and the video area and surface stretched to the
		// display size.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFullScreen = true;
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);
			ViewGroup.LayoutParams params = playSurface.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = getSharedPreferences("189tykj",
					Context.MODE_PRIVATE);
		}

	}

	/**
	 * super is not called. The activity finishes only through stop(), which ends by posting 84.
	 */
	public void onBackPressed() {
		if (isRecording) {
			alert.show();
		} else {
			stop();
		}
	}

	/**
	 * Uses the shared instance from Util. If that fails, mLibVLC stays null; the later null checks
	 * skip playback, and surfaceChanged falls into stop(). mEventHandler is registered here and
	 * removed again in stop().
	 */
	@Override
	protected void onStart() {
		super.onStart();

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
		if (mLibVLC != null) {
			try {
				pathUri = LibVLC.nativeToURI(filePath);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	/**
	 * The position is read before pausing so that onResume can seek back to it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Pause playing
		if (mLibVLC != null) {
			try {
				timeShift = (int) (mLibVLC.getTime());
				mLibVLC.pause();
				playSurface.setKeepScreenOn(false);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	@Override
	protected void onResume() {
		// When the user had paused (isPause), nothing is reloaded here. Playback then resumes
		// through the pause buttons, a double tap or sp_play.
		super.onResume();

		// Resume playing
		if (mLibVLC != null && !isPause) {
			try {
				// Restores the saved position and reloads the media on every resume not paused by
				// the user, including the first one.
				mLibVLC.setTime(timeShift);
				play_progressbar.setProgress(timeShift);
				play_progressbar2.setProgress(timeShift);
				mLibVLC.readMedia(pathUri, false, null, null, true);
				playSurface.setKeepScreenOn(true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * isFullScreen is set before each orientation request (button or message 888), so this method
	 * reads the target mode rather than the old one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isFullScreen) {
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl1.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.GONE);
			// Cancels the landscape auto-hide timer, which is meaningless in portrait.
			timer1.cancel();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The video area gets the screen height minus the title bar and the bottom control
			// bar. For example, 1920 − 120 − 200 = 1600 px.
			int resolutionH = dm.heightPixels;
			int height = resolutionH - bigTitleRl.getLayoutParams().height
					- controlRl.getLayoutParams().height;
			ViewGroup.LayoutParams params = videoRl.getLayoutParams();
			params.height = height;
			params.width = dm.widthPixels;
			videoRl.setLayoutParams(params);
			// Fits the surface inside the area at the video's aspect ratio. Before setSurfaceSize
			// has run, mVideoWidth and mVideoHeight are null, and unboxing them throws; that
			// exception is caught and the resize is skipped.
			try {
				ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(
						videoRl.getLayoutParams().width,
						videoRl.getLayoutParams().height, mVideoWidth,
						mVideoHeight);
				ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
				params1.height = result.height;
				params1.width = result.width;
				playSurface.setLayoutParams(params1);
				playSurface.invalidate();
			} catch (Exception e) {
			}

		} else {
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);
			ViewGroup.LayoutParams params = playSurface.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = getSharedPreferences("189tykj",
					Context.MODE_PRIVATE);
		}

	}

	/**
	 * Clearing the flag and interrupting ends the one-second update loop. Cancelling both timers
	 * stops further 3030 and PHOTO_WITH_DATA posts.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		try {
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
			mLibVLC = null;
		} catch (Exception e) {
		}

		// Asks the main activity's web page to refresh itself. The try/catch inside the script
		// keeps it harmless when no refreshself function exists.
		MainActivity.mainActivity.sendJavascript("try{refreshself();}catch(e){}");

	}

	/**
	 * If the music stream is at zero (for example, after muting here), the saved volume is
	 * restored so the mute does not outlive this screen. stop() does nothing after its first call.
	 */
	protected void onStop() {
		if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			setVolume(mVolume);
		}
		stop();
		super.onStop();
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播
	 */
	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * 展示对话框
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		try {
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, null, true, null);
			}
			if (msg == null) {
				mCustomProgress.setMessage(getResources().getString(
						R.string.loadvideo));
			} else {
				mCustomProgress.setMessage(msg);
			}
			mCustomProgress.show();

		} catch (Exception e) {
		}
	}

	/**
	 * 隐藏对话框
	 */
	private void hideProgressDialog() {
		// Clearing the reference makes the next showProgressDialog create a new dialog.
		if (mCustomProgress != null) {
			mCustomProgress.dismiss();
			mCustomProgress = null;
		}
	}

	/**
	 * 获取当前设备音量
	 */
	private int getVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	/**
	 * 设置当前音量
	 */
	private void setVolume(int volume) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A flags value of 0 changes the volume without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * 获取对话框传递的值
	 */
	@SuppressLint("NewApi")
	private void getValue() {
		mVideoTitle = getIntent().getStringExtra("videoTitle");
		filePath = getIntent().getStringExtra("filepath");
		did = getIntent().getStringExtra("did");
		devName = getIntent().getStringExtra("devName");
		// mVideoTitleNew drops the title's last two characters and is used as the file-name prefix
		// and the recording's name in the database. For example, "Camera01" becomes "Camera". It
		// stays null when the title has two characters or fewer.
		if (mVideoTitle.length()>2) {
			mVideoTitleNew = mVideoTitle.substring(0, mVideoTitle.length()-2);
		}
		

	}

	/**
	 * 初始化视频组件
	 */
	private void initComponents() {
		// ---------------------顶部-----------------------

		bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);

		/**
		 * 标题
		 */
		bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
		bigTitleTv.setText(mVideoTitle);
		bigTitleTv.setTextSize(20);
		bigTitleTv.setVisibility(View.VISIBLE);
		bigTitleRl.setVisibility(View.VISIBLE);
		/**
		 * 退出按钮
		 */
		btnBck = (ImageButton) findViewById(R.id.btn_bck);
		// Same exit rule as onBackPressed.
		btnBck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					alert.show();
				} else {
					stop();
				}
			}
		});

		// ---------------------视频播放部分-----------------------

		/**
		 * 播放区域
		 */
		camera_rl = (RelativeLayout) findViewById(R.id.camera_rl);
		camera_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});

		videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);

		sp_play = (ImageButton) findViewById(R.id.sp_play);
		// Overlay play button. It resumes from wherever the player currently is and switches both
		// pause buttons back to the pause icon.
		sp_play.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (!mLibVLC.isPlaying()) {
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
					stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
				}
			}

		});

		recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
		/**
		 * 录制计时器
		 */
		textRecordTimer = (TextView) findViewById(R.id.text_timer);

		/**
		 * 静音按钮
		 */
		btnVolume = (ImageView) findViewById(R.id.volume);
		// Mutes by setting the music stream to zero rather than muting the player. The landscape
		// button shares isMute but updates only its own icon.
		btnVolume.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!isMute) {
					getVolume();
					setVolume(0);
					isMute = true;
					btnVolume.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});
		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
		// Shared by the portrait zoom button and the landscape back button. Unregistering the
		// orientation listener keeps the sensor from rotating the screen straight back;
		// OrientationSensorListener2 re-registers it once the device is held in the chosen
		// orientation.
		OnClickListener fullScreListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sm.unregisterListener(listener);
                if (!isFullScreen) {
            		isFullScreen  = true;
    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			} else {
    				isFullScreen  = false;
    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			}

			}
		};
		nomalScreBtn.setOnClickListener(fullScreListener);
		/**
		 * 控制栏显示的速度tv
		 */
		speedTv = (TextView) findViewById(R.id.speed_tv);

		/**
		 * 进度条
		 */
		progress_left = (TextView) findViewById(R.id.progress_left);

		progress_right = (TextView) findViewById(R.id.progress_right);

		stopVedio = (ImageButton) findViewById(R.id.stopVedio);
		play_progressbar = (SeekBar) findViewById(R.id.play_progressbar);
		stopVedio.setOnClickListener(this);
		play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);
		/**
		 * 进度条2
		 */
		progress_left2 = (TextView) findViewById(R.id.progress_left2);

		progress_right2 = (TextView) findViewById(R.id.progress_right2);

		stopVedio2 = (ImageButton) findViewById(R.id.stopVedio2);
		play_progressbar2 = (SeekBar) findViewById(R.id.play_progressbar2);
		stopVedio2.setOnClickListener(this);
		play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);

		// Posts 81 once a second, which refreshes the speed readout, until onDestroy clears the
		// flag.
		updateTimeThreadFlag = true;
		updateTimeThread = new Thread() {

			@Override
			public void run() {

				while (updateTimeThreadFlag) {
					handler.sendEmptyMessage(81);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}
		};
		updateTimeThread.start();

		// ---------------------图片提示部分-----------------------

		/**
		 * 图片提示布局
		 */

		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		/**
		 * 图片
		 */
		imageProserve = (ImageView) findViewById(R.id.imageProserve);
		imageProserve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		/**
		 * 提示文字
		 */
		textProserve = (TextView) findViewById(R.id.textProserve);

		/**
		 * 去相册按钮
		 */
		btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);
		// Only finish() is called here. The resulting onStop then calls stop(), which releases the
		// player.
		btnEnterImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshCameraFlag = true;
				finish();
			}
		});

		// ---------------------SpeedyUp部分-----------------------

		/**
		 * SpeedUp判断布局
		 */
		speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
		/**
		 * SpeedUp提示按钮
		 */
		btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
		/**
		 * SpeedUp关闭按钮
		 */
		closeSpeed = (ImageView) findViewById(R.id.close_speed);
		// Only shows a toast; no other action is taken.
		btnSpeedUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast.makeText(LocalPlayActivityNew.this, "正在加速", Toast.LENGTH_SHORT)
						.show();

			}
		});
		closeSpeed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				speedyUpRl.setVisibility(View.GONE);

			}
		});

		// ---------------------横屏部分-----------------------

		/**
		 * 第一控制条
		 */
		fullscreenControlRl1 = (RelativeLayout) findViewById(R.id.control_rl1_fullscreen);

		/**
		 * 拍照按钮
		 */
		btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);

		/**
		 * 录制按钮
		 */
		btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);

		imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
		videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);
		imageProserveFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCameraFlag = true;
				finish();
			}
		});
		videoProserveFullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshCameraFlag = true;
				finish();
			}
		});

		/**
		 * 第二控制条
		 */
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);

		/**
		 * 返回按钮
		 */
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);

		/**
		 * 静音按钮
		 */
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);

		/**
		 * 速度显示
		 */
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);

		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!isMute) {
					getVolume();
					setVolume(0);
					isMute = true;
					volumeFullscreen
							.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					volumeFullscreen
							.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});
		/**
		 * 拍照按钮
		 */
		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);

		// Hides the control bars, then writes a PNG named mVideoTitleNew-timestamp.png into
		// MainActivity.IMG_PATH at the video's own size. On success it adds a database row, shows
		// the thumbnail and posts 100 after 2 s to fade it. An exception (for example, the size is
		// not known yet) produces the "wait for playback" toast.
		OnClickListener photoListener = new OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				if (controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
				}
				if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
					fullscreenControlRl1.setVisibility(View.GONE);
					fullscreenControlRl2.setVisibility(View.GONE);
				}
				// 1、建立存储空间
				File dir = new File(MainActivity.IMG_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// 2、拍照
				String filename=mVideoTitleNew + "-"
						+ sdf.format(new Date())+".png";
				filePath = dir.getAbsolutePath() + "/" + filename;
				try {
					boolean isSuccess = mLibVLC.takeSnapShot(filePath,
							mVideoWidth, mVideoHeight);
					if (isSuccess) {
						// 3、更新数据库
						DbUtil.insertRecord(did, 0, filename, filePath, devName,"");

				    	// 4、刷新图片显示区域
				    	refreshPhotoInListView(filePath, new File(filePath));
				    	new Thread(){
				    		
				    		@Override
				    		public void run() {
				    			try {
				    				Thread.sleep(2000);
				    			} catch (InterruptedException e) {
				    				e.printStackTrace();
				    			}
				    			handler.sendEmptyMessage(100);
				    		}
				    	}
				    	.start();
					} else {
						Toast.makeText(getApplicationContext(), "视频抓拍失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "待视频播放正常播放时再截图",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		btnPhoto.setOnClickListener(photoListener);
		btnPhotoFullscreen.setOnClickListener(photoListener);

		controlRl = (RelativeLayout) findViewById(R.id.control_rl);
		controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
		/**
		 * 录制按钮
		 */
		btnRecord = (ImageButton) findViewById(R.id.btn_record);

		/**
		 * 录制提示
		 */

		text_record = (TextView) findViewById(R.id.text_record);

		// 录制
		OnClickListener recordListener = new OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				if (isRecording) {
					if (controlRl3.getVisibility() == View.VISIBLE) {
						controlRl3.setVisibility(View.GONE);
					}
					if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					File dir = new File(MainActivity.IMG_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					recordWithPhotofilePath = dir.getAbsolutePath() + "/" + did
							+ "录像截图" + "-" + sdf.format(new Date());

					try {
						mLibVLC.takeSnapShot(
								recordWithPhotofilePath, mVideoWidth,
								mVideoHeight);

					} catch (Exception e) {

					}

					isRecording = false;
					// 停止录制
					mLibVLC.StopRecording();
					recordEndTime = new Date().getTime();

					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen
							.setBackgroundResource(R.drawable.hp_2);

					text_record.setText("录制");
					text_record.setTextColor(android.graphics.Color.BLACK);
					
					refreshByVideoNew(filePath, recordWithPhotofilePath);
					
					/**
					 * 重置录制计时器
					 */
					handler.sendEmptyMessage(18);
				} else {
					if (!isRecording) {
						btnRecord.setBackgroundResource(R.drawable.record_stop);
						btnRecordFullscreen
								.setBackgroundResource(R.drawable.hp_full);
						text_record.setText("录制中");
						text_record.setTextColor(android.graphics.Color.RED);
						isRecording = true;
						// The recording path has no extension. refreshByVideoNew later asks the
						// media scanner about both .mp4 and .avi.
						File dir = new File(MainActivity.VIDEO_PATH);

						if (!dir.exists()) {
							dir.mkdirs();
						}
						String filename = mVideoTitleNew + "-"
								+ sdf.format(new Date());
						filePath = dir.getAbsolutePath() + "/" + filename;
						// Only a successful start records the start time and sets
						// insertRecordFlag. A failure undoes the UI switch, so message 82 then
						// sees isRecording false and starts no timer.
						if (mLibVLC.isRecordable()
								&& mLibVLC.StartRecording(filePath)) {
							recordStartTime = new Date().getTime();
							insertRecordFlag = true;

						} else {
							Toast.makeText(getApplicationContext(), "录像失败",
									Toast.LENGTH_SHORT).show();
							insertRecordFlag = false;
							isRecording = false;
							btnRecord.setBackgroundResource(R.drawable.sssp_lz);
							btnRecordFullscreen
									.setBackgroundResource(R.drawable.hp_2);
							text_record.setText("录制");
							text_record.setTextColor(android.graphics.Color.BLACK);

						}
					}
					handler.sendEmptyMessage(82);
				}
			}
		};
		btnRecord.setOnClickListener(recordListener);
		btnRecordFullscreen.setOnClickListener(recordListener);

		/**
		 * 视频区域
		 */
		videoRl = (RelativeLayout) findViewById(R.id.video_rl);
		// Initial portrait sizing, computed the same way as in onConfigurationChanged: display
		// height minus the title bar and control bar heights.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int resolutionH = dm.heightPixels;
		int height = resolutionH - bigTitleRl.getLayoutParams().height
				- controlRl.getLayoutParams().height;
		ViewGroup.LayoutParams params = videoRl.getLayoutParams();
		params.height = height;
		params.width = dm.widthPixels;
		videoRl.setLayoutParams(params);

		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		mSurfaceHolder = playSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		// 回调事件
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);
		ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
		params1.height = height;
		params1.width = dm.widthPixels;
		playSurface.setLayoutParams(params1);
		detector = new GestureDetector((OnGestureListener) this);
		sharedPrefs = getSharedPreferences("189tykj",
				Context.MODE_PRIVATE);

	}

	private void initHandler() {
		// Handler() binds to the looper of the creating thread, which is the main thread in
		// onCreate. That is why threads and TimerTasks post here instead of touching views
		// directly.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 11:// 单击

					// Landscape: a tap only shows the hidden bars, fading them in over 1 s, and
					// restarts the 6-second auto-hide. Portrait: a tap toggles controlRl3.
					if (isFullScreen != null && isFullScreen) {
						if (fullscreenControlRl1.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(
									0.0f, 1.0f);
							showAnimation.setDuration(1000);
							fullscreenControlRl1
									.startAnimation(showAnimation);
							fullscreenControlRl1.setVisibility(View.VISIBLE);
							fullscreenControlRl2
									.startAnimation(showAnimation);
							fullscreenControlRl2.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();

						}
					} else {
						if (controlRl3.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(
									0.0f, 1.0f);
							showAnimation.setDuration(1000);
							controlRl3.startAnimation(showAnimation);
							controlRl3.setVisibility(View.VISIBLE);
						} else {
							AlphaAnimation hideAnimation = new AlphaAnimation(
									1.0f, 0.0f);
							hideAnimation.setDuration(1000);
							controlRl3.startAnimation(hideAnimation);
							controlRl3.setVisibility(View.GONE);

						}
					}

					break;
				// Same pause toggle as the stopVedio buttons. Pausing saves the position; resuming
				// plays and seeks back to it.
				case doubleCount:
					if (!isPause) {
						isPause = true;
						mLibVLC.pause();
						timeShift = (int) (mLibVLC.getTime());
						sp_play.setVisibility(View.VISIBLE);
						stopVedio
								.setBackgroundResource(R.drawable.control_right_press);
						stopVedio2
								.setBackgroundResource(R.drawable.control_right_press);
					} else {
						isPause = false;
						mLibVLC.play();
						mLibVLC.setTime(timeShift);
						play_progressbar.setProgress(timeShift);
						play_progressbar2.setProgress(timeShift);
						sp_play.setVisibility(View.GONE);
						stopVedio
								.setBackgroundResource(R.drawable.btn_pause_press);
						stopVedio2
								.setBackgroundResource(R.drawable.btn_pause_press);
					}
					break;
				// Hides and clears the record-timer display, zeroes the counters and cancels the
				// TimerTask's timer.
				case 18:
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				case 81:
					if (mLibVLC != null && mLibVLC.isPlaying()) {

						long currDataflow = TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes();
						totalDataflow = currDataflow - initDataflow;
						// Bytes since the previous one-second tick, converted to KB. For example,
						// counters moving from 1,000,000 to 1,204,800 give 204800 / 1024 = 200,
						// shown as "200KB/S".
						speed = (currDataflow - lastDataflow) / 1024;
						lastDataflow = currDataflow;
						speedTv.setText(speed + "KB/S");
						speedTvFullscreen.setText(speed + "KB/S");

						StringBuffer dataflow = new StringBuffer("");
						// Picks the unit by size: under 1024 stays in bytes, under mb is shown in
						// KB, and anything larger in MB, each with two decimals from df.
						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow + "B");
						} else {
							if (totalDataflow >= 1024 && totalDataflow < mb) {
								float flow = (float) (totalDataflow / 1024.0);
								dataflow.append(df.format(flow) + "KB");
							} else {
								float flow = (float) (totalDataflow / (mb * 1.0));
								dataflow.append(df.format(flow) + "MB");
							}
						}
					} else {

						StringBuffer dataflow = new StringBuffer("");

						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow + "B");
						} else {
							if (totalDataflow >= 1024 && totalDataflow < mb) {
								float flow = (float) (totalDataflow / 1024.0);
								dataflow.append(df.format(flow) + "KB");
							} else {
								float flow = (float) (totalDataflow / (mb * 1.0));
								dataflow.append(df.format(flow) + "MB");
							}
						}

						// Shows zero speed whenever the player is null or not playing.
						speedTv.setText("0KB/S");
						speedTvFullscreen.setText("0KB/S");
					}
					break;
				case 82:
					// Schedules PHOTO_WITH_DATA every 1000 ms after a 1000 ms delay, starting from
					// the "00:00:00" set just before. A new Timer replaces the field on every
					// recording.
					if (isRecording) {
						recordTimerRl6.setVisibility(View.VISIBLE);
						textRecordTimer.setText("00:00:00");
						timerTask = new TimerTask() {

							@Override
							public void run() {
								handler.sendEmptyMessage(PHOTO_WITH_DATA);
							}
						};
						timer = new Timer();
						timer.schedule(timerTask, 1000, 1000);
					}
					break;
				// Posted by the stop thread to replace the dialog with the closing text on the
				// main thread.
				case 83:
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				// The last step of stop(). Finishing here, after the player has been released,
				// ends the activity.
				case 84:
					hideProgressDialog();
					finish();
					break;
				case 87:
					// 设置第一次播放的总进度时间
					try {
						if (mLibVLC != null && mLibVLC.isPlaying()) {
							int length = (int) mLibVLC.getLength();
							play_progressbar.setMax(length);
							play_progressbar.setProgress(0);
							play_progressbar2.setMax(length);
							play_progressbar2.setProgress(0);
							showVideoTime(0, length);
						}
					} catch (Exception e) {
					}
					break;
				case 88:
					// Each position-changed event clears isBuffering and moves both bars to the
					// current time in milliseconds.
					isBuffering = false;
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						try {
							int time = (int) mLibVLC.getTime();
							float pos = mLibVLC.getPosition();
							Log.i("TEST_LISE","Position : "+pos+", time : "+time);
							int length = (int) mLibVLC.getLength();
							play_progressbar.setProgress(time);
							play_progressbar2.setProgress(time);
							showVideoTime(time, length);
						} catch (Exception e) {

						}

					}
					break;
				case 89:
						// End of media. The closing message stays up for 3 s, then stop() runs on
						// a background thread.
						showProgressDialog("视频播放即将关闭");
						new Thread() {

							@Override
							public void run() {
								try {
									Thread.sleep(3000);
									LocalPlayActivityNew.this.stop();
								} catch (Exception e) {

								}
							}

						}.start();
					
					break;
				case 100:
					// Fades out whichever snapshot or recording preview is visible. The preview
					// code posts this 2 s after showing one.
					AlphaAnimation hideAnimation = new AlphaAnimation(1.0f,
							0.0f);

					hideAnimation.setDuration(1000);
					if (imageLayout.getVisibility() == View.VISIBLE) {
						imageLayout.startAnimation(hideAnimation);
						imageLayout.setVisibility(View.GONE);
					}

					if (imageProserveFullscreen.getVisibility() == View.VISIBLE) {

						imageProserveFullscreen.startAnimation(hideAnimation);
						imageProserveFullscreen.setVisibility(View.GONE);

					}
					if (videoProserveFullscreen.getVisibility() == View.VISIBLE) {
						videoProserveFullscreen.startAnimation(hideAnimation);
						videoProserveFullscreen.setVisibility(View.GONE);
					}

					break;
				case PHOTO_WITH_DATA:
					textRecordTimer.setText(getTimer().trim());
					break;
				// Also handled by VideoPlayerHandler, which is where setSurfaceSize actually sends
				// it.
				case 118:
					changeSurfaceSize();
					break;
				case 119:
					// Playback error. The message is shown for 1.5 s before stop().
					showProgressDialog("不能播放该文件");
					new Thread() {

						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								LocalPlayActivityNew.this.stop();
							} catch (Exception e) {

							}
						}

					}.start();
					break;
				case 121://顶部提示条
					overlayV.setVisibility(View.GONE);
					break;
				case 128://底部提示条
					overlayH.setVisibility(View.GONE);
					break;
				case 130:
					// The percentage is the raw float from event 259. For example, 40.0 is shown
					// with a percent sign after it.
					showProgressDialog("数据缓冲中，" + buffering + "%");
					break;
				case 131:
					hideProgressDialog();
					break;
				case 132:
					Toast.makeText(LocalPlayActivityNew.this, "数据缓冲中，请稍候退出",
							Toast.LENGTH_SHORT).show();
					break;
				case 133:
					Toast.makeText(LocalPlayActivityNew.this, "该设备不支持云台控制",
							Toast.LENGTH_SHORT).show();
					break;
				case 134:
					Toast.makeText(LocalPlayActivityNew.this, "焦距放大中...",
							Toast.LENGTH_LONG);
					break;
				case 135:
					Toast.makeText(LocalPlayActivityNew.this, "焦距缩小中...",
							Toast.LENGTH_LONG);
					break;
				case 136:
					Toast.makeText(LocalPlayActivityNew.this, "已达最大焦距",
							Toast.LENGTH_LONG);
					break;
				case 137:
					Toast.makeText(LocalPlayActivityNew.this, "已达最小焦距",
							Toast.LENGTH_LONG);
					break;
				case 144:
					Toast.makeText(LocalPlayActivityNew.this, "操作失败",
							Toast.LENGTH_LONG);
					break;
				case 145:
					// Advances videoProgressBar by one step per message. videoProgress posts this
					// every 100 ms, so a max of 100 takes about 10 s; at max the thread is told to
					// end and stop() runs.
					if (videoProgressBar.getProgress() < videoProgressBar.getMax()) {
						videoProgressBar.setProgress(videoProgressBar
								.getProgress() + 1);
					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				case 888:
					// Degrees 0–359 from OrientationSensorListener, or -1 when unknown. The ranges
					// 45–135 and 135–225 are ignored; 225–315 switches to landscape, and 315–360
					// or 0–45 to portrait. The exact boundaries 45, 135, 225 and 315, as well as 0
					// and -1, match no branch, so nothing changes. For example, 270 gives
					// landscape.
					int o = msg.arg1;
					if ( 45 < o && o < 135 || 135 < o && o < 225)
						return;
					if ( 225 < o && o < 315){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                    sensor_flag = false;
		                isFullScreen  = true;
					}
					if ( 315 < o && o < 360 || 0< o  && o < 45) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						sensor_flag = true;
		                isFullScreen  = false;
					}
						
					break;
				case 3030:
					// timer1 repeats every 6 s, but cancelling it here means each scheduling hides
					// the bars only once. The bars stay visible while a talk session (isSpeak) is
					// active.
					timer1.cancel();
					if (!isSpeak & isFullScreen
							&& fullscreenControlRl1.getVisibility() == View.VISIBLE) {
						AlphaAnimation hideAnimation3 = new AlphaAnimation(
								1.0f, 0.0f);
						hideAnimation3.setDuration(1000);
						fullscreenControlRl1.startAnimation(hideAnimation3);
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.startAnimation(hideAnimation3);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 返回时间
	 * 
	 * @return
	 */
	private String getTimer() {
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
		String sec;
		String min;
		String hou;
		if (second < 10) {
			sec = "0" + second;
		} else {
			sec = "" + second;
		}
		if (minute < 10) {
			min = "0" + minute;
		} else {
			min = "" + minute;
		}
		if (hour < 10) {
			hou = "0" + hour;
		} else {
			hou = "" + hour;
		}
		return hou + ":" + min + ":" + sec;
	}

	/**
	 * 改变播放区域大小
	 */
	private void changeSurfaceSize() {
		// Sets the surface buffer to the video's frame size. The layout is refitted only in
		// portrait, because in landscape it already fills the display. This requires the sizes
		// from setSurfaceSize.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		if (isFullScreen == null || !isFullScreen) {
			ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(
					videoRl.getLayoutParams().width,
					videoRl.getLayoutParams().height, mVideoWidth, mVideoHeight);
			ViewGroup.LayoutParams params = playSurface.getLayoutParams();
			params.height = result.height;
			params.width = result.width;
			playSurface.setLayoutParams(params);
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if (format == PixelFormat.RGBX_8888) {
			Log.d(TAG, "Pixel format is RGBX_8888");
		} else if (format == PixelFormat.RGB_565) {
			Log.d(TAG, "Pixel format is RGB_565");
		} else if (format == ImageFormat.YV12) {
			Log.d(TAG, "Pixel format is YV12");
		} else {
			Log.d(TAG, "Pixel format is other/unknown");
		}
		// Reattaches on every surface change. If mLibVLC is null because onStart failed, the
		// resulting exception leads to stop().
		try {
			mLibVLC.attachSurface(holder.getSurface(), this);
		} catch (Exception e) {
			stop();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop() also detaches, so surfaceDestroyed and stop() can both run during shutdown.
		if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playSurface:

			// Each tap starts a 500 ms thread, and the first thread to wake reads the count and
			// resets it. Two taps 200 ms apart: the first thread sees 2 and sends a double tap;
			// the second later sees 0 and sends nothing. Three taps send nothing at all.
			clickCount += 1;
			// 500毫秒内点击次数区分单击和双击
			new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (clickCount == 2) {
						handler.sendEmptyMessage(doubleCount);
					} else if (clickCount == 1) {
						handler.sendEmptyMessage(oneCount);
					}

					clickCount = 0;
				}

			}.start();

			break;
		case R.id.stopVedio:
		case R.id.stopVedio2:
			// Pausing reads the position after pausing. Resuming plays first, then seeks back to
			// timeShift and moves both bars to match.
			if (!isPause) {
				isPause = true;
				mLibVLC.pause();
				timeShift = (int) (mLibVLC.getTime());
				sp_play.setVisibility(View.VISIBLE);
				stopVedio
						.setBackgroundResource(R.drawable.control_right_press);
				stopVedio2
						.setBackgroundResource(R.drawable.control_right_press);
			} else {
				isPause = false;
				mLibVLC.play();
				mLibVLC.setTime(timeShift);
				play_progressbar.setProgress(timeShift);
				play_progressbar2.setProgress(timeShift);
				sp_play.setVisibility(View.GONE);
				stopVedio
						.setBackgroundResource(R.drawable.btn_pause_press);
				stopVedio2
						.setBackgroundResource(R.drawable.btn_pause_press);
			}
			break;


		default:
			break;
		}

	}


	// ---------------------------------------------------------------------------

	/**
	 * 抽象方法实现
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {

		// Zero-area frames are ignored so that changeSurfaceSize never gets a 0 size.
		if (width * height == 0) {
			return;
		}

		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: "
				+ mVideoWidth + "  mVideoVisibleHeight: " + mVideoVisibleHeight
				+ "   mVideoVisibleWidth: " + mVideoVisibleWidth);

		// Uses mHandler, created on the main thread with the activity, so the resize runs on the
		// main looper.
		Message msg = mHandler.obtainMessage(118);
		mHandler.sendMessage(msg);
		
	}

	private GestureDetector detector;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only single-pointer flings of at least 30 px seek. The horizontal distance is scaled to
		// a share of the screen dimension, out of 33. For example, a 540 px rightward fling on a
		// 1080 px wide portrait screen gives 540 × 33 / 1080 = 16, which seeks forward 16% of the
		// length. Integer division turns short flings into 0.
		if (e1.getPointerCount() == 1) {
			float xDistance = e2.getX(0) - e1.getX(0);
			int absDistance = (int) Math.abs(xDistance);
			int wid = getResources().getDisplayMetrics().widthPixels;
			int hei = getResources().getDisplayMetrics().heightPixels;
			if (Math.abs(xDistance) < 30) {
				return false;
			}
			if (xDistance > 0) {
				if (isFullScreen != null && isFullScreen) {
					// In full screen the distance is divided by heightPixels instead of
					// widthPixels.
					absDistance = absDistance * 33 / hei;
				} else {
					absDistance = absDistance * 33 / wid;
				}
				silde(absDistance);
			} else {
				if (isFullScreen != null && isFullScreen) {
					absDistance = -(absDistance * 33 / hei);
				} else {
					absDistance = -(absDistance * 33 / wid);
				}
				silde(absDistance);
			}
		} else {

			float startSpan = Math
					.abs(e1.getX(0) + e1.getY(0) - (e1.getX(1) + e1.getY(1)));
			float endSpan = Math
					.abs(e2.getX(0) + e2.getY(0) - (e2.getX(1) + e2.getY(1)));
		}

		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	        return detector.onTouchEvent(event);
	}

	/**
	 * Pauses, shifts by distance percent of the length, then plays again. For example, a 600000 ms
	 * file with distance 16 moves 96000 ms. A negative result is clamped to 0; there is no clamp
	 * at the end. Skipped while buffering or when there is no player.
	 */
	private void silde(int distance) {
		if (!isBuffering && mLibVLC != null) {
			mLibVLC.pause();
			Log.d("distance", "" + distance);
			long timeVlc = mLibVLC.getLength();
			long newDistance = distance * timeVlc / 100;
			if (mLibVLC.getTime() + newDistance < 0) {
				mLibVLC.setTime(0);
			} else {
				mLibVLC.setTime(mLibVLC.getTime() + newDistance);
			}
			showVideoTime((int) mLibVLC.getTime(), (int) mLibVLC.getLength());
			mLibVLC.play();
		}
	}

	/**
	 * 开启一个计时器,定时关闭第一个fullScreenTitleRl
	 */
	private void closeFullscreenControlRl1() {
		// Cancelling any earlier timer ensures only one hide is pending, so each call restarts the
		// 6-second countdown that ends in message 3030.
		if (timer1 != null) {
			timer1.cancel();
		}
		timerTask1 = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(3030);
			}
		};
		timer1 = new Timer();
		timer1.schedule(timerTask1, 1000 * 6, 1000 * 6);// 设定指定的时间time,此处为6000毫秒
	}

	/**
	 * 关闭播放，关闭录像
	 */
	private void stop() {
		// Runs off the UI thread. It releases the player, reports the session's traffic, and then
		// posts 84 to close the screen. Message 83 replaces the dialog with the closing text
		// first. Back, network loss, errors, the confirm dialog and onStop all arrive here; only
		// the first call has any effect.
		synchronized (this) {
			if (isStopped) {
				return;
			}
			isStopped = true;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				hideProgressDialog();
				handler.sendEmptyMessage(83);
				if (mLibVLC != null) {
					try {
						EventHandler.getInstance()
								.removeHandler(mEventHandler);
						mLibVLC.detachSurface();
						mLibVLC.stop();
						mLibVLC.destroy();
						mLibVLC = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.d(TAG, "上报数据流量");
				long endTime = new Date().getTime();
				StringBuffer script = new StringBuffer("updateDataflow('");
				// Backslashes and single quotes in did are escaped so it stays inside the quoted
				// first argument of the script. For example, O'x becomes O\'x. The session length
				// in milliseconds and the total bytes follow.
				script.append(String.valueOf(did).replace("\\", "\\\\").replace("'", "\\'"))
						.append("',").append(endTime - startTime)
						.append(",").append(totalDataflow);
				script.append(")");
				MainActivity.mainActivity.sendJavascript(script.toString());

				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
				// Single quotes are doubled so did fits the quoted SQL literal. The row is written
				// only while mobile or Wi-Fi reports connected, and nettype is taken from the
				// active network's type.
				String safeDid = String.valueOf(did).replace("'", "''");
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager
						.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
					sql.append("INSERT INTO ").append("data_flow ")
							.append("(id, deviceid, dataflow, nettype, createdtime) values (")
							.append("'" + id + "'").append("," + "'" + safeDid + "'")
							.append("," + "'" + totalDataflow + "'")
							.append("," + "'" + networkInfo.getType() + "'")
							.append("," + "'" + sdf2.format(date) + "')");
					Log.i(TAG, sql.toString());
					DbUtil.execMySQL(sql.toString());
				}

				// Posted last, so the activity finishes only after the player has been released
				// and the traffic reported.
				handler.sendEmptyMessage(84);
			}
		}).start();
	}

	/**
	 * 刷新第一个界面的只显示图片时的图片
	 * 
	 * @param filePath
	 * @param dir
	 */
	private void refreshPhotoInListView(String filePath, File dir) {
		// Decodes the saved PNG for the preview: in portrait with the text in imageLayout, in
		// landscape in the full-screen thumbnail. The caller posts the fade-out. The scan
		// broadcast makes the new file visible in the media gallery.
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);

		// 加载截图
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		if (!isFullScreen) { // 非全屏状态
			btnEnterImageButton.setImageResource(R.drawable.enter_photo1);
			// 第一个页面的显示图片
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将截图保存至相册中");
		} else {
			imageProserveFullscreen.startAnimation(showAnimation);
			imageProserveFullscreen.setVisibility(View.VISIBLE);
			imageProserveFullscreen.setImageBitmap(bm);
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(dir);
		intent.setData(uri);
		sendBroadcast(intent);
	}
	
	private void refreshByVideoNew(String fileVideo,String filePathImg) {
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);
		// Uses the still taken when the recording stopped as the preview, and posts its own
		// fade-out after 2 s. Both .mp4 and .avi variants of the extension-less path are broadcast
		// to the scanner, reusing one Intent with new data each time.
		Bitmap bm = BitmapFactory.decodeFile(filePathImg);
		if (!isFullScreen) { // 非全屏状态
			btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
			// 第一个页面的显示图片
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将录像保存至相册中");
		} else {
			videoProserveFullscreen.startAnimation(showAnimation);
			videoProserveFullscreen.setVisibility(View.VISIBLE);
			videoProserveFullscreen.setImageBitmap(bm);
		}
		new Thread(){
			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(100);
			}
		}
		.start();
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
		intent.setData(uri);
		sendBroadcast(intent);
		uri = Uri.fromFile(new File(fileVideo + ".avi"));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	public void createAudioTrack() {
		// Buffer size is the platform's minimum in bytes for 8 kHz mono 16-bit. PCMAudioTrack uses
		// it for both its byte buffer and its short array.
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfiguration,EncodingBitRate);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channelConfiguration, EncodingBitRate, playBufSize,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * Thread that streams an encoded audio file to audioTrack. init must run before start: it
	 * opens the file (creating it empty if absent), sets m_keep_running, creates the track and
	 * sizes the buffer. run decodes each chunk with SIPCodecPCMU.codecToPcm and writes the whole
	 * shortArray, converted by BufferUtils, to the track.
	 */
	class PCMAudioTrack extends Thread {

		protected byte[] m_out_bytes;
		File file;
		FileInputStream in;

		public void init(String filepath) {
			try {
				file = new File(filepath);
				file.createNewFile();
				in = new FileInputStream(file);
				m_keep_running = true;// 允许
				createAudioTrack();
				m_out_bytes = new byte[playBufSize];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clearing the flag ends the run loop on its next check. The one-second sleep gives that
		 * loop time to finish.
		 */
		public void free() {
			m_keep_running = false;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.d("sleep exceptions...\n", "");
			}
		}

		public void run() {
			audioTrack.play();

			short[] shortArray = new short[playBufSize];// 存放ulaw解码后的PCM数据

			// Sipdroid decode packet ulaw to PCM
			while (m_keep_running) {
				try {
					int read = in.read(m_out_bytes);
					// A read of 0 or -1 (end of file) calls free(), which stops the loop. After
					// that the track is stopped and the input stream closed.
					if (read > 0) {
						final byte[] bytes_pkg = m_out_bytes.clone();
						// Sipdroid decode packet ulaw to PCM
						SIPCodecPCMU SipUlaw = new SIPCodecPCMU();
						SipUlaw.codecToPcm(bytes_pkg, shortArray);
						Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":"
								+ shortArray.length);

						// 播放出来
						final byte[] bytes_codec = BufferUtils
								.shortsToBytes(shortArray);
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

	};

	public long getCurrentSec() {
		// Whole seconds since the epoch; integer division drops the milliseconds.
		long time = System.currentTimeMillis() / (1000);
		return time;
	}

	/**
	 * Writes the same two values to both the portrait and the landscape bar labels.
	 */
	private void showVideoTime(int t, int l) {
		progress_left.setText(millisToString(t));
		progress_right.setText(millisToString(l));
		progress_left2.setText(millisToString(t));
		progress_right2.setText(millisToString(l));
	}

	/*
	 * 切换播放屏幕大小
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);

	/**
	 * 视频事件处理
	 * 
	 */
	class VideoEventHandler extends WeakHandler<LocalPlayActivityNew> {

		public VideoEventHandler(LocalPlayActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalPlayActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.getData().getInt("event")) {
			case 260:
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case 261:
				Log.i(TAG, "MediaPlayerPaused");

				break;
			case 262:
				Log.i(TAG, "MediaPlayerStopped");
				break;
			case 265:
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				// The end event may arrive more than once; only the first posts 89, so the closing
				// countdown starts once.
				endTimes++;
				if (endTimes == 1) {
					
					handler.sendEmptyMessage(89);
				}
				break;
			case 274:
				// Video output is ready: the loading dialog is hidden, and the first such event
				// posts 87 to size the seek bars.
				if (isPlaying) {
					hideProgressDialog();
					playTimes++;
					if (playTimes == 1) {
						handler.sendEmptyMessage(87);
					}
				}
				Log.i(TAG, "MediaPlayerVout");
				break;
			case 266:
				Log.i(TAG, "MediaPlayerEncounteredError");
				handler.sendEmptyMessage(119);
				break;
			case 268:
				Log.i(TAG, "MediaPlayerPositionChanged");
				handler.sendEmptyMessage(88);
				break;
			case 259:// 缓冲
				Bundle b = msg.getData();
				buffering = b.getFloat("data");
				// Values strictly between 0 and 75 show the buffering dialog and set isBuffering,
				// which blocks fling and seek-bar seeks. Any other value hides the dialog and
				// allows seeking again.
				if (buffering > 0 && buffering < 75) {
					handler.sendEmptyMessage(130);
					isBuffering = true;
				} else {
					handler.sendEmptyMessage(131);
					isBuffering = false;
				}
				break;
			case 276:// 录像完成
				b = msg.getData();
				filePath = b.getString("data");

				// 更新数据库（一次性插入录像的文件路径、录像截图的文件名、文件路径以及录像时长）
				long recordTime = (recordEndTime - recordStartTime);
				// insertRecordFlag is set only when recording actually started, and it is cleared
				// here, so each recording is stored at most once. The duration comes from the two
				// click timestamps. For example, 65000 ms is passed to TimeUtil.getTime.
				if (insertRecordFlag) {
					DbUtil.insertRecord(did, 1, recordWithPhotofilePath,
							filePath, mVideoTitleNew, TimeUtil.getTime(recordTime));
					insertRecordFlag = false;
				}

				break;
			default:
				Log.e(TAG,
						String.format("Event not handled (0x%x)", msg.getData()
								.getInt("event")));
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Registered with EventHandler in onStart and removed at the start of the stop thread.
	 */
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);

	/**
	 * Static and weakly bound to the activity. It handles only 118, the resize posted from
	 * setSurfaceSize.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<LocalPlayActivityNew> {
		public VideoPlayerHandler(LocalPlayActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalPlayActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case 118:
				activity.changeSurfaceSize();
				break;
			}
		}
	};

	long lastFlingTime = 0;

	/**
	 * True while the device is held upright, false while it is held in landscape (225–315
	 * degrees). OrientationSensorListener2 updates it from the sensor, and message 888 updates it
	 * too.
	 */
	private boolean sensor_flag = true;

	class OrientationSensorListener implements SensorEventListener {
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		public static final int ORIENTATION_UNKNOWN = -1;
		private Handler rotateHandler;
		
		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}
		public void onSensorChanged(SensorEvent event) {
			// Returns early when the device is already held the way the current mode expects, so
			// rotation messages are sent only on a mismatch.
			if (sensor_flag == !isFullScreen )
				return;
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the y value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation =  90 - (int) Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			if (rotateHandler != null) {
				rotateHandler.obtainMessage(888, orientation, 0)
						.sendToTarget();
			}
		}
	}
	
	class OrientationSensorListener2 implements SensorEventListener {
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		public static final int ORIENTATION_UNKNOWN = -1;
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}
		/**
		 * Repeats the same angle calculation only to update sensor_flag. When the device matches
		 * the current mode, it registers the rotating listener again, undoing the unregister done
		 * by the full-screen button.
		 */
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the y value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation =  90 - (int) Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			if ( 225 < orientation && orientation < 315){
				sensor_flag = false;
			}
			if ( 315 < orientation && orientation < 360 || 0< orientation  && orientation < 45) {
				sensor_flag = true;
			}
			if (!isFullScreen  == sensor_flag){
	             sm.registerListener(listener, sensor,
							SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * 转换播放时间为字符串
	 * @param millis
	 * @return
	 */
	public static String millisToString(long millis) {
		// Formats as hours:minutes:seconds with two-digit fields, using US digits. For example,
		// 3725000 ms is 3725 s, giving "01:02:05". Hours are not capped, so 100 hours prints as
		// "100", and negative input gets a leading minus.
		boolean negative = millis < 0;
		millis = Math.abs(millis);
		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		String time = (negative ? "-" : "") + format.format(hours) + ":"
				+ format.format(min) + ":" + format.format(sec);
		return time;
	}
	
	/**
	 * The loop posts 145 every 100 ms until progressFlag is cleared. An interrupt during the sleep
	 * also ends it, through the catch.
	 */
	boolean progressFlag = true;
	Thread videoProgress = new Thread(new Runnable(){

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
	 * Seeks only when the user releases the thumb. The progress equals milliseconds because
	 * message 87 set the max to the media length. The seek is skipped while buffering or when
	 * there is no player.
	 */
	private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!isBuffering && mLibVLC != null) {
				mLibVLC.setTime(seekBar.getProgress());
				showVideoTime(seekBar.getProgress(), (int) mLibVLC.getLength());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

}
