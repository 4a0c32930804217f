/*
 * Plays a device's video stream through LibVLC and lets the user seek, pause, take snapshots,
 * record, mute and switch between portrait and full-screen landscape. onCreate reads the intent
 * extras, builds the views, finds a public address through STUN and watches connectivity. onStart
 * then opens the first usable of the local, direct and relay URLs. LibVLC events reach
 * VideoEventHandler and are turned into message codes on the main Handler built in initHandler.
 * That handler drives the progress bars, buffering dialogs, fallback to the next URL and shutdown,
 * and the timers and worker threads feed it codes too. stop() is the exit path; it is guarded to
 * run once, releases the player on the UI thread and reports traffic before finishing.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.tykj.ui.adapter.ScreenAdpter;
import com.ralviria.tykj.util.IpaddressUtil;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.ClientApplication;
import com.ralviria.tykj.CustomProgress;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.R;
import com.jsict.stun.DiscoveryInfo;
import com.jsict.stun.StunClient;
import com.jsict.ubap.UbapAgent;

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
import java.util.concurrent.atomic.AtomicBoolean;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

/**
 * Acts as the surface callback that hands the drawing surface to LibVLC, as the IVideoPlayer whose
 * setSurfaceSize receives frame sizes, and as the gesture and touch listener used for
 * fling-to-seek. Its own onClick handles taps on the video and the two pause buttons.
 */
public class PlaybackActivityNew extends Activity implements Callback,
		OnClickListener, IVideoPlayer, OnGestureListener, OnTouchListener {

	private static final String TAG = PlaybackActivityNew.class.getCanonicalName();
	/**
	 * Path of the snapshot taken when a recording stops; it is stored alongside the video when the
	 * record-finished event (276) inserts the database row.
	 */
	private String recordWithPhotofilePath = "";
	/**
	 * Set only when StartRecording succeeds and cleared after the one database insert in event
	 * 276, so a failed start or a repeated event adds no row.
	 */
	private boolean insertRecordFlag = false;
	private boolean hasNewImageOrRecord = false;
	private boolean refreshCameraFlag = false;
	private ImageButton btnBck;
	private ImageButton btnPhoto;
	private ImageButton btnPhotoFullscreen;
	private ImageButton stopVedio;
	private RelativeLayout controlRl;
	/** 叠加进度条横屏 */
	private RelativeLayout overlayH;
	private RelativeLayout overlayV;
	private ImageButton stopVedio2;
	private RelativeLayout controlRl3;
	/** 图片浏览 */
	private RelativeLayout imageLayout;
	private ImageView imageProserve;
	private TextView textProserve;
	private RelativeLayout speedyUpRl;
	private RelativeLayout hand_move_rl;
	private ImageView btnSpeedUp;
	private ImageView closeSpeed;
	/** 大标题 */
	private RelativeLayout bigTitleRl;
	/** 全屏下拍摄区 */
	private RelativeLayout fullscreenControlRl1;
	private ImageButton btnRecordFullscreen;
	private ImageButton btnBackFullscreen;
	private ImageView imageProserveFullscreen;
	private ImageView videoProserveFullscreen;
	/** 全屏下按钮区 */
	private RelativeLayout fullscreenControlRl2;
	private ImageView volumeFullscreen;
	private TextView speedTvFullscreen;
	private ImageButton btnRecord;
	private ImageView btnVolume;
	private TextView speedTv;
	/** 相册图片 */
	private ImageView btnEnterImageButton;
	/**
	 * 录像时间
	 * */
	private TextView textRecordTimer;
	private LinearLayout recordTimerRl6;
	private TextView text_record;
	/** 视频播放控制 */
	private ImageButton sp_play;
	private SurfaceView playSurface;
	private RelativeLayout videoRl;
	private RelativeLayout camera_rl;
	private ProgressBar videoProgressBar;
	private SurfaceHolder mSurfaceHolder;
	private SeekBar play_progressbar;
	private SeekBar play_progressbar2;
	private TextView progress_left;
	private TextView progress_right;
	private TextView progress_left2;
	private TextView progress_right2;
	private ImageView nomalScreBtn;
	private Handler handler;
	private String devName;
	private String mVideoTitle;
	private String mVideoTitleNew;
	private String account;
	private LibVLC mLibVLC;
	/**
	 * Loop condition of PCMAudioTrack.run; init sets it and free clears it.
	 */
	private boolean m_keep_running;
	private GestureDetector detector;
	private int limitTime;
	private float oldDistance;

	/**
	 * Audio format for createAudioTrack: 8000 Hz, mono, 16-bit PCM, matching numChannels and
	 * bitsPerSample below.
	 */
	private static int sampleRate = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;

	private static final int numChannels = 1;
	private static final int bitsPerSample = 16;

	/**
	 * Shared by both seek bars. Their max is the media length in milliseconds (message 87), so the
	 * released thumb position is passed straight to setTime; drags made while buffering are
	 * ignored and the bar snaps back on the next position update.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!isBuffering && mLibVLC != null) {
				mLibVLC.setTime(seekBar.getProgress());
			}
		}
	};

	PCMAudioTrack m_player = null;

	/**
	 * Receives only message 118 from setSurfaceSize so that the surface is resized on the main
	 * looper.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	/**
	 * Registered with the LibVLC EventHandler singleton in onStart and removed in stop.
	 */
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);

	/**
	 * Drives the on-screen recording clock: created by message 82, cancelled by message 18, by
	 * stop and by onDestroy.
	 */
	private Timer timer;


	private final static String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private final static String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	private final static int PHOTO_WITH_DATA = 5566;
	private AudioRecord audioRecord = null;
	private AudioTrack audioTrack = null;

	private int playBufSize = 0;
	private int recBufSize = 0;

	private Thread recordingThread = null;
	private TimerTask timerTask;

	/**
	 * sdf stamps snapshot and recording file names; sdf2 formats the createdtime column of the
	 * traffic row written in stop.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Candidate stream URLs, tried in the order local, direct, relay; playUrlType records which
	 * one is currently open.
	 */
	private String localPlayUrl;
	private String relayPlayUrl;
	private String directPlayUrl;
	private String filePath;
	private ProgressDialog mProgressDialog;
	private CustomProgress mCustomProgress;
	private String did;
	/**
	 * Taps on the video counted inside a 500 ms window by onClick; oneCount and doubleCount are
	 * the message codes it sends for one or two taps.
	 */
	public int clickCount = 0;
	public long lastClickTime = -1;// 最后一次点击的时间
	public long secondClickTime = -1;// 第二次点击的时间
	public final static int oneCount = 11;
	public final static int doubleCount = 22;
	// 是否进入语音传输
	private boolean isSpeak = false;
	/**
	 * Recording clock counters, advanced once per tick by getTimer and reset by message 18.
	 */
	private int second, minute, hour;
	private boolean isPlaying = true;
	private boolean isMute = false;
	/**
	 * A boxed Boolean, so comparisons such as isFullScreen == true unbox it. It is set before the
	 * orientation is requested, which lets onConfigurationChanged pick its layout from the flag.
	 */
	private Boolean isFullScreen = false;
	private boolean isRecording = false;
	private Integer mVideoHeight;
	private Integer mVideoWidth;
	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;
	private Integer mVolume = 0;
	private boolean changeQuality = false;
	/**
	 * 2 = local URL, 0 = direct URL, 1 = relay URL; loadMedia reads it to choose the next URL
	 * after a player error.
	 */
	private Integer playUrlType = 0;
	/**
	 * Last buffering percentage from event 259. isBuffering is true while it lies between 0 and 75
	 * and blocks seeking by seek bar or fling.
	 */
	private float buffering = 0;
	private boolean isBuffering = false;

	/**
	 * Session start in epoch milliseconds; stop reports endTime - startTime as the viewing
	 * duration.
	 */
	private long startTime = 0;

	AlertDialog.Builder builder;
	AlertDialog alert;

	/**
	 * Used only to probe whether the local URL's host and port accept a connection before playing
	 * it.
	 */
	private Socket socket;
	/**
	 * Public address and port found through STUN, passed to every readMedia call.
	 */
	private String publicIpAddress;
	private Integer publicPort;
	private String directionalFlowFlag;
	private String stunIp;
	private Integer stunPort;
	private String subStunIp;
	private Integer subStunPort;
	private String terminalFactory;
	/**
	 * Background loop that posts message 81 about once a second until updateTimeThreadFlag is
	 * cleared in onDestroy.
	 */
	private Thread updateTimeThread = null;
	private boolean updateTimeThreadFlag = false;

	/**
	 * 动态广播注册
	 */
	private BroadcastReceiver receiver;

	// 测试流量
	private long mb = 1024 * 1024;
	/**
	 * Two-decimal format for traffic shown in KB or MB.
	 */
	DecimalFormat df = new DecimalFormat("##0.00");
	private long speed = 0;
	private long speedCount = 0;
	/**
	 * Device-wide received plus sent byte counters at construction. totalDataflow is measured
	 * against initDataflow, and lastDataflow is the previous one-second sample used for the speed.
	 */
	private long initDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private long lastDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private double totalDataflow = 0;
	private long recordStartTime = 0;
	private long recordEndTime = 0;
	/**
	 * Playback time in milliseconds saved on pause and restored with setTime on resume.
	 */
	private int timeShift = 0;
	/**
	 * True only after a user pause, so onResume does not restart playback the user stopped.
	 */
	private boolean isPause = false;
	/**
	 * compareAndSet guard that lets the teardown in stop run once, however many paths call it.
	 */
	private final AtomicBoolean stopRequested = new AtomicBoolean(false);

	/**
	 * Registers two accelerometer listeners. listener sends orientation angles as message 888 to
	 * handler, so initHandler must run before this. listener1 tracks the physical posture and
	 * re-registers listener after the full-screen button has unregistered it.
	 */
	private void initFull() {
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
	}

	private Timer timer1;

	private TimerTask timerTask1;
	private TimerTask timerTask2;

	private Timer timer2;

	private OrientationSensorListener listener;

	private OrientationSensorListener2 listener1;

	private SensorManager sm1;

	private Sensor sensor1;

	private SensorManager sm;
	private Sensor sensor;
	private SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getValue fills the title and URLs that initComponents and the STUN code
		// read, and initHandler creates the handler that initFull's sensor listener and the
		// component timers post to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_new);
		UbapAgent.enterPage("P09");
		// A null message shows the default loading text until the first video output event hides
		// it.
		showProgressDialog(null);
		getVolume();
		getValue();
		initHandler();
		initFull();
		initComponents();

		enableIOMX(true);
		// STUN binding against the primary server; a blank public address falls back to the
		// secondary server, and any exception, including a null address failing at trim, lands in
		// the outer catch, which tries the secondary server as well.
		if (!"KY".equals(terminalFactory)) {
			try {
				StunClient sc = new StunClient(stunIp, stunPort);
				DiscoveryInfo result = sc.binding(null);
				publicIpAddress = result.getPublicIpAddress();
				publicPort = result.getPublicPort();
				System.out.println(result.getLocalIpAddress() + " : "
						+ result.getLocalPort() + "    "
						+ result.getPublicIpAddress() + " : "
						+ result.getPublicPort());
				if (result.getPublicIpAddress().trim().equals("")) {
					try {
						sc = new StunClient(subStunIp, subStunPort);
						result = sc.binding(null);
						publicIpAddress = result.getPublicIpAddress();
						publicPort = result.getPublicPort();
						System.out.println(result.getLocalIpAddress() + " : "
								+ result.getLocalPort() + "    "
								+ result.getPublicIpAddress() + " : "
								+ result.getPublicPort());
					} catch (Exception E) {
						E.printStackTrace();
					}
				}
			} catch (Exception e) {

				try {
					StunClient sc = new StunClient(subStunIp, subStunPort);

					DiscoveryInfo result = sc.binding(null);

					publicIpAddress = result.getPublicIpAddress();
					publicPort = result.getPublicPort();
					System.out.println(result.getLocalIpAddress() + " : "
							+ result.getLocalPort() + "    "
							+ result.getPublicIpAddress() + " : "
							+ result.getPublicPort());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		// Starting point for the viewing duration reported by stop.
		startTime = new Date().getTime();

		// Confirmation shown when leaving while recording; confirming calls stop, which also ends
		// and saves the recording.
		builder = new AlertDialog.Builder(this);
		builder.setMessage("正在录像中，是否继续退出?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								stop();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alert = builder.create();
		
		
	
		// 网络连接改变广播接受
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// 获得手机系统的CONNECTIVITY_SERVICE
				ConnectivityManager connectivityManager = (ConnectivityManager) PlaybackActivityNew.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// GPRS的连接状态
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// Wifi的连接状态
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// 没有网络连接时,录像中则弹出提示框,否则退出播放
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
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
		// 注册网络连接改变广播接受方法
		registerReceiver();

		// Runs the STUN lookup again for every terminal type, defaulting a missing server address
		// to an empty string and a missing port to 3478 before binding, with the same
		// secondary-server fallback.
		try {
			if (stunIp == null) {
				stunIp = "";
			}
			if (stunPort == null) {
				stunPort = 3478;
			}
			StunClient sc = new StunClient(stunIp, stunPort);

			DiscoveryInfo result = sc.binding(null);

			publicIpAddress = result.getPublicIpAddress();
			publicPort = result.getPublicPort();
			System.out.println(result.getLocalIpAddress() + " : "
					+ result.getLocalPort() + "    "
					+ result.getPublicIpAddress() + " : "
					+ result.getPublicPort());
			if (result.getPublicIpAddress().trim().equals("")) {
				try {
					sc = new StunClient(subStunIp, subStunPort);
					result = sc.binding(null);
					publicIpAddress = result.getPublicIpAddress();
					publicPort = result.getPublicPort();
					System.out.println(result.getLocalIpAddress() + " : "
							+ result.getLocalPort() + "    "
							+ result.getPublicIpAddress() + " : "
							+ result.getPublicPort());
				} catch (Exception E) {
					E.printStackTrace();
				}
			}
		} catch (Exception e) {

			try {
				StunClient sc = new StunClient(subStunIp, subStunPort);

				DiscoveryInfo result = sc.binding(null);

				publicIpAddress = result.getPublicIpAddress();
				publicPort = result.getPublicPort();
				System.out.println(result.getLocalIpAddress() + " : "
						+ result.getLocalPort() + "    "
						+ result.getPublicIpAddress() + " : "
						+ result.getPublicPort());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Asks for a 32-bit RGBX surface; surfaceChanged logs the format actually granted.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);

		// If the activity starts already in landscape, applies the same full-screen layout as
		// onConfigurationChanged: control and title bars hidden, full-screen controls shown with
		// their auto-hide armed, and the video area sized to the whole display.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			UbapAgent.enterPage("P08");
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

			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) playSurface
					.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = getSharedPreferences("189tykj", Context.MODE_PRIVATE);
		}

	}

	/**
	 * Returns false the first time an account is seen and stores "1" under it, so the gesture hint
	 * in initComponents appears once per account; every later call finds "1" and returns true.
	 */
	private boolean hasAccount() {
		SharedPreferences sp = getSharedPreferences("account_sp", Context.MODE_PRIVATE);
		String hasAccount = sp.getString(account, "");
		if (hasAccount.equals("")) {
			sp.edit().putString(account, "1").commit();
			return false;
		} else {
			Log.d("Shared", sp.getString(account, ""));
			return true;
		}
	}

	private void enableIOMX(boolean bool) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(ClientApplication.getAppContext());
		Editor edit = p.edit();
		edit.putBoolean("enable_iomx", bool);
	}

	/**
	 * While recording, back asks for confirmation instead of closing at once.
	 */
	@Override
	public void onBackPressed() {
		if (isRecording) {
			alert.show();

		} else {
			stop();
		}
	}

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
		// 播放视频
		socket = new Socket();
		if (mLibVLC != null) {
			try {
				// -1 means the local URL is unusable or unreachable; it becomes 0 only after a
				// successful test connection.
				int IPstatus = -1;// 没有ip

				// 优先使用localPlayUrl拉取视频
				if (localPlayUrl != null && !localPlayUrl.trim().equals("")
						&& !localPlayUrl.contains("0.0.0.0")) {
					String[] localIP_Port = localPlayUrl.substring(7,
							localPlayUrl.lastIndexOf("/")).split(":");
					try {
						IpaddressUtil.connect(socket, localIP_Port[0], Integer.valueOf(localIP_Port[1]), 1000);
						IPstatus = 0;
					} catch (Exception e) {
						IPstatus = -1;
						e.printStackTrace();
					}
				}
				if (IPstatus == 0) {
					try {
						// The probe socket is closed once it succeeds because LibVLC opens its own
						// connection to the URL.
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "使用localPlayUrl播放视频");
					String pathUri = LibVLC.nativeToURI(localPlayUrl);
					mLibVLC.readMedia(pathUri, false, publicIpAddress,
							publicPort, true);
					playUrlType = 2;
				} else if (directPlayUrl != null
						&& !directPlayUrl.trim().equals("")
						&& !directPlayUrl.contains("0.0.0.0")) {
					Log.d(TAG, "使用directPlayUrl播放视频");
					String pathUri = LibVLC.nativeToURI(directPlayUrl);
					mLibVLC.readMedia(pathUri, false, publicIpAddress,
							publicPort, true);
					playUrlType = 0;
				} else if (relayPlayUrl != null
						&& !relayPlayUrl.trim().equals("")
						&& !relayPlayUrl.contains("0.0.0.0")) {
					Log.d(TAG, "使用relayPlayUrl播放视频");
					String pathUri = LibVLC.nativeToURI(relayPlayUrl);
					// Only the relay URL honours directionalFlowFlag here: "0" passes false as
					// readMedia's last argument, anything else, including null, passes true.
					if (directionalFlowFlag != null
							&& directionalFlowFlag.equals("0")) {
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, false);
					} else {
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, true);
					}
					playUrlType = 1;
				}
				
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mLibVLC != null) {

			try {
				timeShift = (int) mLibVLC.getTime();
				mLibVLC.pause();
				playSurface.setKeepScreenOn(false);
			} catch (Exception e) {
				Log.i(TAG, e.toString());

			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLibVLC != null && !isPause) {
			try {
				mLibVLC.setTime(timeShift);
				play_progressbar.setProgress(timeShift);
				play_progressbar2.setProgress(timeShift);
				mLibVLC.play();
				playSurface.setKeepScreenOn(true);
			} catch (Exception e) {
				Log.i(TAG, e.toString());

			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!isFullScreen) { // 竖屏
			UbapAgent.enterPage("P07");
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl1.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.GONE);
			timer1.cancel();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// 标题栏
			int resolutionH = dm.heightPixels;
			// The video area is what remains of the screen height after the title bar and control
			// bar. For example, a 1920-pixel-high screen with a 96-pixel title and a 480-pixel
			// control bar leaves 1344 pixels.
			int height = resolutionH - bigTitleRl.getLayoutParams().height
					- controlRl.getLayoutParams().height;
			// 重新设定播放窗口宽度
			ViewGroup.LayoutParams params = videoRl.getLayoutParams();
			params.height = height;
			params.width = dm.widthPixels;
			videoRl.setLayoutParams(params);

			try {
				// Fits the surface to the video area for the decoded frame size; any exception
				// leaves the surface size unchanged.
				ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(
						videoRl.getLayoutParams().width, videoRl
								.getLayoutParams().height, mVideoWidth,
						mVideoHeight);
				ViewGroup.LayoutParams params1 = (ViewGroup.LayoutParams) playSurface
						.getLayoutParams();
				params1.height = result.height;
				params1.width = result.width;
				playSurface.setLayoutParams(params1);
				playSurface.invalidate();
			} catch (Exception e) {
			}
		} else {
			// Landscape: hides the portrait bars, shows the full-screen controls with a new
			// auto-hide countdown and stretches both the video area and the surface to the display
			// size.
			UbapAgent.enterPage("P08");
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
			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) playSurface
					.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = getSharedPreferences("189tykj", Context.MODE_PRIVATE);

		}
	}

	@Override
	protected void onDestroy() {
		// Stops the status loop by clearing its flag and interrupting its sleep, cancels the
		// timers and unregisters both sensor listeners.
		super.onDestroy();
		unregisterReceiver();
		UbapAgent.leavePage();
		updateTimeThreadFlag = false;
		if (updateTimeThread != null) {
			updateTimeThread.interrupt();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (timer1 != null) {
			timer1.cancel();
		}
		sm1.unregisterListener(listener1);
		sm.unregisterListener(listener);

		mLibVLC = null;
	}

	@Override
	protected void onStop() {
		// If the music volume is 0, which is what the mute buttons set, it puts back the level
		// saved in mVolume before closing, so muting does not outlive the screen.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			setVolume(mVolume);
		}

		// Leaving the screen ends playback; stop also finishes the activity.
		stop();
		super.onStop();
	}

	/**
	 * 注册广播
	 * */
	private void registerReceiver() {
		// Connectivity changes arrive through the CONNECTIVITY_CHANGE action and go to the
		// receiver built in onCreate.
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播
	 * */
	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * Shows the buffering dialog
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
	 * Hide the buffering dialog
	 */
	private void hideProgressDialog() {
		// Nulling the reference makes the next showProgressDialog create a new dialog rather than
		// reuse the dismissed one.
		if (mCustomProgress != null) {
			mCustomProgress.dismiss();
			mCustomProgress = null;
		}
	}

	/**
	 * Caches the music stream volume in mVolume, the level that the mute buttons and onStop
	 * restore.
	 */
	private int getVolume() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	private void setVolume(int volume) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	@SuppressLint("NewApi")
	private void getValue() {
		account = getIntent().getStringExtra("account");
		mVideoTitle = getIntent().getStringExtra("videoTitle");
		localPlayUrl = getIntent().getStringExtra("localPlayUrl");
		relayPlayUrl = getIntent().getStringExtra("relayPlayUrl");
		directPlayUrl = getIntent().getStringExtra("derictPlayUrl");
		did = getIntent().getStringExtra("did");
		devName = getIntent().getStringExtra("devName");
		stunIp = getIntent().getStringExtra("stunIp");
		directionalFlowFlag = getIntent().getStringExtra("directionalFlowFlag");
		try {
			stunPort = Integer.valueOf(getIntent().getStringExtra("stunPort"));

		} catch (Exception e) {
			stunPort = 3478;
		}
		subStunIp = getIntent().getStringExtra("subStunIp");
		try {
			subStunPort = Integer.valueOf(getIntent().getStringExtra(
					"subStunPort"));

		} catch (Exception e) {
			subStunPort = 3478;
		}
		terminalFactory = getIntent().getStringExtra("terminalFactory");
		// mVideoTitleNew is the title without its last four characters (e.g. "abcdefgh" becomes
		// "abcd") and prefixes snapshot and recording file names; for titles of four characters or
		// fewer it stays null.
		if (mVideoTitle.length() > 4) {
			mVideoTitleNew = mVideoTitle.substring(0, mVideoTitle.length() - 4);
		}

	}

	/**
	 * Finds every view and wires its listener, starts the status loop and sizes the video area and
	 * surface for portrait.
	 */
	private void initComponents() {
		// 大标题
		bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
		bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
		bigTitleTv.setText(mVideoTitle);
		bigTitleTv.setTextSize(20);
		bigTitleTv.setVisibility(View.VISIBLE);
		bigTitleRl.setVisibility(View.VISIBLE);
		// 返回按钮
		btnBck = (ImageButton) findViewById(R.id.btn_bck);
		btnBck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isRecording) {
					alert.show();
				} else {
					stop();
				}
			}
		});

		camera_rl = (RelativeLayout) findViewById(R.id.camera_rl);
		camera_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		
		hand_move_rl = (RelativeLayout) findViewById(R.id.hand_move_rl);
		// For a first-seen account the gesture hint is shown and timer2 posts 8585 after five
		// seconds; that message cancels timer2 and hides the hint.
		if (!hasAccount()) {
			if (hand_move_rl.getVisibility() == View.GONE) {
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
				if (timer2 != null) {
					timer2.cancel();
				}
				if (timerTask2 != null) {
					timerTask2 = null;
				}

			}
		}
		

		videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
		sp_play = (ImageButton) findViewById(R.id.sp_play);
		// Resumes playback from the overlay play button when LibVLC reports it is not playing, and
		// restores the pause icons.
		sp_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!mLibVLC.isPlaying()) {
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
					stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
				}

			}
		});

		// 录像Timer
		recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
		textRecordTimer = (TextView) findViewById(R.id.text_timer);

		// 静音
		btnVolume = (ImageView) findViewById(R.id.volume);
		// Muting first calls getVolume so the current level is saved in mVolume before the stream
		// is set to 0; unmuting sets that saved level back.
		btnVolume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen == true) {
					UbapAgent.triggerEvent("E0805");
				} else {
					UbapAgent.triggerEvent("E0705");
				}
				if (isMute == false) {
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
		// 全屏幕控制
		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
		// Unregisters the orientation listener so the sensor does not immediately undo the
		// requested orientation; OrientationSensorListener2 re-registers it once the device is
		// held in the matching posture. The flag flips before the request so
		// onConfigurationChanged picks the right layout.
		OnClickListener fullScreListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sm.unregisterListener(listener);
				UbapAgent.leavePage();
				if (isFullScreen == false) {// 全屏
					isFullScreen = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					isFullScreen = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				}
			}

		};
		nomalScreBtn.setOnClickListener(fullScreListener);
		speedTv = (TextView) findViewById(R.id.speed_tv);
		progress_left = (TextView) findViewById(R.id.progress_left);
		progress_right = (TextView) findViewById(R.id.progress_right);
		stopVedio = (ImageButton) findViewById(R.id.stopVedio);
		play_progressbar = (SeekBar) findViewById(R.id.play_progressbar);

		stopVedio.setOnClickListener(this);
		play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);
		progress_left2 = (TextView) findViewById(R.id.progress_left2);
		progress_right2 = (TextView) findViewById(R.id.progress_right2);
		stopVedio2 = (ImageButton) findViewById(R.id.stopVedio2);
		play_progressbar2 = (SeekBar) findViewById(R.id.play_progressbar2);
		stopVedio2.setOnClickListener(this);
		play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);

		// 状态栏更新
		updateTimeThreadFlag = true;
		// Posts 81 about once a second to refresh the speed display; the sleep is interrupted by
		// onDestroy and the loop ends once updateTimeThreadFlag is false.
		updateTimeThread = new Thread() {
			public void run() {
				while (updateTimeThreadFlag) {
					handler.sendEmptyMessage(81);

					try {
						sleep(1000);
					} catch (Exception exception) {

					}
				}

			}
		};
		updateTimeThread.start();

		// 图片浏览
		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		imageProserve = (ImageView) findViewById(R.id.imageProserve);
		imageProserve.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		textProserve = (TextView) findViewById(R.id.textProserve);
		btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);
		// Closes the player and asks MainActivity's web content, via JavaScript, to change to
		// album.html; the two full-screen preview images below do the same.
		btnEnterImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				hasNewImageOrRecord = false;
				refreshCameraFlag = true;
				finish();
				MainActivity.mainActivity
						.sendJavascript("$.mobile.changePage('album.html')");
			}
		});
		// 加速
		speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
		btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
		closeSpeed = (ImageView) findViewById(R.id.close_speed);
		btnSpeedUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(PlaybackActivityNew.this, "正在加速", Toast.LENGTH_SHORT)
						.show();
			}
		});
		closeSpeed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				speedyUpRl.setVisibility(View.GONE);
			}
		});

		// 全屏下录像拍摄区
		fullscreenControlRl1 = (RelativeLayout) findViewById(R.id.control_rl1_fullscreen);

		btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);
		btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);
		imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
		videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);

		imageProserveFullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hasNewImageOrRecord = false;
				refreshCameraFlag = true;
				finish();
				MainActivity.mainActivity
						.sendJavascript("$.mobile.changePage('album.html')");
			}
		});
		videoProserveFullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hasNewImageOrRecord = false;
				refreshCameraFlag = true;
				finish();
				MainActivity.mainActivity
						.sendJavascript("$.mobile.changePage('album.html')");
			}
		});

		// 全屏下按钮区

		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);

		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen == true) {
					UbapAgent.triggerEvent("E0805");
				} else {
					UbapAgent.triggerEvent("E0705");
				}
				if (isMute == false) {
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

		// 抓拍
		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
		// Hides the control overlays, then snapshots the current frame at the decoded video size
		// into IMG_PATH as title-yyyy-MM-dd-HH-mm-ss.png. On success it inserts a type 0 database
		// row, shows the preview and after three seconds posts 100 to fade it. Any exception shows
		// the wait-for-playback toast.
		OnClickListener photoListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
				}
				if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
					fullscreenControlRl1.setVisibility(View.GONE);
					fullscreenControlRl2.setVisibility(View.GONE);

				}
				if (isFullScreen != null && isFullScreen == true) {
					UbapAgent.triggerEvent("E0808");
				} else {
					UbapAgent.triggerEvent("E0708");
				}

				File dir = new File(MainActivity.IMG_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// 文件名称
				String filename = mVideoTitleNew + "-"
						+ sdf.format(new Date()) + ".png";
				// 存储文件路径
				filePath = dir.getAbsolutePath() + "/" + filename;
				try {
					boolean shoot_result = mLibVLC.takeSnapShot(filePath,
							mVideoWidth, mVideoHeight);

					if (shoot_result) {
						// 数据库记录
						DbUtil.insertRecord(did, 0, filename, filePath,
								devName, "");
						refreshPhotoInListView(filePath, new File(filePath));
						new Thread() {
							public void run() {
								try {
									Thread.sleep(3 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(100);
							}
						}.start();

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
		// 控制区

		controlRl = (RelativeLayout) findViewById(R.id.control_rl);
		controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		text_record = (TextView) findViewById(R.id.text_record);
		// Toggles recording. Starting puts a file without extension in VIDEO_PATH and only keeps
		// the recording state if isRecordable and StartRecording both succeed; message 82 then
		// starts the clock only if recording. Stopping takes a snapshot, ends the recording and
		// shows the preview, and message 18 resets the clock. The database row is written later by
		// event 276 with the path LibVLC reports.
		OnClickListener recordListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isFullScreen != null && isFullScreen == true) {
					UbapAgent.triggerEvent("E0809");
				} else {
					UbapAgent.triggerEvent("E0709");
				}
				if (isRecording) { // 结束录制
					if (controlRl3.getVisibility() == View.VISIBLE) {
						controlRl3.setVisibility(View.GONE);
					}
					if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					// 录制的同时拍一张照片

					File dir = new File(MainActivity.IMG_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// 存储文件路径
					recordWithPhotofilePath = dir.getAbsolutePath() + "/"
							+ did + "录像截图" + "-" + sdf.format(new Date());

					try {

						// This snapshot becomes the thumbnail passed to refreshByVideoNew and
						// stored with the recording; a failure is ignored so the recording still
						// stops.
						mLibVLC.takeSnapShot(recordWithPhotofilePath,
								mVideoWidth, mVideoHeight);

					} catch (Exception e) {

					}

					isRecording = false;
					mLibVLC.StopRecording();
					// Together with recordStartTime this gives the duration stored by event 276.
					recordEndTime = new Date().getTime();
					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen
							.setBackgroundResource(R.drawable.hp_2);
					text_record.setText("录制");
					text_record.setTextColor(Color.BLACK);

					refreshByVideoNew(filePath, recordWithPhotofilePath);

					handler.sendEmptyMessage(18);
				} else {
					if (!isRecording) { // 开始录制
						btnRecord.setBackgroundResource(R.drawable.record_stop);
						btnRecordFullscreen
								.setBackgroundResource(R.drawable.hp_full);
						text_record.setText("录制中");
						text_record.setTextColor(Color.RED);
						isRecording = true;
						File dir = new File(MainActivity.VIDEO_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String filename = mVideoTitleNew + "-"
								+ sdf.format(new Date());
						// 存储文件路径
						filePath = dir.getAbsolutePath() + "/" + filename;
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
							text_record.setTextColor(Color.BLACK);
						}

					}
					handler.sendEmptyMessage(82);
				}
			}
		};
		btnRecord.setOnClickListener(recordListener);
		btnRecordFullscreen.setOnClickListener(recordListener);
		// 视频播放区
		videoRl = (RelativeLayout) findViewById(R.id.video_rl);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 标题栏
		int resolutionH = dm.heightPixels;
		// Same sizing rule as the portrait branch of onConfigurationChanged; the surface starts at
		// the full video area until setSurfaceSize supplies the frame size.
		int height = resolutionH - bigTitleRl.getLayoutParams().height
				- controlRl.getLayoutParams().height;

		// 重新设定播放窗口宽度
		ViewGroup.LayoutParams params = videoRl.getLayoutParams();
		params.height = height;
		params.width = dm.widthPixels;
		videoRl.setLayoutParams(params);

		playSurface = (SurfaceView) findViewById(R.id.playSurface);

		mSurfaceHolder = playSurface.getHolder();
		// The surface callbacks attach and detach LibVLC output; touches go to the GestureDetector
		// for fling seeking, and clicks go to onClick for tap handling.
		mSurfaceHolder.addCallback(this);
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);

		ViewGroup.LayoutParams params1 = (ViewGroup.LayoutParams) playSurface
				.getLayoutParams();
		params1.height = height;
		params1.width = dm.widthPixels;
		playSurface.setLayoutParams(params1);

		detector = new GestureDetector(this);
		sharedPrefs = getSharedPreferences("189tykj", Context.MODE_PRIVATE);

	}

	private TextView bigTitleTv;

	private void initHandler() {
		// Main-thread dispatcher for every message code posted by timers, worker threads, sensors
		// and VideoEventHandler; all view and player changes triggered from those threads go
		// through here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 137:
					Toast.makeText(PlaybackActivityNew.this, "已达最小焦距",
							Toast.LENGTH_LONG);
					break;
				case 136:
					Toast.makeText(PlaybackActivityNew.this, "已达最大焦距",
							Toast.LENGTH_LONG);
					break;
				case 135:
					Toast.makeText(PlaybackActivityNew.this, "焦距缩小中...",
							Toast.LENGTH_LONG);
					break;
				case 134:
					Toast.makeText(PlaybackActivityNew.this, "焦距放大中...",
							Toast.LENGTH_LONG);
					break;
				case 133:
					Toast.makeText(PlaybackActivityNew.this, "该设备不支持云台控制",
							Toast.LENGTH_SHORT).show();

					break;
				case 132:
					Toast.makeText(PlaybackActivityNew.this, "数据缓冲中，请稍候退出",
							Toast.LENGTH_SHORT).show();
					break;
				// 131 and 130 come from buffering events: 131 hides the dialog, 130 shows the
				// current percentage, e.g. 40.0 as "数据缓冲中，40.0%".
				case 131:
					hideProgressDialog();
					break;
				case 130:
					showProgressDialog("数据缓冲中，" + buffering + "%");

					break;
				// 119 follows a player error and moves to the next URL; 118 resizes the surface
				// for a new frame size.
				case 119:
					loadMedia();
					break;
				case 118:
					changeSurfaceSize();
					break;
				case 144:
					Toast.makeText(PlaybackActivityNew.this, "操作失败",
							Toast.LENGTH_LONG);
					break;
				// Each 145 advances videoProgressBar by one; at its maximum the ticker thread is
				// stopped and playback closes.
				case 145:
					if (videoProgressBar.getProgress() < videoProgressBar
							.getMax()) {
						videoProgressBar
								.setProgress(videoProgressBar.getProgress() + 1);

					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}

					break;
				// Resets and hides the recording clock after recording stops.
				case 18:
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				case 3030:
					// timer1 repeats, so it is cancelled on its first firing and the full-screen
					// controls fade out only once per countdown; nothing is hidden while isSpeak
					// is set.
					timer1.cancel();
					if (isSpeak == true) {

					} else {
						if (isFullScreen == true) {
							if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
								AlphaAnimation hideAnimation = new AlphaAnimation(
										1.0f, 0.0f);
								hideAnimation.setDuration(1000);
								fullscreenControlRl1
										.startAnimation(hideAnimation);
								fullscreenControlRl1.setVisibility(View.GONE);
								fullscreenControlRl2
										.startAnimation(hideAnimation);
								fullscreenControlRl2.setVisibility(View.GONE);
							}

						}
					}
					break;
				case 121:
					// 将进度条变为不可见
					overlayV.setVisibility(View.GONE);
					break;
				case 128:
					// 将进度条变为不可见
					overlayH.setVisibility(View.GONE);

					break;
				// Starts the recording clock only if recording actually began; the first tick
				// arrives after one second.
				case 82:
					if (isRecording) {
						recordTimerRl6.setVisibility(View.VISIBLE);
						textRecordTimer.setText("00:00:00");
						timerTask = new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(5566);
							}
						};
						timer = new Timer();
						timer.schedule(timerTask, 1000, 1000);
					}
					break;
				case 5566:

					textRecordTimer.setText(getTimer().trim());
					break;
				// Sent on the first video output: both bars get the media length in milliseconds
				// as their maximum and start from zero.
				case 87:
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						int length = (int) mLibVLC.getLength();
						play_progressbar.setMax(length);
						play_progressbar.setProgress(0);
						play_progressbar2.setMax(length);
						play_progressbar2.setProgress(0);
						showVideoTime(0, length);
					}
					break;
				// Each position change ends the buffering state and moves both bars and time
				// labels to the current time.
				case 88:
					isBuffering = false;
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						try {

							int time = (int) mLibVLC.getTime();
							float pos = mLibVLC.getPosition();
							Log.i("TEST_LISE", "Position : " + pos
									+ ", time : " + time);
							int length = (int) mLibVLC.getLength();
							play_progressbar.setProgress(time);
							play_progressbar2.setProgress(time);
							showVideoTime(time, length);
						} catch (Exception e) {
						}
					}
					break;
				// 84 is the last step of stop; 83 replaces any dialog with the closing message.
				case 84:
					hideProgressDialog();
					finish();
					break;
				case 83:
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				case 8585:
					timer2.cancel();
					timerTask2 = null;
					if (hand_move_rl.getVisibility() == View.VISIBLE) {
						hand_move_rl.setVisibility(View.GONE);
					}
					break;
				// Maps the angle from OrientationSensorListener: between 225 and 315 gives
				// landscape, above 315 or below 45 gives portrait, other bands and -1 do nothing.
				// For example 270 requests landscape and sets sensor_flag false and isFullScreen
				// true.
				case 888:

					int orientation = msg.arg1;

					if (orientation > 45 && orientation < 135) {

					} else if (orientation > 135 && orientation < 225) {

					} else if (orientation > 225 && orientation < 315) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						sensor_flag = false;
						isFullScreen = true;

					} else if ((orientation > 315 && orientation < 360)
							|| (orientation > 0 && orientation < 45)) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

						sensor_flag = true;
						isFullScreen = false;
					}

					break;

				// A single tap in full screen only shows hidden controls and restarts their
				// six-second auto-hide; in portrait it toggles the control bar with a one-second
				// fade.
				case oneCount: {
					if (isFullScreen == true) {
						if (fullscreenControlRl1.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(
									0.0f, 1.0f);
							showAnimation.setDuration(1 * 1000);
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
							showAnimation.setDuration(1 * 1000);
							controlRl3.startAnimation(showAnimation);
							controlRl3.setVisibility(View.VISIBLE);
						} else {
							AlphaAnimation hideAnimation = new AlphaAnimation(
									1.0f, 0.0f);
							hideAnimation.setDuration(1 * 1000);
							controlRl3.startAnimation(hideAnimation);
							controlRl3.setVisibility(View.GONE);
						}

					}

				}
					break;

				// A double tap toggles pause like the pause buttons, saving the time on pause and
				// seeking back to it after play resumes.
				case doubleCount: {

					if (isPause == false) { // 正在播放,暂停视频
						isPause = true;
						mLibVLC.pause();
						timeShift = (int) mLibVLC.getTime();
						sp_play.setVisibility(View.VISIBLE);
						stopVedio
								.setBackgroundResource(R.drawable.control_right_press);
						stopVedio2
								.setBackgroundResource(R.drawable.control_right_press);
					} else { // 继续播放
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
				}
					break;

				case 81: // 更新状态栏
					// Speed is the counter growth since the previous tick divided by 1024; for
					// example a rise from 1,000,000 to 1,307,200 bytes shows 300KB/S. The counters
					// cover all traffic on the device. Totals below 1024 bytes print in B, below 1
					// MiB in KB (1536 gives 1.50KB), otherwise in MB.
					long currDataflow = 0;
					if (mLibVLC != null && mLibVLC.isPlaying()) { // 播放中
						currDataflow = TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes();
						// 总流量
						totalDataflow = currDataflow - initDataflow;
						speed = (currDataflow - lastDataflow) / 1024;
						lastDataflow = currDataflow;
						speedTv.setText(speed + "KB/S");
						speedTvFullscreen.setText(speed + "KB/S");
						StringBuffer dataflow = new StringBuffer("");
						if (totalDataflow < 1024) { // 流量小于1KB
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024
								&& totalDataflow < mb) { // 流量大于等于1KB，小于1MB
							float flow = (float) (totalDataflow / 1024.0);
							dataflow.append(df.format(flow)).append("KB");
						} else { // 流量大于1MB
							float flow = (float) (totalDataflow / (mb * 1.0));
							dataflow.append(df.format(flow)).append("MB");
						}

					} else { // 未播放
						StringBuffer dataflow = new StringBuffer("");
						if (totalDataflow < 1024) { // 流量小于1KB
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024
								&& totalDataflow < mb) { // 流量大于等于1KB，小于1MB
							float flow = (float) (totalDataflow / 1024.0);
							dataflow.append(df.format(flow)).append("KB");
						} else { // 流量大于1MB
							float flow = (float) (totalDataflow / (mb * 1.0));
							dataflow.append(df.format(flow)).append("MB");
						}

						speedTv.setText("0KB/S");
						speedTvFullscreen.setText("0KB/S");
					}

					break;
				// Sent once at end of media: shows the closing notice and calls stop from a worker
				// thread after three seconds.
				case 89:
					showProgressDialog("视频播放即将关闭");

					new Thread() {
						public void run() {
							try {
								sleep(3000);
								PlaybackActivityNew.this.stop();
							} catch (Exception exception) {

							}
						}
					}.start();
					break;

				// Fades out whichever snapshot or recording preview is visible, three seconds
				// after it appeared.
				case 100:
					AlphaAnimation hideAnimation = new AlphaAnimation(1.0f,
							0.0f);
					hideAnimation.setDuration(1 * 1000);// 1秒钟
					if (imageLayout.getVisibility() == View.VISIBLE) {
						imageLayout.startAnimation(hideAnimation);
						imageLayout.setVisibility(View.GONE);
					}

					if (imageProserveFullscreen.getVisibility() == View.VISIBLE) {
						imageProserveFullscreen
								.startAnimation(hideAnimation);
						imageProserveFullscreen.setVisibility(View.GONE);
					}

					if (videoProserveFullscreen.getVisibility() == View.VISIBLE) {
						videoProserveFullscreen
								.startAnimation(hideAnimation);
						videoProserveFullscreen.setVisibility(View.GONE);
					}

					break;
				}
			}
		};

	}

	/**
	 * Posts 145 every 100 ms while progressFlag stays true; message 145 clears the flag and
	 * interrupts the thread when the bar is full.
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

	boolean progressFlag = true;

	/**
	 * Advances the clock by one second and formats it as HH:mm:ss with carries, e.g. 00:59:59
	 * becomes 01:00:00; hours wrap to 0 at 24.
	 */
	private String getTimer() {
		String sec = "", min = "", hou = "";
		if (second == 59) {
			second = 0;
			minute = minute + 1;
		} else {
			second = second + 1;
		}
		if (minute == 60) {
			minute = 0;
			hour = hour + 1;
		}
		if (hour == 24) {
			hour = 0;
		}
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
	 * Called after a player error to try the next URL: local falls back to direct, or to relay if
	 * there is no usable direct URL; direct falls back to relay; relay gives up, showing the
	 * timeout message and closing after 1.5 seconds. playUrlType is updated so a later error
	 * continues along the chain.
	 */
	private void loadMedia() {
		if (mLibVLC != null) {
			if (playUrlType == 2) {

				Log.d(TAG, "不能从localPlayUrl" + directPlayUrl + "播放视频，切换到directPlayUrl");

				if (directPlayUrl != null && !directPlayUrl.trim().equals("")
						&& !directPlayUrl.contains("0.0.0.0")) {
					String pathUri = LibVLC.nativeToURI(directPlayUrl);
					// On this fallback path the direct URL also honours directionalFlowFlag,
					// unlike the first attempt in onStart.
					if (directionalFlowFlag != null
							&& directionalFlowFlag.equals("0")) {
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, false);
					} else {
						mLibVLC.readMedia(pathUri, false, publicIpAddress, 
								publicPort, Boolean.valueOf(true));
					}
					playUrlType = 0;
				} else if (relayPlayUrl != null
						&& !relayPlayUrl.trim().equals("")
						&& !relayPlayUrl.contains("0.0.0.0")) {

					String pathUri = LibVLC.nativeToURI(relayPlayUrl);
					if (directionalFlowFlag != null
							&& directionalFlowFlag.equals("0")) {
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, false);
					} else {
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, Boolean.valueOf(true));
					}
					playUrlType = 1;
				} else {
					Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
					// 播放失败，退出程序
					hideProgressDialog();
					showProgressDialog("连接设备超时");
					new Thread() {
						public void run() {
							try {
								sleep(1500);
								PlaybackActivityNew.this.stop();
							} catch (Exception exception) {
							}
						}

					}.start();

				}
			} else if (playUrlType == 0) {
				Log.d(TAG, "不能从directPlayUrl" + directPlayUrl + "播放视频，切换到relayPlayUrl");
				// 尝试用中继链接播放
				if (relayPlayUrl != null && !relayPlayUrl.trim().equals("")
						&& !relayPlayUrl.contains("0.0.0.0")) {
					String pathUri = LibVLC.nativeToURI(relayPlayUrl);
					if (directionalFlowFlag != null
							&& directionalFlowFlag.equals("0")) {
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, false);
					} else {
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, Boolean.valueOf(true));
					}
					playUrlType = 1;
				} else {
					Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
					// 播放失败，退出程序
					hideProgressDialog();
					showProgressDialog("连接设备超时");
					new Thread() {
						public void run() {
							try {
								sleep(1500);
								PlaybackActivityNew.this.stop();
							} catch (Exception exception) {
							}
						}

					}.start();

				}
			} else if (playUrlType == 1) {

				Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
				// 播放失败，退出程序
				hideProgressDialog();
				showProgressDialog("连接设备超时");
				new Thread() {
					public void run() {
						try {
							sleep(1500);
							PlaybackActivityNew.this.stop();
						} catch (Exception exception) {
						}
					}

				}.start();
			}
		}
	}

	/**
	 * Sets the surface buffer to the decoded frame size; in portrait it also scales the view to
	 * fit videoRl through ScreenAdpter, while full screen keeps the display-sized view set on
	 * rotation.
	 */
	private void changeSurfaceSize() {
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		if (isFullScreen == null || isFullScreen == false) {
			ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(
					videoRl.getLayoutParams().width,
					videoRl.getLayoutParams().height, mVideoWidth, mVideoHeight);
			ViewGroup.LayoutParams params1 = (ViewGroup.LayoutParams) playSurface
					.getLayoutParams();
			params1.height = result.height;
			params1.width = result.width;
			playSurface.setLayoutParams(params1);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Logs the pixel format granted, then attaches the surface to LibVLC with this activity as the
	 * IVideoPlayer that gets size callbacks; if attaching throws, playback closes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		switch (format) {
		case PixelFormat.RGBX_8888:
			Log.d(TAG, "Pixel format is RGBX_8888");
			break;
		case PixelFormat.RGB_565:
			Log.d(TAG, "Pixel format is RGB_565");
			break;
		case ImageFormat.YV12:
			Log.d(TAG, "Pixel format is YV12");
			break;
		default:
			Log.d(TAG, "Pixel format is other/unknown");
		}
		try {
			mLibVLC.attachSurface(holder.getSurface(), this);

		} catch (Exception e) {
			stop();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Detaches so LibVLC no longer renders into a surface that is being destroyed.
		if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}

	
	@Override
	public void onClick(View v) {
		// Each tap increments clickCount and starts a thread that reads it 500 ms later: 2 sends
		// doubleCount, 1 sends oneCount, then the count resets. With two taps 200 ms apart, the
		// first thread sees 2 and sends a double tap, and the second wakes to 0 and sends nothing;
		// three taps send neither.
		switch (v.getId()) {
		case R.id.playSurface:
			// 500ms内点击两次为双击，否则为单击

			clickCount++;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (clickCount == 2) {

						// 触发双击事件
						handler.sendEmptyMessage(doubleCount);
					} else if (clickCount == 1) {
						// 触发单击事件
						handler.sendEmptyMessage(oneCount);
					}
					clickCount = 0;
				}
			}.start();

			break;
		case R.id.stopVedio:
		case R.id.stopVedio2:
			// Keeps the screen awake only while playing, and restores the saved time on resume
			// before the bars and player continue.
			if (isPause == false) { // 正在播放,暂停视频
				isPause = true;
				timeShift = (int) mLibVLC.getTime();
				mLibVLC.pause();
				playSurface.setKeepScreenOn(false);
				sp_play.setVisibility(View.VISIBLE);
				stopVedio.setBackgroundResource(R.drawable.control_right_press);
				stopVedio2.setBackgroundResource(R.drawable.control_right_press);
			} else { // 继续播放
				isPause = false;
				mLibVLC.setTime(timeShift);
				play_progressbar.setProgress(timeShift);
				play_progressbar2.setProgress(timeShift);
				mLibVLC.play();
				playSurface.setKeepScreenOn(true);
				sp_play.setVisibility(View.GONE);
				stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
				stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
			}
			break;
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// A zero width or height is ignored so the surface is never resized to nothing.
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
		// send event for UI changes
		Message msg = mHandler.obtainMessage(118);
		mHandler.sendMessage(msg);
	}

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

	/* 滑动逻辑 */

	long lastFlingTime = 0;

	/**
	 * Physical posture reported by OrientationSensorListener2: true when held upright, false when
	 * turned on its side; message 888 also sets it.
	 */
	private boolean sensor_flag = true;

	// 滑动处理的
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (e1.getPointerCount() == 1) {

			float xDistance = e2.getX(0) - e1.getX(0);
			int absDistance = (int) Math.abs(xDistance);

			int wid = this.getResources().getDisplayMetrics().widthPixels;
			int hei = this.getResources().getDisplayMetrics().heightPixels;
			if (Math.abs(xDistance) < 30) {
				return false;
			}

			if (xDistance > 0) {// 右滑
				if (isFullScreen == null || isFullScreen == false)
					absDistance = 33 * absDistance / wid;
				else
					absDistance = 33 * absDistance / hei;
				silde(absDistance);
			} else {
				if (isFullScreen == null || isFullScreen == false)
					absDistance = -33 * absDistance / wid;
				else
					absDistance = -33 * absDistance / hei;
				silde(absDistance);
			}
		} else {

			float distance1 = Math.abs((e1.getX(0) + e1.getY(0))
					- (e1.getX(1) + e1.getY(1)));

			float distance2 = Math.abs((e2.getX(0) + e2.getY(0))
					- (e2.getX(1) + e2.getY(1)));

		}

		return false;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Seeks by distance percent of the media length: with a 600,000 ms length, 16 moves 96,000 ms
	 * forward. A target before the start is clamped to 0; nothing happens while buffering or
	 * without a player.
	 */
	private void silde(int distance) {

		if (!isBuffering && mLibVLC != null) {
			Log.d("distance", distance + "");
			long timeVlc = mLibVLC.getLength();
			long newDistance = distance * timeVlc / 100;

			if (mLibVLC.getTime() + newDistance < 0L) {
				mLibVLC.setTime(0);
			} else {
				mLibVLC.setTime(mLibVLC.getTime() + newDistance);
			}
		}
	}

	/**
	 * Creates a streaming AudioTrack with the minimum buffer for 8000 Hz mono 16-bit;
	 * PCMAudioTrack.init calls it and sizes its read buffer from playBufSize.
	 */
	public void createAudioTrack() {
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfiguration, EncodingBitRate);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRate, channelConfiguration, EncodingBitRate, playBufSize,
				AudioTrack.MODE_STREAM);
	}

	public long getCurrentSec() {
		long l = System.currentTimeMillis() / 1000;
		return l;
	}

	/**
	 * Re-arms the full-screen auto-hide. The previous timer is cancelled first so only one
	 * countdown runs, and message 3030 cancels the new one after its first firing.
	 */
	private void closeFullscreenControlRl1() {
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
		// Every call replaces timer1 with a new Timer, and message 3030 fires after 6 s.
		timer1.schedule(timerTask1, 6 * 1000, 6 * 1000);
	}

	/**
	 * Teardown runs on a worker thread, once. It shows the "closing" dialog (83), releases the player on the UI thread,
	 * reports traffic, and finally sends 84, which dismisses the dialog and finishes the activity.
	 * It can be reached from back, onStop, network loss, end of media and failures.
	 */
	private void stop() {
		// Only the first caller passes; later calls from back, network loss, end of media or
		// onStop return at once.
		if (!stopRequested.compareAndSet(false, true)) {
			return;
		}
		// Holds the current player so teardown releases that instance even though mLibVLC is set
		// to null here and in onDestroy.
		final LibVLC player = mLibVLC;
		new Thread(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				handler.sendEmptyMessage(83);
				// Posted after 83, so on the main looper the closing dialog appears first, then an
				// unfinished recording is stopped and saved, the event handler removed and the
				// player detached, stopped and destroyed.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (player != null) {
							try {
								if (isRecording) {
									isRecording = false;
									player.StopRecording();
									recordEndTime = new Date().getTime();
									if (timer != null) {
										timer.cancel();
									}
									refreshByVideoNew(filePath, null);
								}
								EventHandler.getInstance().removeHandler(mEventHandler);
								player.detachSurface();
								player.stop();
								player.destroy();
								mLibVLC = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				// 上报数据流量
				Log.d(TAG, "上报数据流量");
				long endTime = new Date().getTime();

				// Builds updateDataflow('did',durationMs,totalBytes) for MainActivity's web
				// content, e.g. updateDataflow('abc',65000,2048.0) after 65 seconds and 2 KB.
				StringBuffer script = new StringBuffer("updateDataflow('");
				script.append(did).append("',").append(endTime - startTime)
						.append(",").append(totalDataflow);
				script.append(")");
				MainActivity.mainActivity.sendJavascript(script.toString());

				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
					
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
				// GPRS的连接状态
				NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Wifi的连接状态
				NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The traffic row is written only when mobile or wifi is connected. Single quotes
				// in the device id are doubled so they stay inside the SQL literal, and nettype is
				// the ConnectivityManager type of the active network.
				if ((mobNetInfo != null && mobNetInfo.isConnected())
						|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
				sql.append("INSERT INTO ").append("data_flow ")
				.append("(id, deviceid, dataflow, nettype, createdtime) values (")
				.append("'"+id+"'")
				.append(",'"+String.valueOf(did).replace("'", "''")+"'")
				.append(",'"+totalDataflow+"'")
				.append(",'"+networkInfo.getType()+"'")
				.append(",'"+sdf2.format(date)+"')");
				Log.i(TAG, sql.toString());
				DbUtil.execMySQL(sql.toString());
				}
				// Queued after the posted release, so the dialog is dismissed and the activity
				// finished only once the player is gone.
				handler.sendEmptyMessage(84);
			}
		}).start();
	}

	/**
	 * Marks new media, fades in the snapshot preview (portrait panel with text, or the full-screen
	 * thumbnail) and asks the media scanner to index the file.
	 */
	private void refreshPhotoInListView(String filePath, File dir) {
		hasNewImageOrRecord = true;
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1 * 1000);// 1秒钟
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		// 判断是否全屏
		if (isFullScreen == false) {
			btnEnterImageButton.setImageResource(R.drawable.enter_photo1);
			// 设置渐变执行动画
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

	/**
	 * Shows the recording's snapshot as a preview and posts 100 after three seconds to fade it.
	 * The recording path has no extension, so both a .mp4 and a .avi candidate are sent to the
	 * media scanner.
	 */
	private void refreshByVideoNew(String fileVideo, String filePathImg) {
		hasNewImageOrRecord = true;

		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1 * 1000);// 1秒钟
		Bitmap bm = BitmapFactory.decodeFile(filePathImg);
		// 判断是否全屏
		if (isFullScreen == false) {
			// 更换按钮图片
			btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
			// 设置渐变执行动画
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			// 显示图片
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将录像保存至相册中");
		} else {
			videoProserveFullscreen.startAnimation(showAnimation);
			videoProserveFullscreen.setVisibility(View.VISIBLE);
			videoProserveFullscreen.setImageBitmap(bm);
		}

		new Thread() {
			public void run() {
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(100);
			}
		}.start();

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		// 视频添加到相册
		Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
		intent.setData(uri);
		sendBroadcast(intent);

		uri = Uri.fromFile(new File(fileVideo + ".avi"));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	/**
	 * Static, so it holds the activity only through WeakHandler's owner reference; it handles only
	 * 118.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<PlaybackActivityNew> {
		public VideoPlayerHandler(PlaybackActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msgm) {
			PlaybackActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msgm.what) {
			case 118:
				activity.changeSurfaceSize();

			}
		}
	}

	/**
	 * Turns accelerometer readings into a screen angle and posts it as message 888. Since both
	 * fields are set in opposite pairs, it acts only while sensor_flag equals isFullScreen, that
	 * is while the posture seen by OrientationSensorListener2 disagrees with the current mode.
	 */
	class OrientationSensorListener implements SensorEventListener {
		public final static int ORIENTATION_UNKNOWN = -1;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		public void onSensorChanged(SensorEvent event) {

			if (sensor_flag == (isFullScreen == true) ? true : false) {
				float X;
				float Y;
				float Z;

				float[] values = event.values;
				int orientation = ORIENTATION_UNKNOWN;

				X = -values[_DATA_X];
				Y = -values[_DATA_Y];
				Z = -values[_DATA_Z];
				// The angle is trusted only when the in-plane components are at least half the Z
				// component; a device lying flat gives -1, which message 888 ignores.
				float magnitude = X * X + Y * Y;
				// Don't trust the angle if the magnitude is small compared to
				// the y value
				if (magnitude * 4 >= Z * Z) {
					float OneEightyOverPi = 57.29577957855f;
					float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
					// Converts to a clockwise angle with 0 meaning upright. For example upright
					// readings (0, 9.8, 0) give X 0, Y -9.8, atan2 90 and orientation 0; left side
					// down (9.8, 0, 0) gives atan2 180, 90 - 180 = -90, normalised to 270, which
					// is landscape.
					orientation = 90 - (int) Math.round(angle);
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
	}

	/**
	 * Always registered: updates sensor_flag from the same angle bands as message 888, and
	 * re-registers the first listener once the posture matches the mode (upright in portrait,
	 * sideways in full screen), undoing the unregister done by the full-screen button.
	 */
	class OrientationSensorListener2 implements SensorEventListener {
		public final static int ORIENTATION_UNKNOWN = -1;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public OrientationSensorListener2() {

		}

		public void onSensorChanged(SensorEvent event) {

			float X;
			float Y;
			float Z;

			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;

			X = -values[_DATA_X];
			Y = -values[_DATA_Y];
			Z = -values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to
			// the y value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - (int) Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}

			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;

			} else if ((orientation > 315 && orientation < 360)
					|| (orientation > 0 && orientation < 45)) {
				sensor_flag = true;
			}

			if (!isFullScreen == sensor_flag) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			}

		}
	}

	// 播放语音的类
	class PCMAudioTrack extends Thread {
		FileInputStream in;
		File file;
		protected byte[] m_out_bytes;

		public void init(String filepath) {
			try {
				file = new File(filepath);
				file.createNewFile();
				in = new FileInputStream(file);
				m_keep_running = true;

				createAudioTrack();
				m_out_bytes = new byte[playBufSize];

			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		public void free() {
			m_keep_running = false;
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				Log.d("sleep exceptions...\n", "");
			}
		}

		public void run() {
			byte[] bytes_codec = null;
			int bufferReadResult = 0;
			audioTrack.play();
			short[] shortData = new short[(int) playBufSize];
			while (m_keep_running) {
				try {
					bufferReadResult = in.read(m_out_bytes);
					if (bufferReadResult > 0) {
						// 复制数组
						byte[] bytes_pkg = m_out_bytes.clone();
						SIPCodecPCMU sc = new SIPCodecPCMU();
						sc.codecToPcm(bytes_pkg, shortData);
						Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":"
								+ shortData.length);
						bytes_codec = BufferUtils.shortsToBytes(shortData);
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
	 * Writes the elapsed time and total length to both the portrait and the landscape labels.
	 */
	private void showVideoTime(int t, int l) {
		progress_left.setText(millisToString(t));
		progress_right.setText(millisToString(l));

		progress_left2.setText(millisToString(t));
		progress_right2.setText(millisToString(l));
	}

	/**
	 * Formats milliseconds as HH:mm:ss with a leading minus for negatives; hours are not wrapped.
	 * For example 3,725,000 ms gives 3725 s, so 5 s, 2 min, 1 h, shown as "01:02:05". Locale.US
	 * keeps the digits ASCII.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		time = (negative ? "-" : "") + format.format(hours) + ":"
				+ format.format(min) + ":" + format.format(sec);
		return time;
	}

	private int playTimes;
	private int endTimes;

	/**
	 * Reacts to LibVLC events, whose code is read from the "event" entry of the message bundle;
	 * most cases only post a code to handler so the work runs there.
	 */
	class VideoEventHandler extends WeakHandler<PlaybackActivityNew> {
		public VideoEventHandler(PlaybackActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlaybackActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			Bundle b = msg.getData();
			switch (b.getInt("event")) {
			case 260:
				Log.i(TAG, "MediaPlayerPlaying");

				break;
			case 261:
				Log.i(TAG, "MediaPlayerPaused");

				break;
			case 262:
				// When changeQuality is set, a stop event reopens the stream with the same
				// local-direct-relay selection as onStart.
				if (changeQuality == true) {
					videoProgressBar.setProgress(0);
					changeQuality = false;
					int IPstatus = -1;// 没有ip
					// 优先使用localPlayUrl拉取视频
					if (localPlayUrl != null
							&& !localPlayUrl.trim().equals("")
							&& !localPlayUrl.contains("0.0.0.0")) {
						String[] localIP_Port = localPlayUrl.substring(7,
								localPlayUrl.lastIndexOf("/")).split(":");
						try {
							IpaddressUtil.connect(socket, localIP_Port[0], Integer.valueOf(localIP_Port[1]), 1000);
							IPstatus = 0;
						} catch (Exception e) {
							IPstatus = -1;
							e.printStackTrace();
						}
					}
					if (IPstatus == 0) {
						String pathUri;
						Log.d(TAG, "使用localPlayUrl播放视频");
						pathUri = LibVLC.nativeToURI(localPlayUrl);
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort,
								Boolean.valueOf(true));
						playUrlType = 2;
					} else {
						if (directPlayUrl != null
								&& !directPlayUrl.trim().equals("")
								&& !directPlayUrl.contains("0.0.0.0")) {
							String pathUri;
							pathUri = LibVLC.nativeToURI(directPlayUrl);
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort,
									Boolean.valueOf(true));
							playUrlType = 0;
						} else if (relayPlayUrl != null
								&& !relayPlayUrl.trim().equals("")
								&& !relayPlayUrl.contains("0.0.0.0")) {
							String pathUri;
							pathUri = LibVLC.nativeToURI(relayPlayUrl);
							if (directionalFlowFlag != null
									&& directionalFlowFlag.equals("0")) {
								mLibVLC.readMedia(pathUri, false,
										publicIpAddress, publicPort, false);
							} else {
								mLibVLC.readMedia(pathUri, false,
										publicIpAddress, publicPort,
										Boolean.valueOf(true));
							}
							playUrlType = 1;
						}
					}
				}
				Log.i(TAG, "MediaPlayerStopped");

				break;
			// Only the first end-of-media event schedules closing; isPlaying turns false so later
			// video output events are ignored.
			case 265:
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes++;
				if (endTimes == 1) {
					handler.sendEmptyMessage(89);
				}

				break;
			case 274:
				// The first video output while playing hides the loading dialog and initialises
				// the seek bars once.
				if (isPlaying) {
					hideProgressDialog();
					playTimes++;
					if (playTimes == 1) {
						handler.sendEmptyMessage(87);
					}
				}
				Log.i(TAG, "MediaPlayerVout");

				break;
			case 268:
				Log.i(TAG, "MediaPlayerPositionChanged");
				handler.sendEmptyMessage(88);

				break;
			case 266:
				Log.i(TAG, "MediaPlayerEncounteredError");

				// Errors hand over to loadMedia through message 119 to try the next URL.
				handler.sendEmptyMessage(119);
				break;
			case 259:
				Bundle b2 = msg.getData();
				buffering = b2.getFloat("data");
				Log.e(TAG, "MediaPlayerBuffering " + buffering);
				// 0 < b < 75 counts as still buffering and shows the percentage; any other value,
				// including 0 and 100, hides the dialog and allows seeking again.
				if (buffering > 0 && buffering < 75) { // 小于75表示还在缓冲
					handler.sendEmptyMessage(130); // 显示缓冲进度框
					isBuffering = true;
				} else { // 缓冲完成，关闭进度框
					handler.sendEmptyMessage(131);
					isBuffering = false;
				}
				break;

			case 276:
				// 录像结束，记录录像文件
				Bundle b1 = msg.getData();
				// LibVLC reports the finished recording's path here; it is stored with the
				// snapshot path, the title and the duration from recordEndTime - recordStartTime,
				// e.g. 65,000 ms, formatted by TimeUtil.getTime.
				filePath = b1.getString("data");
				
				
				long recordTime = recordEndTime - recordStartTime;
				if (insertRecordFlag) {
					DbUtil.insertRecord(did, 1, recordWithPhotofilePath,
							filePath, mVideoTitleNew,
							TimeUtil.getTime(recordTime));
					insertRecordFlag = false;
				}
				break;

			default:
				Log.e(TAG,
						String.format("Event not handled (0x%x)",
								b.getInt("event")));
				break;
			}
			super.handleMessage(msg);
		}
	}

}
