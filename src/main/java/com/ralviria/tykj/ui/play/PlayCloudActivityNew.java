/*
 * Plays a video URL passed in the launching Intent with LibVLC on a SurfaceView and offers pause,
 * seek by bar or by fling, snapshot, recording to local files, mute, and a half-screen/full-screen
 * layout that follows the accelerometer. Most control runs through one Handler built in
 * initHandler: sensor listeners, Timer tasks, short-lived threads and LibVLC events (via
 * VideoEventHandler) post integer message codes, and its switch turns them into UI changes or
 * player calls. onStart obtains the LibVLC instance and loads the URL, surfaceChanged attaches the
 * surface, and onPause/onResume save and restore the playback time in timeShift. stop() is the
 * single teardown path: it releases the player on a worker thread, reports elapsed time and
 * network traffic to the main page and a data_flow table, then finishes through messages 83 and
 * 84. PCMAudioTrack is a separate thread that decodes u-law bytes from a file into 16-bit PCM on
 * an AudioTrack.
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

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

/**
 * IVideoPlayer lets LibVLC report the decoded frame size through setSurfaceSize; OnGestureListener
 * and OnTouchListener route surface touches to the fling-to-seek logic, while OnClickListener
 * handles surface taps and the two pause buttons.
 */
public class PlayCloudActivityNew extends Activity implements SurfaceHolder.Callback, OnClickListener, IVideoPlayer, OnGestureListener, OnTouchListener{

	private static final String TAG = PlayCloudActivityNew.class.getCanonicalName();
	private boolean refreshCameraFlag = false;
	
	private String playUrl="";//录像播放地址
	
	/**
	 * These four stay null until LibVLC calls setSurfaceSize with a non-zero size; unboxing them
	 * earlier (snapshot, onConfigurationChanged) throws, and both of those callers catch the
	 * exception.
	 */
	private Integer mVideoHeight;
	private Integer mVideoWidth;
	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;

	private LibVLC mLibVLC;
	private String pathUri;
	private String did;// 摄像头ID
	private String devName;
	private String terminalFactory;
	private String publicIpAddress;// ip
	private String subStunIp;//stun
	private Integer publicPort;
	private Integer stunPort;
	private Integer subStunPort;
	private SurfaceView playSurface;
	
	private SurfaceHolder mSurfaceHolder;

	private ProgressDialog mProgressDialog;
	
	private ProgressBar videoProgressBar;   //缓冲提示进度条
	
	/**
	 * Created in onCreate, registered for connectivity changes there, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver;
	
	
	private ImageButton	btnBck;
	
	//顶部
	private RelativeLayout bigTitleRl;
	private TextView bigTitleTv;
	
    private ImageButton sp_play;
	
	
	
	private LinearLayout recordTimerRl6;
	private TextView textRecordTimer;
	private RelativeLayout camera_rl;// 监控

	
	private ImageView btnSpeedUp;
	private ImageView closeSpeed;
	private RelativeLayout speedyUpRl;// 提示加速打开
	
	private ImageView btnEnterImageButton;
	private ImageView imageProserve;
	private TextView textProserve;
	private RelativeLayout imageLayout;// 截图后的提示

	//半屏状态下底部按钮
	private ImageView nomalScreBtn; //全屏/半屏按钮
	private TextView speedTv; // 速度条
	private ImageView btnVolume; // 声音控制
	
	private RelativeLayout controlRl; // 半屏底部锁定
	private RelativeLayout controlRl3; // 半屏底部
	private ImageButton btnPhoto;
	private ImageButton btnRecord;
	private TextView text_record;
	
	private TextView progress_left;
	private TextView progress_right;
	private ImageButton stopVedio;
	private SeekBar play_progressbar;
	
	
	
	private TextView progress_left2;
	private TextView progress_right2;
	private ImageButton stopVedio2;
	private SeekBar play_progressbar2;
	
	private RelativeLayout overlayH;
	private RelativeLayout overlayV;

	
	//全屏状态下底部按钮
	private ImageButton btnPhotoFullscreen;
	private ImageButton btnRecordFullscreen;
	private ImageView imageProserveFullscreen;
	private ImageView videoProserveFullscreen;
	private RelativeLayout fullscreenControlRl2;
	private ImageButton btnBackFullscreen;
	private ImageView volumeFullscreen;
	private TextView speedTvFullscreen;

	//中间视频显示区域
	private RelativeLayout videoRl;
	
	
	/**
	 * Confirmation shown when the user tries to leave or the network drops while recording; its
	 * positive button runs stop() and its negative button only dismisses it.
	 */
	AlertDialog alert;
	AlertDialog.Builder builder;
	
	// 音频播放
	PCMAudioTrack m_player = null;
	/**
	 * Same values as the message codes 11 (single tap) and 22 (double tap) that the surface click
	 * thread posts.
	 */
	public static final int oneCount = 11;
	public static final int doubleCount = 22;
	private Thread recordingThread = null;
	private boolean isSpeak = false;
	private AudioRecord audioRecord = null;
	/**
	 * Same value as the 5566 message code that the recording clock Timer posts each second.
	 */
	private static final int PHOTO_WITH_DATA = 5566;
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private AudioTrack audioTrack = null;
	/**
	 * Set by createAudioTrack to the AudioTrack minimum buffer size and used by PCMAudioTrack to
	 * size its read buffer and sample array.
	 */
	private int playBufSize = 0;
	private Socket socket;
	private SharedPreferences sharedPrefs;

	

	private SensorManager sm = null;
	private SensorManager sm1 = null;
	private Sensor sensor = null;
	private Sensor sensor1 = null;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	
	private static final int bitsPerSample = 16;
	private static final int numChannels = 1;
	/**
	 * Timestamp used in snapshot and recording file names; dashes instead of colons and spaces
	 * keep the names usable as file paths.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Formats the createdtime value of the data_flow row written in stop().
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	/**
	 * Incremented on every surface click and reset to 0 by the 500 ms thread started in onClick,
	 * which reads it to tell single from double taps.
	 */
	public int clickCount = 0;    //点击事件总次数
	public long lastClickTime = -1;   //上一次点击事件发生的时间
	public long secondClickTime = -1;//上一次的上一次点击事件
	
	/**
	 * Flipped before each orientation request, because onConfigurationChanged reads this flag
	 * rather than the new Configuration to pick the layout; the sensor listeners also compare it
	 * with sensor_flag.
	 */
	private Boolean isFullScreen = false; // 全屏标志
	/**
	 * Cleared by the end-of-media event; the video-output event only hides the loading dialog and
	 * posts 87 while it is still true.
	 */
	private boolean isPlaying = true; // 播放标志
	private boolean isMute = false; //静音标志
	private boolean isRecording = false; // 录像中标志
	/**
	 * Music-stream volume saved by getVolume before muting; the unmute buttons and onStop restore
	 * it.
	 */
	private Integer mVolume = 0; // 初始化音量
	private boolean changeQuality = false; //切换清晰度
	
	private Integer playUrlType = 0; // 播放地址类型
	
	/**
	 * Activity creation time in milliseconds; stop() reports endTime minus this as the viewing
	 * duration.
	 */
	private long startTime = 0; //流量计算
	private Thread updateTimeThread = null;//更新时间
	private boolean updateTimeThreadFlag = false; //更新时间标志
	/**
	 * Bytes in a megabyte, used as the upper bound of the KB range when traffic is formatted.
	 */
	private long mb = 1024*1024;
	DecimalFormat df = new DecimalFormat("##0.00");
	private long speed = 0;
	/**
	 * TrafficStats counters cover every app on the device, received plus sent, sampled once when
	 * the activity object is constructed; totalDataflow is the current sum minus this baseline.
	 */
	private long initDataflow = TrafficStats.getTotalRxBytes() +TrafficStats.getTotalTxBytes();
	/**
	 * Previous sample for the per-second speed: if the sum goes from 5,242,880 to 5,345,280
	 * between two ticks of message 81, speed is 102,400 / 1024 = 100 and "100KB/S" is shown.
	 */
	private long lastDataflow = TrafficStats.getTotalRxBytes() +TrafficStats.getTotalTxBytes();
	private double totalDataflow;
	/**
	 * The difference between recordEndTime and recordStartTime becomes the duration text stored
	 * when LibVLC reports the finished recording file (event 276).
	 */
	private long recordStartTime = 0;
	private long recordEndTime = 0;
	
	/**
	 * Playback position in milliseconds saved on pause; it doubles as seek bar progress because
	 * message 87 sets the bars' max to the media length in milliseconds.
	 */
	private int timeShift= 0; //暂停时间
	/**
	 * User-requested pause; onResume does not restart playback while it is true, so returning to
	 * the app keeps the video paused.
	 */
	private boolean isPause = false; //暂停标识
	/**
	 * Guards stop() so teardown runs once even though back, onStop, errors, end of media and
	 * network loss can all call it.
	 */
	private boolean isStopped = false;
	private CustomProgress mCustomProgress;
	
	
	/**
	 * Built in initHandler; the orientation listener keeps the value this field has when initFull
	 * runs, so initHandler must run first.
	 */
	private Handler handler; // 处理其他UI操作消息
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Hours, minutes and seconds of the on-screen recording clock, advanced by getTimer and zeroed
	 * by message 18.
	 */
	private int second;
	private int minute;
	private int hour;
	
	
	/**
	 * One-shot auto-hide timer for the full-screen control bar; closeFullscreenControlRl1 replaces
	 * it and message 3030 cancels it.
	 */
	private Timer timer1;
	private TimerTask timerTask1;
	// 缓冲提示进度条计时线程
	Thread videoProgress = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				// Every 100 ms while progressFlag is true this posts 145, which advances
				// videoProgressBar by one step; when the bar reaches its max the handler clears
				// the flag, interrupts this thread and calls stop().
				while(progressFlag){
					Thread.sleep(100);
					handler.sendEmptyMessage(145);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});
	

	
	/**
	 * Both SensorManager references are the same system service; listener drives rotation through
	 * message 888, while listener1 stays registered and re-registers listener after the
	 * full-screen button has unregistered it.
	 */
	private void initFull(){
		sm = ((SensorManager) getSystemService(SENSOR_SERVICE));
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor,SensorManager.SENSOR_DELAY_UI);
		
		sm1 = ((SensorManager) getSystemService(SENSOR_SERVICE));
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1,SensorManager.SENSOR_DELAY_UI);
	}
	/**
	 * True after the device was last seen upright (orientation above 315 or below 45), false after
	 * it was seen turned into the 225 to 315 range; other readings leave it unchanged.
	 */
	private boolean sensor_flag = true;
	/**
	 * Tracks the physical orientation in sensor_flag and re-enables automatic rotation once the
	 * device matches the mode on screen.
	 */
	class OrientationSensorListener2 implements SensorEventListener {
	    /**
	     * Unknown orientation.
	     */
	    public static final int ORIENTATION_UNKNOWN = -1;

	    private static final int _DATA_X = 0;
	    private static final int _DATA_Y = 1;
	    private static final int _DATA_Z = 2;

	    public OrientationSensorListener2() {
	    }

	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }

	    public void onSensorChanged(SensorEvent event) {
	    	float[] values = event.values;
	        int orientation = ORIENTATION_UNKNOWN;
	        // Negating the accelerometer axes turns the measured reaction force into the direction
	        // of gravity before the angle is taken.
	        float X = -values[_DATA_X];
	        float Y = -values[_DATA_Y];
	        float Z = -values[_DATA_Z];
	        // Squared gravity in the screen plane; the angle below is computed only when this is
	        // at least a quarter of Z squared, so a device lying nearly flat keeps orientation at
	        // -1, which matches none of the ranges and leaves sensor_flag unchanged.
	        float magnitude = X * X + Y * Y;
	        // Don't trust the angle if the magnitude is small compared to the y
	        // value
	        if (magnitude * 4 >= Z * Z) {
	        	 float OneEightyOverPi = 57.29577957855f;
	             float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
	             // Held upright, values[1] is about 9.8, so Y = -9.8, X = 0, atan2(9.8, 0) is 90
	             // degrees and orientation = 0; with values[0] about 9.8 instead, X = -9.8,
	             // atan2(0, -9.8) is 180 degrees, orientation = -90 and the loop below turns it
	             // into 270.
	             orientation = 90 - (int) Math.round(angle);
	             // normalize to 0 - 359 range
	             while (orientation >= 360) {
	                 orientation -= 360;
	             }
	             while (orientation < 0) {
	                 orientation += 360;
	             }
	        }
	        
	    	// The ranges are open, so exactly 0, 45, 225 and 315 update nothing; a perfectly
	    	// upright reading of 0 keeps the previous flag.
	    	if(orientation >225 && orientation <315){
		    	sensor_flag = false;
	    	}else if((orientation >315 && orientation < 360) || (orientation >0&& orientation<45)){
	    		sensor_flag = true;
	    	}
	    	
	    	// 屏幕方向与当前显示模式一致时，重新启用自动旋转监听
	    	if(!isFullScreen == sensor_flag){
	    		// Runs when the device is upright in half-screen mode or turned sideways in
	    		// full-screen mode, i.e. once the physical orientation agrees with the displayed
	    		// one again.
	    		sm.registerListener(listener, sensor,SensorManager.SENSOR_DELAY_UI);
	    	}
	    }
	}
	
	
	/**
	 * Only acts while sensor_flag disagrees with the displayed mode, then posts 888 with the
	 * computed orientation (possibly -1) in arg1 so the handler can request the matching screen
	 * orientation.
	 */
	class OrientationSensorListener implements SensorEventListener {
		private Handler rotateHandler;
	    /**
	     * Unknown orientation.
	     */
	    public static final int ORIENTATION_UNKNOWN = -1;

	    private static final int _DATA_X = 0;
	    private static final int _DATA_Y = 1;
	    private static final int _DATA_Z = 2;

	    public OrientationSensorListener(Handler handler) {
	    	rotateHandler = handler;
	    }

	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }

	    public void onSensorChanged(SensorEvent event) {
	    	if(sensor_flag != !isFullScreen){
		    	float[] values = event.values;
		        int orientation = ORIENTATION_UNKNOWN;
		        float X = -values[_DATA_X];
		        float Y = -values[_DATA_Y];
		        float Z = -values[_DATA_Z];
		        float magnitude = X * X + Y * Y;
		        // Don't trust the angle if the magnitude is small compared to the y
		        // value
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
		        
		        // rotateHandler is null if initFull ran before initHandler, in which case readings
		        // are silently dropped.
		        if (rotateHandler != null) {
	                rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
	            }
	    	}
	    }
	}
	
	
	
	
	/**
	 * Loop condition of the buffering progress thread; message 145 clears it when the bar fills.
	 */
	boolean progressFlag = true;
	/**
	 * Order matters here: getValue before initComponents because the title shows devName,
	 * initHandler before initFull because the orientation listener captures the handler, and
	 * initComponents before the mSurfaceHolder and landscape code below because it assigns those
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playcloud_new);
		UbapAgent.enterPage("P09");
		showProgressDialog(null); // 显示进度刷新框
		
		// Captures the starting music volume into mVolume so onStop can restore it if playback
		// leaves the stream muted.
		getVolume();
		getValue(); // 获取页面传参
		
		initHandler();
		
		initFull();
		
		initComponents();
		
		startTime = new Date().getTime();
		
		builder = new AlertDialog.Builder(PlayCloudActivityNew.this);
		
		// Prompt text asks whether to quit while recording; only the positive button runs stop().
		builder.setMessage("正在录像中，是否继续退出?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
									stop();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		
		alert = builder.create();
		//监听网络状态广播
		receiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// 获得网络连接服务
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取“是否有网络连接”状态
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Acts only when neither the mobile nor the Wi-Fi network is connected; a
				// recording in progress gets the confirmation dialog, otherwise playback is torn
				// down, and the network warning toast appears in both cases.
				if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					if (isRecording) {
						alert.show();
					}else if (!isRecording){
						stop();
					}
					Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_LONG).show();
				}
			}
		};
		//注册广播
		registerReceiver();
		
		
		
		
		// Requests a 32-bit RGBX surface; surfaceChanged logs which format was actually granted.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
		
		
		// onConfigurationChanged does not fire for the configuration the activity starts in, so a
		// launch already in landscape applies the full-screen layout here and starts the
		// six-second auto-hide timer.
		if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
			UbapAgent.enterPage("P08");
			isFullScreen = true;
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			 // In full screen the video area drops its margins and takes the whole display, and
			 // the surface is stretched to the same size rather than fitted by ScreenAdpter.
			 RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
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
				sharedPrefs = getSharedPreferences("189tykj", Activity.MODE_PRIVATE );
		}
	}


	/**
	 * Recording must be confirmed through the dialog; otherwise stop() tears down and finishes the
	 * activity through message 84 instead of the default back behaviour.
	 */
	@Override
	public void onBackPressed(){
		if (isRecording) {
			alert.show();
		}else if (!isRecording){
			stop();
		}
	}
	
	
	/**
	 * On LibVlcException the method returns before the event handler is registered or any media is
	 * loaded, leaving mLibVLC without a usable player for the later callbacks.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			mLibVLC = Util.getLibVlcInstance();
			mLibVLC.setIomx(false);
		} catch (LibVlcException e) {
			e.printStackTrace();
			return;
		}
		
		// mEventHandler receives the player events handled in VideoEventHandler; stop() removes it
		// before the player is destroyed.
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);
		
		if(mLibVLC != null){
			try {
				if(playUrl != null && !playUrl.trim().equals("") && !playUrl.contains("0.0.0.0")){
					// The URL is converted with LibVLC.nativeToURI before readMedia; any exception
					// is only logged, so a bad URL leaves the screen on its loading dialog until
					// an error event arrives.
					String urlString = LibVLC.nativeToURI(playUrl);
					mLibVLC.readMedia(urlString, "", 0, true);
				}
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	/**
	 * The position is read before pausing so onResume can seek back to it; the screen is allowed
	 * to sleep while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mLibVLC != null){
			try {
				timeShift = (int) mLibVLC.getTime();
				
				mLibVLC.pause();
				
				playSurface.setKeepScreenOn(false);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	
	/**
	 * Runs after onStart as well as after a pause; on the first run timeShift is 0, so playback
	 * starts from the beginning, and the seek bars are set to the same millisecond value.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mLibVLC != null && !isPause){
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
	
	/**
	 * The layout is chosen from isFullScreen, which the button handler and message 888 set before
	 * they request the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(!isFullScreen){ // 竖屏
			UbapAgent.enterPage("P07");
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.GONE);
			timer1.cancel();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int resolutionH = dm.heightPixels;//得到分辨率
			
			// The video area gets whatever height the title bar and the locked bottom bar leave:
			// on a 1920-pixel-tall screen with a 96-pixel title and a 144-pixel bar it is 1920 -
			// 96 - 144 = 1680.
			int height = resolutionH - bigTitleRl.getLayoutParams().height-controlRl.getLayoutParams().height;
			
			 ViewGroup.LayoutParams params = videoRl.getLayoutParams();
			 params.height = height;
			 params.width = dm.widthPixels;
			 videoRl.setLayoutParams(params);
			// ScreenAdpter fits the video size into the area; if LibVLC has not reported a size
			// yet the unboxing throws and the surface keeps its previous size.
			try {
				ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(videoRl.getLayoutParams().width, videoRl.getLayoutParams().height, mVideoWidth, mVideoHeight);
				 
				ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
				
				params1.height = result.height;
				params1.width = result.width;
				playSurface.setLayoutParams(params1);
				playSurface.invalidate();
			} catch (Exception e) {
			}
		}else{
			UbapAgent.enterPage("P08");
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			// Each switch to full screen restarts the six-second auto-hide of the control bar.
			closeFullscreenControlRl1();
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			 RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
			 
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
				sharedPrefs = getSharedPreferences("189tykj", Activity.MODE_PRIVATE );
			
		}
	}

	/**
	 * The flag ends the traffic thread's loop and the interrupt wakes it from its one-second
	 * sleep; both sensor listeners and both timers are released here, while the player itself is
	 * released in stop().
	 */
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		unregisterReceiver();
		updateTimeThreadFlag = false;
		if(updateTimeThread != null){
			updateTimeThread.interrupt();
		}
		sm1.unregisterListener(listener1);
		sm.unregisterListener(listener);
		if(timer != null){
			timer.cancel();
		}
		if(timer1 != null){
			timer1.cancel();
		}
		mLibVLC = null;
	}

	/**
	 * Mute works by setting the global music stream to 0, so it is undone here if it is still in
	 * effect; stop() then means that leaving the screen by any route ends playback and finishes
	 * the activity.
	 */
	@Override
	protected void onStop() {
		if(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
			setVolume(mVolume);
		}
		stop();
		super.onStop();
	}
	//注册广播
	private void registerReceiver(){
		// Connectivity change broadcast; onReceive then checks the mobile and Wi-Fi states itself.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
	}
	
	//注销广播
	private void unregisterReceiver(){
		unregisterReceiver(receiver);
	}
	
	/**
	 * Reuses the existing dialog and only changes its message, which lets the buffering percentage
	 * update in place; a null message selects the loadvideo string resource, and any exception is
	 * ignored.
	 */
	public void showProgressDialog(String msg) { // 显示进度提示
		try {
			if(mCustomProgress == null){
				mCustomProgress = CustomProgress.show(this, null, true, null);
			}
			if (msg == null) {
				mCustomProgress.setMessage(getResources().getString(R.string.loadvideo));
			} else {
				mCustomProgress.setMessage(msg);
			}
			mCustomProgress.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clearing the reference makes the next showProgressDialog create a fresh dialog instead of
	 * reusing a dismissed one.
	 */
	private void hideProgressDialog() { // 取消进度提示框
		
		if(mCustomProgress != null){
			mCustomProgress.dismiss();
			mCustomProgress = null;
		}
	}

	/**
	 * Stores the level in mVolume as well as returning it; the mute buttons call this just before
	 * setting the volume to 0.
	 */
	private int getVolume() { // 获取当前媒体音量
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	/**
	 * Flag 0 changes the music stream without showing the system volume panel.
	 */
	private void setVolume(int volume) {
		((AudioManager) getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	@SuppressLint("NewApi")
	private void getValue() {
		Intent intent = getIntent();
		playUrl = intent.getStringExtra("videoUrl");
		did = intent.getStringExtra("did");
		devName = intent.getStringExtra("devName");
	}

	/**
	 * Finds every view, wires all listeners, starts the per-second traffic thread and sizes the
	 * video area and surface for half-screen mode.
	 */
	private void initComponents() {
		bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
		bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
		bigTitleTv.setText(devName);
		bigTitleTv.setTextSize(20);
		bigTitleTv.setVisibility(View.VISIBLE);
		bigTitleRl.setVisibility(View.VISIBLE);
		btnBck = (ImageButton) findViewById(R.id.btn_bck);
		btnBck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same leave rule as onBackPressed: confirm while recording, otherwise tear down.
				if (isRecording) {
					alert.show();
				} else if (!isRecording){
					stop();
					}
			}
		});
		camera_rl = (RelativeLayout) findViewById(R.id.camera_rl); // 监控区域
		camera_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		videoProgressBar =  (ProgressBar) findViewById(R.id.video_progress);
		
		sp_play =  (ImageButton) findViewById(R.id.sp_play);
		sp_play.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Restarts playback only when LibVLC reports it is not playing, then hides this
				// overlay button and shows the pause icon on both control bars.
				if(!mLibVLC.isPlaying()){
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
					stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
				}
			}
			
		});
		
		recordTimerRl6= (LinearLayout) findViewById(R.id.record_timer_rl6);
		textRecordTimer=(TextView) findViewById(R.id.text_timer);

		btnVolume = (ImageView) findViewById(R.id.volume);// 声音控制
		btnVolume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two volume buttons share isMute and mVolume but each updates only its own
				// icon.
				if ((isFullScreen != null) && (isFullScreen)) {
					UbapAgent.triggerEvent("E0805");
				}else{
					UbapAgent.triggerEvent("E0705");
				}
				// Muting first refreshes mVolume so unmuting returns to the level in use at that
				// moment.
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
		
		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre); // 全屏/半屏按钮
		// Unregisters the orientation listener so the accelerometer does not immediately rotate
		// back against the user's choice; listener1 re-registers it once the device is physically
		// turned to match the chosen mode.
		OnClickListener fullScreListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sm.unregisterListener(listener);
				UbapAgent.leavePage();
				// isFullScreen is flipped before the orientation request because
				// onConfigurationChanged reads it to lay out the new mode.
				if (!isFullScreen) { // 当前为半屏幕，点击开始全屏幕
					isFullScreen = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置为横屏
				} else { // 当前为全屏幕，点击开始显示半屏幕
					isFullScreen = false; // 设置为竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		};
		nomalScreBtn.setOnClickListener(fullScreListener);
		
	
		speedTv = (TextView) findViewById(R.id.speed_tv); //设置速度信息
		
		progress_left =  (TextView) findViewById(R.id.progress_left);
	       progress_right =  (TextView) findViewById(R.id.progress_right);
	         stopVedio =  (ImageButton) findViewById(R.id.stopVedio);
	        
	        play_progressbar =  (SeekBar) findViewById(R.id.play_progressbar);
	       
	      
	         stopVedio.setOnClickListener(this);  
	         play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);
	        
	         progress_left2 =  (TextView) findViewById(R.id.progress_left2);
	        progress_right2 =  (TextView) findViewById(R.id.progress_right2);
	        stopVedio2 =  (ImageButton) findViewById(R.id.stopVedio2);
	        play_progressbar2 =  (SeekBar) findViewById(R.id.play_progressbar2);
	      
	        stopVedio2.setOnClickListener(this);  
	        play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);
		
		// The flag must be true before the thread starts or its loop exits at once; onDestroy
		// clears it.
		updateTimeThreadFlag = true;
		updateTimeThread = new Thread(){
			@Override
			public void run() {
				// Posts 81 roughly once a second; that message computes the speed from the change
				// in traffic since the previous tick.
				while(updateTimeThreadFlag){
					handler.sendEmptyMessage(81);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {}
				}
			}
		};
		updateTimeThread.start();//流量定时时间
		
		//半屏状态下截图后的布局
		
		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		imageProserve = (ImageView) findViewById(R.id.imageProserve);
		imageProserve.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		textProserve = (TextView) findViewById(R.id.textProserve);
		btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);
		btnEnterImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves the player and asks the main page, through JavaScript, to change to the
				// album page where the saved snapshot or recording can be seen.
				refreshCameraFlag = true;
				PlayCloudActivityNew.this.finish();
				MainActivity.mainActivity.sendJavascript("$.mobile.changePage('album.html')");
			}
		});
		
		speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl); //加速弹出框显示和关闭
		btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
		closeSpeed = (ImageView) findViewById(R.id.close_speed);
		btnSpeedUp.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText( PlayCloudActivityNew.this, "正在加速", Toast.LENGTH_SHORT).show();
			}
		});
		closeSpeed.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				speedyUpRl.setVisibility(View.GONE);
			}
		});
		
		
		//全屏状态下底部按钮
		btnPhotoFullscreen=(ImageButton) findViewById(R.id.btn_photo_fullscreen);
		btnRecordFullscreen=(ImageButton) findViewById(R.id.btn_record_fullscreen);
		imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
		videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);
		//全屏状态下返回按钮
		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if ((isFullScreen != null) && (isFullScreen)) { // 当前为全屏模式
					UbapAgent.triggerEvent("E0805");
				}else{  //当前为非全屏模式
					UbapAgent.triggerEvent("E0705");
				}
				
				
				if (!isMute) {
					getVolume();
					setVolume(0);
					isMute = true;
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});
		
		btnPhoto=(ImageButton) findViewById(R.id.btn_photo);
		OnClickListener photoListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The control bars are hidden when the snapshot starts.
				if(controlRl3.getVisibility() == View.VISIBLE){
					controlRl3.setVisibility(View.GONE);
				}
				if(fullscreenControlRl2.getVisibility() ==View.VISIBLE){
					fullscreenControlRl2.setVisibility(View.GONE);
				}
				if ((isFullScreen != null) && (isFullScreen)) { // 当前为全屏模式的截图
					UbapAgent.triggerEvent("E0808");
				}else{  //当前为非全屏模式的截图
					UbapAgent.triggerEvent("E0708");
				}
			    
			    File dir = new File(MainActivity.IMG_PATH);
			    if(!dir.exists()){
			    	dir.mkdirs();
			    }
			    
				// Name is devName, a dash, the sdf timestamp and ".png", placed in
				// MainActivity.IMG_PATH; the full path goes into the shared filePath field.
				String filename= devName + '-' + sdf.format(new Date()) + ".png";
				filePath = dir.getAbsolutePath()+'/'+filename;
				try {
					// Uses the reported video size; any exception, including a null player or
					// unknown size, shows the "wait until playing" toast instead of the failure
					// toast.
					if(mLibVLC.takeSnapShot(filePath, mVideoWidth, mVideoHeight)){
					    // Record type 0 marks a snapshot; message 100 fades the confirmation out
					    // after the two-second thread below.
					    DbUtil.insertRecord(did, 0,filename, filePath, devName, "");
						refreshPhotoInListView(filePath,new File(filePath));
						
						new Thread(){
						    public void run() {
						        try {
							        Thread.sleep(2000);
						        } catch (InterruptedException e) {
							        e.printStackTrace();
						        }
						        handler.sendEmptyMessage(100);
						    }
						}.start();
						
						
					}else{
						Toast.makeText(PlayCloudActivityNew.this.getApplicationContext(), "视频抓拍失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(PlayCloudActivityNew.this.getApplicationContext(), "待视频播放正常播放时再截图",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		btnPhoto.setOnClickListener(photoListener);
		btnPhotoFullscreen.setOnClickListener(photoListener);
		controlRl = (RelativeLayout) findViewById(R.id.control_rl);// 半屏幕底部锁定
		controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);// 半屏幕底部
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		text_record=(TextView) findViewById(R.id.text_record);
		// Shared by the half-screen and full-screen record buttons, so both always show the same
		// recording state.
		OnClickListener recordListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((isFullScreen != null) && (isFullScreen)) { // 当前为全屏模式
					UbapAgent.triggerEvent("E0809");
				}else{  //当前为非全屏模式
					UbapAgent.triggerEvent("E0709");
				}
				if (isRecording) { // 正在录像，需要停止录像
					if(controlRl3.getVisibility() == View.VISIBLE){
						controlRl3.setVisibility(View.GONE);
					}
					if(fullscreenControlRl2.getVisibility() ==View.VISIBLE){
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					
					String filePathImg;
					
				    
				    File dir = new File(MainActivity.IMG_PATH);
				    if(!dir.exists()){
				    	dir.mkdirs();
				    }
					
					// Builds a snapshot-style path next to the images; refreshByVideoNew receives
					// it but does not read it.
					String filename= devName + '-' + sdf.format(new Date()) + ".png";
					filePathImg = dir.getAbsolutePath()+'/'+devName + '-' + sdf.format(new Date()) + ".png";
					
					
					isRecording = false; // 设置为非录像状态
					// The finished file is recorded in the database later, when LibVLC sends event
					// 276 with its real path; here only the end time, icons and the media scan are
					// handled.
					mLibVLC.StopRecording();//媒体库停止录像方法
					recordEndTime = new Date().getTime();
					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
					text_record.setText("录制");
					text_record.setTextColor(Color.BLACK);
					// filePath still holds the extensionless base path chosen when recording
					// began, so the scan tries both .mp4 and .avi.
					refreshByVideoNew(filePath,filePathImg);
					 // Message 18 hides the recording clock, resets it to zero and cancels its
					 // timer.
					 handler.sendEmptyMessage(18);
					 

				} else {  //开始录像，允许停止录像了
					if (!isRecording) {  
						
						btnRecord.setBackgroundResource(R.drawable.record_stop);
						btnRecordFullscreen.setBackgroundResource(R.drawable.hp_full);
						text_record.setText("录制中");
						text_record.setTextColor(Color.RED);
						// Set before StartRecording so the failure branch below can undo it; the
						// extensionless path is handed to LibVLC.
						isRecording = true;
					    
					    File dir = new File(MainActivity.VIDEO_PATH);
					    if(!dir.exists()){
					    	dir.mkdirs();
					    }
						String filename= devName + '-' + sdf.format(new Date());
						filePath = dir.getAbsolutePath()+"/"+filename;
						
						//判断当前URL是否支持录像并开始录像
						if(mLibVLC.isRecordable() && mLibVLC.StartRecording(filePath)){
							recordStartTime = new Date().getTime();
						} else{
						    Toast.makeText(PlayCloudActivityNew.this.getApplicationContext(), "录像失败",
							    Toast.LENGTH_SHORT).show();
						    isRecording = false;
						    btnRecord.setBackgroundResource(R.drawable.sssp_lz);
						    btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
						    text_record.setText("录制");
						    text_record.setTextColor(Color.BLACK);}
						
						
					}
					// Message 82 starts the clock only if isRecording is still true, so a failed
					// start shows no clock.
					handler.sendEmptyMessage(82);
				}
			}
		};
		btnRecord.setOnClickListener(recordListener);
		btnRecordFullscreen.setOnClickListener(recordListener);
		videoRl = (RelativeLayout) findViewById(R.id.video_rl); // 视频区域
		
		
		DisplayMetrics dm0 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm0);
		 int resolutionH = dm0.heightPixels;//得到分辨率
		// Same half-screen height rule as in onConfigurationChanged: screen height minus the title
		// bar and the locked bottom bar.
		int height = resolutionH - bigTitleRl.getLayoutParams().height- controlRl.getLayoutParams().height;
		 ViewGroup.LayoutParams params = videoRl.getLayoutParams();
		 params.height = height;
		 params.width = dm0.widthPixels;
		 videoRl.setLayoutParams(params);
		
		
		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		mSurfaceHolder = playSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		// Touches go to the GestureDetector for fling seeking; the listener callbacks below all
		// return false, and clicks on the surface go to onClick for tap handling.
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);
		
		ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
		params1.height = height;
		params1.width = dm0.widthPixels;
		playSurface.setLayoutParams(params1);
		
		
		
		detector = new GestureDetector(this);
		sharedPrefs = getSharedPreferences("189tykj", Activity.MODE_PRIVATE );
	}	
	
	
	
	
	
	/**
	 * Weakly referenced handler that only resizes the surface (message 118) after setSurfaceSize.
	 */
	private final Handler mHandler = new VideoPlayerHandler(PlayCloudActivityNew.this);
	/**
	 * Receives LibVLC events once onStart registers it; being an inner class, it reads and writes
	 * this activity's fields directly.
	 */
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
	/**
	 * One message code per UI action; background threads, timers, the sensor listener and
	 * VideoEventHandler post codes here instead of touching views themselves.
	 */
	private void initHandler() {
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 888:
					int orientation = msg.arg1;
					
					
					// Orientations from 45 to 225 are ignored, 225 to 315 switches to landscape,
					// and upright readings switch to portrait; -1 and the exact boundaries match
					// nothing.
					if((orientation >45 && orientation <135) || (orientation >135 && orientation< 225)){
					}else if(orientation >225 && orientation <315){
						// sensor_flag and isFullScreen are updated together so the listener stops
						// posting once the screen agrees with the device.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置为横屏
						sensor_flag = false;
						isFullScreen = true;
					}else if((orientation >315 && orientation < 360)|| (orientation >0&& orientation<45)){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						sensor_flag = true;
						isFullScreen = false;
					}
					break;
				case 5566:
					 // getTimer advances the clock by one second per tick before formatting it.
					 textRecordTimer.setText(getTimer().trim());
				     break;
				case 82:
				    if(isRecording){
					recordTimerRl6.setVisibility(View.VISIBLE);
					textRecordTimer.setText("00:00:00");
					// The clock shows "00:00:00" at once; the first tick arrives after one second
					// and shows "00:00:01", then one every second.
					timerTask = new TimerTask(){
				    		public void run() {
				    			handler.sendEmptyMessage(5566);
				    		}
				    	};
					timer = new  Timer();
			        timer.schedule(timerTask, 1000, 1000);
					}
					break;
				case 18:
	                 recordTimerRl6.setVisibility(View.GONE);
					 textRecordTimer.setText("");
					 // Zeroing the counters makes the next recording clock start from 00:00:00.
					 second = 0;
					 minute = 0;
					 hour = 0;
				     timer.cancel();
				     break;
				
				case 11:
					// A single tap only reveals the full-screen bar, which
					// closeFullscreenControlRl1 hides again after six seconds; in half screen a
					// tap toggles the bar with a one-second fade.
					if ((isFullScreen != null) && (isFullScreen)) { // 全屏幕显示工具条
						if(fullscreenControlRl2.getVisibility() == View.GONE){
							AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
							showAnimation.setDuration(1000);
							fullscreenControlRl2.startAnimation(showAnimation);
							fullscreenControlRl2.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();
						}
					}else{        //半屏幕显示/隐藏工具条
						if(controlRl3.getVisibility() == View.GONE){
							AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
							showAnimation.setDuration(1000);
							controlRl3.startAnimation(showAnimation);
							controlRl3.setVisibility(View.VISIBLE);
						}else{
							AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
							hideAnimation.setDuration(1000);
							controlRl3.startAnimation(hideAnimation);
							controlRl3.setVisibility(View.GONE);
						}
					}
					break;
				case 100:
					// Fades out whichever snapshot or recording notice is visible; the notices
					// post this two seconds after appearing.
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
					if(videoProserveFullscreen.getVisibility() == View.VISIBLE){
						videoProserveFullscreen.startAnimation(hideAnimation);
						videoProserveFullscreen.setVisibility(View.GONE);
					}
					break;
					
				case 22:// 双击切换暂停/播放
					// The time is read after pausing and, on resume, applied after play(); the
					// seek bars are set to the same millisecond value.
					if(!isPause){
						isPause = true;
						mLibVLC.pause();
						timeShift = (int) mLibVLC.getTime();
						sp_play.setVisibility(View.VISIBLE);
						stopVedio.setBackgroundResource(R.drawable.control_right_press);
						stopVedio2.setBackgroundResource(R.drawable.control_right_press);
					}else{
						isPause = false;
						mLibVLC.play();
						mLibVLC.setTime(timeShift);
						play_progressbar.setProgress(timeShift);
						play_progressbar2.setProgress(timeShift);
						sp_play.setVisibility(View.GONE);
						stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
						stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
						
					}
					break;
				case 128:// 隐藏音量进度
					overlayH.setVisibility(View.GONE);
					break;
				case 121:// 隐藏亮度进度
					overlayV.setVisibility(View.GONE);
					break;
				case 130: // 显示缓冲提示框
					// buffering is the percentage last reported by event 259.
					showProgressDialog("数据缓冲中，" + buffering + "%");
					break;
				case 131: // 隐藏缓冲提示框
					hideProgressDialog();
					break;
				case 132: // 提示缓冲中
					Toast.makeText(PlayCloudActivityNew.this, "数据缓冲中，请稍候退出",
							Toast.LENGTH_SHORT).show();
					break;
				case 133: // 提示不支持云台控制
					Toast.makeText(PlayCloudActivityNew.this, "该设备不支持云台控制", Toast.LENGTH_SHORT).show();
					break;
				case 81: // 实时更新流量
					// Speed is the byte difference since the previous tick divided by 1024; when
					// nothing is playing both labels show 0 and the baseline is not advanced.
					if (mLibVLC != null && mLibVLC.isPlaying()) {
					    long currDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
					    totalDataflow = (currDataflow-initDataflow);
					    speed = (currDataflow-lastDataflow)/1024;
					    lastDataflow = currDataflow;
					    speedTv.setText(speed + "KB/S");
					    speedTvFullscreen.setText(speed + "KB/S");
					    StringBuffer dataflow = new StringBuffer("");
					    if(totalDataflow < 1024){
					    	dataflow.append(totalDataflow).append("B");
					    }else if(totalDataflow >=1024 && totalDataflow < mb){
					    	float flow = (float) (totalDataflow / 1024.0);
					    	dataflow.append(df.format(flow)).append("KB");
					    }else{
					    	float flow = (float) (totalDataflow / (mb*1.0));
					    	dataflow.append(df.format(flow)).append("MB");
					    }
					} else {
						StringBuffer dataflow = new StringBuffer("");
						if(totalDataflow < 1024){
					    	dataflow.append(totalDataflow).append("B");
					    }else if(totalDataflow >=1024 && totalDataflow < mb){
					    	float flow = (float) (totalDataflow / 1024.0);
					    	dataflow.append(df.format(flow)).append("KB");
					    }else{
					    	float flow = (float) (totalDataflow / (mb*1.0));
					    	dataflow.append(df.format(flow)).append("MB");
					    }
						speedTv.setText("0KB/S");   
						speedTvFullscreen.setText("0KB/S");
					}
					break;
				case 83: // 显示正在关闭提示
					// The previous dialog is dismissed first so the closing message appears in a
					// new one.
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				case 84: // 关闭页面
					hideProgressDialog();
					// Last step of stop(), posted after the player has been released and the
					// traffic has been reported.
					finish();
					break;

				
				case 134:
					Toast.makeText(PlayCloudActivityNew.this, "焦距放大中...", Toast.LENGTH_LONG);
					break;
				case 135:
					Toast.makeText(PlayCloudActivityNew.this, "焦距缩小中...", Toast.LENGTH_LONG);
					break;
				case 136:
					Toast.makeText(PlayCloudActivityNew.this, "已达最大焦距", Toast.LENGTH_LONG);
					break;
				case 137:
					Toast.makeText(PlayCloudActivityNew.this, "已达最小焦距", Toast.LENGTH_LONG);
					break;
				case 144: // 操作失败
					Toast.makeText(PlayCloudActivityNew.this, "操作失败",
							1);
					break;
				case 145: // 缓冲提示进度条前进，到头后关闭播放
					// One step per 100 ms tick, so a bar with max 300 fills in about 30 seconds
					// before stop() is called.
					if (videoProgressBar.getProgress() < videoProgressBar.getMax()) {
						videoProgressBar.setProgress(videoProgressBar.getProgress() + 1);
					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				case 87: // 视频播放的时长 
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						// Media length in milliseconds becomes the max of both seek bars, which is
						// why progress values everywhere are playback times in milliseconds.
						int length = (int) mLibVLC.getLength();
						play_progressbar.setMax(length);
						play_progressbar.setProgress(0);
						play_progressbar2.setMax(length);
						play_progressbar2.setProgress(0);

						showVideoTime(0, length);
					}
					break;
				case 89:
					// Posted on the first end-of-media event; the notice stays for three seconds
					// before stop() runs on a background thread.
					showProgressDialog("视频播放即将关闭");
	                new Thread(){
				    	@Override
				    	public void run() {
				    		try {
				    			Thread.sleep(3000);
				    			PlayCloudActivityNew.this.stop();
				    		} catch (Exception e) {
				    		}
				    	}
				    }.start();
				    break;
				case 3030:// 全屏工具条自动隐藏
					// Cancelling here makes the six-second timer fire once per
					// closeFullscreenControlRl1 call; the bar is hidden only when not speaking, in
					// full screen and still visible.
					timer1.cancel();
					if (!isSpeak&(isFullScreen)&&(fullscreenControlRl2.getVisibility() == View.VISIBLE)) {
						
						AlphaAnimation hideAnimation3 = new AlphaAnimation(1.0f, 0.0f);
						hideAnimation3.setDuration(1000);
						fullscreenControlRl2.startAnimation(hideAnimation3);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					break;

				case 88:
					// A position change means playback is moving again, so seeking through silde
					// and the seek bars is allowed once more.
					isBuffering = false;
 					if (mLibVLC != null && mLibVLC.isPlaying()) {
 						try {
	    					int time = (int) mLibVLC.getTime();
	    					float pos = mLibVLC.getPosition();
	    					Log.i("TEST_LISE", "Position : " + pos + ", time : " + time);
	    					int length = (int) mLibVLC.getLength();
	    					play_progressbar.setProgress(time);
	    					play_progressbar2.setProgress(time);
	    					showVideoTime(time, length);
 						} catch (Exception e) {
 						}
 					}
 					break;
 				case 118:
 					changeSurfaceSize();
 					break;
 					
 				case 119:

 					// Posted on the player error event; the message stays for 1.5 seconds before
 					// stop() runs.
 					showProgressDialog("不能播放该文件");
 	    			new Thread(){ 
 	    				 public void run(){
 	    					 try {
								Thread.sleep(1500);
								PlayCloudActivityNew.this.stop();
 	    					 }catch (Exception e) {
							}
 	    				 }
 	    			}.start();
 	    			
 	    			 
 					break;
				default:
					break;
				}
			}
			
		};
		
	}
	
	/**
	 * Increments before formatting, rolling 59 seconds into the next minute and 60 minutes into
	 * the next hour, with hours wrapping at 24: from 0:59:59 the next call returns "01:00:00".
	 */
	private String getTimer() {
		String sec, min, hou;
		if(second == 59){
			second = 0;
			minute++;
		}else{
			second++;
		}
		if(minute == 60){
			minute = 0;
			hour++;
		}
		if(hour == 24){
			hour = 0;
		}
		if(second < 10){
			sec = "0" + second;
		}else{
			sec = second + "";
		}
		if(minute < 10){
			min = "0" + minute;
		}else{
			min = minute + "";
		}
		if(hour < 10){
			hou =  "0" + hour;
		}else{
			hou =  hour + "";
		}
		return  hou + ":"+min + ":" + sec;
	}

	/**
	 * setFixedSize makes the surface buffer match the video; only in half screen is the view
	 * resized to ScreenAdpter's fitted size, while full screen keeps the display-sized layout set
	 * elsewhere.
	 */
	private void changeSurfaceSize() {
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		if ((isFullScreen == null) || (!isFullScreen)) {
			
			ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(videoRl.getLayoutParams().width, videoRl.getLayoutParams().height, mVideoWidth, mVideoHeight);
			 
			ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
			params1.height = result.height;
			params1.width = result.width;
			playSurface.setLayoutParams(params1);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Attaching here rather than in surfaceCreated gives LibVLC a surface that already has its
	 * size and format; if the player is null or attach throws, playback is torn down.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		if (format == PixelFormat.RGBX_8888)
			Log.d(TAG, "Pixel format is RGBX_8888");
		else if (format == PixelFormat.RGB_565)
			Log.d(TAG, "Pixel format is RGB_565");
		else if (format == ImageFormat.YV12)
			Log.d(TAG, "Pixel format is YV12");
		else
			Log.d(TAG, "Pixel format is other/unknown");

		try {
			mLibVLC.attachSurface(holder.getSurface(), PlayCloudActivityNew.this);
		} catch (Exception e) {
			stop();
		}

	}

	/**
	 * The surface is detached as soon as it goes away, since LibVLC must not keep drawing into it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
		
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.playSurface:
				
		        // Each click starts a 500 ms thread that reads the count: two clicks 300 ms apart
		        // leave it at 2 for the first thread, which posts 22 and resets it, so the second
		        // thread sees 0 and posts nothing; three quick clicks leave 3 and post nothing.
		        clickCount++;
		        
		        // 500毫秒内点击两次为双击，否则为单击
		        new Thread(){
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (clickCount == 2) {
							handler.sendEmptyMessage(22);
		                        } else if (clickCount == 1) {
		                                handler.sendEmptyMessage(11);
		                        }
							clickCount = 0;
					}
				}.start();
				
				break;
			// Both pause buttons share the double-tap pause/resume logic and keep the two control
			// bars' icons in step.
			case R.id.stopVedio:
			case R.id.stopVedio2:
				if(!isPause){
					isPause = true;
					mLibVLC.pause();
					timeShift = (int) mLibVLC.getTime();
					sp_play.setVisibility(View.VISIBLE);
					stopVedio.setBackgroundResource(R.drawable.control_right_press);
					stopVedio2.setBackgroundResource(R.drawable.control_right_press);
				}else{
					isPause = false;
					mLibVLC.play();
					mLibVLC.setTime(timeShift);
					play_progressbar.setProgress(timeShift);
					play_progressbar2.setProgress(timeShift);
					sp_play.setVisibility(View.GONE);
					stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
					
				}
				break;
			
			default:
				break;
			}
	}

	/**
	 * A zero width or height is ignored; otherwise the size is stored and resizing is handed to
	 * mHandler as message 118 instead of being done in this callback.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num,
			int sar_den) {

		if (width * height == 0)
			return;

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;

		Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: " + mVideoWidth + "  mVideoVisibleHeight: "
				+ mVideoVisibleHeight + "   mVideoVisibleWidth: " + mVideoVisibleWidth);
		Message msg = mHandler.obtainMessage(118);
		mHandler.sendMessage(msg);
		
	}
	long lastFlingTime = 0;
    
	
	  /**
	   * Returning false from the gesture callbacks leaves the touch unconsumed, so taps still
	   * reach the surface's click listener.
	   */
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	   /**
	    * Single-finger flings shorter than 30 pixels are ignored; the distance becomes a share of
	    * the video length, with a full-width swipe worth about 33 percent.
	    */
	   @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	
	           if(e1.getPointerCount() == 1){
	                   float xDistance = e2.getX(0) - e1.getX(0);
	                   int absDistance = (int) Math.abs(xDistance);
	                   int wid = getResources().getDisplayMetrics().widthPixels;
	                   int hei = getResources().getDisplayMetrics().heightPixels;
	                   if (Math.abs(xDistance) < 30)
	                           return false;

	                   // 按滑动距离占屏幕宽度的比例调整播放进度
	                   if (xDistance > 0) {
	                           
	                       if (isFullScreen != null
	           					&& (isFullScreen)) {// 全屏
	           				// In full screen the distance is divided by heightPixels: a 540-pixel
	           				// fling on a 1080-pixel-high landscape display gives 540 * 33 / 1080 =
	           				// 16, which silde treats as 16 percent of the length.
	           				absDistance = absDistance * 33 / hei;
	           			} else {
	           				absDistance = absDistance * 33 / wid;

	           			}  
	                       silde(absDistance);
	                   } else {
	                       if (isFullScreen != null
	           					&& (isFullScreen)) {// 全屏
	           				// Leftward flings produce the same magnitude negated, moving playback
	           				// backwards.
	           				absDistance = -(absDistance * 33 / hei);
	           			} else {
	           				absDistance = -(absDistance * 33 / wid);

	           			}
	                           silde(absDistance);
	                   }
	                   
	           }else{
	                   float fx = Math.abs(e1.getX(0)+e1.getY(0) - (e1.getX(1) + e1.getY(1)));
	                   float dx = Math.abs(e2.getX(0)+e2.getY(0) - (e2.getX(1) + e2.getY(1)));
	                  
	           }

	           return false;

	    
	    }

	private GestureDetector detector;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All surface touches go through the detector; its result is returned as the touch
		// listener's result.
		return detector.onTouchEvent(event);
	}
	
	/**
	 * Refused while buffering; the offset is distance percent of the length, e.g. 16 of a 600,000
	 * ms video is 96,000 ms, and a result below 0 is clamped to the start.
	 */
	private void silde(int distance) {
		if(!isBuffering && mLibVLC != null){
			
			mLibVLC.pause();
			Log.d("distance", distance + "");
			
			long time = mLibVLC.getLength();
			
			long add = (distance * time) / 100;
			if ((mLibVLC.getTime() + add) < 0l) {
				mLibVLC.setTime(0l);
			} else {
				mLibVLC.setTime(mLibVLC.getTime() + add);
			}
			
			// Labels are refreshed from the player's time after the seek, then play() resumes from
			// the new position.
			showVideoTime((int) mLibVLC.getTime(), (int) mLibVLC.getLength());
			
			mLibVLC.play();
			
			
		}
		
	}
	
	
	/**
	 * Cancelling first keeps at most one auto-hide timer alive; the new one fires after six
	 * seconds, and message 3030 cancels it so it acts only once.
	 */
	private void closeFullscreenControlRl1(){
		if(timer1 != null){
			timer1.cancel();
		}
		timerTask1 = new TimerTask(){
    		public void run() {
    			handler.sendEmptyMessage(3030);
    		}
    	};
		timer1 = new  Timer();
        timer1.schedule(timerTask1, 6000, 6000);
	}
	

	/**
	 * True while event 259 reports between 0 and 75 percent; fling seeking and seek-bar seeking
	 * are ignored meanwhile.
	 */
	private boolean isBuffering = false;
	
	private float buffering = 0.0f;
	
	/**
	 * Counters that make the first video-output event post 87 and the first end-of-media event
	 * post 89, even if the player repeats them.
	 */
	private int playTimes = 0;
	private int endTimes = 0;
	class VideoEventHandler extends WeakHandler<PlayCloudActivityNew> {
		public VideoEventHandler(PlayCloudActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayCloudActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			// LibVLC puts its event code in the "event" bundle entry, not in msg.what; the code
			// also appears in hex in the log line for unhandled events.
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
				// Clearing isPlaying stops later video-output events from hiding the dialog or
				// resetting the seek bars.
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes++;
				
				if(endTimes == 1){
					handler.sendEmptyMessage(89);
				}
				
				break;
			case 274:
				if (isPlaying) {
					activity.hideProgressDialog();
					playTimes++;
					if(playTimes == 1){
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
                
			case 259: // 缓冲中
				buffering = msg.getData().getFloat("data");
				// Below 75 percent the buffering dialog shows the percentage; at 0 or at 75 and
				// above it is hidden and seeking is allowed again.
				if(buffering > 0.0f && buffering <75.0f){
					handler.sendEmptyMessage(130); // 显示缓冲提示框
					isBuffering = true;
				}else{
					handler.sendEmptyMessage(131);// 隐藏缓冲提示框
					isBuffering = false;
				}
				break;
				
			case 276: // 录像文件路径
			    Bundle b = msg.getData();
			    filePath = b.getString("data");
			    // Duration of the recording in milliseconds, set by the start and stop branches of
			    // the record button, and formatted by TimeUtil for the database row.
			    long recordTime = recordEndTime - recordStartTime;
			    // Record type 1 marks a video; the stored name is the part of the reported path
			    // after its last slash.
			    DbUtil.insertRecord(did, 1, filePath.substring(filePath.lastIndexOf("/")+1), filePath, devName, TimeUtil.getTime(recordTime));
				break;
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Static so it holds the activity only through WeakHandler's owner reference.
	 */
	private static class VideoPlayerHandler extends WeakHandler<PlayCloudActivityNew> {
		public VideoPlayerHandler(PlayCloudActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayCloudActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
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
     * Shared by the snapshot button, the start of recording and event 276, each of which
     * overwrites it.
     */
    private String filePath;

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger is lifted and not while buffering; progress is already in
			// milliseconds because the bar's max is the media length.
			if(!isBuffering && mLibVLC != null){
			mLibVLC.setTime(seekBar.getProgress());
			showVideoTime(seekBar.getProgress(), (int)mLibVLC.getLength());
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};
    
    
    
    
    
	
	/**
	 * Locale.US keeps the digits ASCII; 3,725,000 ms becomes 3725 seconds, giving 5 s, 2 min, 1 h
	 * and "01:02:05", and negative inputs get a leading minus.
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
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
            time = (negative ? "-" : "") + format.format(hours) + ":" + format.format(min) + ":" + format.format(sec);
        return time;
    }

	
	/**
	 * Updates the elapsed and total labels on both the half-screen and full-screen bars.
	 */
	private void showVideoTime(int t,int l) {
		progress_left.setText(millisToString(t));
		progress_right.setText(millisToString(l));
		progress_left2.setText(millisToString(t));
		progress_right2.setText(millisToString(l));
	}
	
	
	/**
	 * Runs on a new thread each call. Screen work goes through handler 83 (show closing notice)
	 * and then 84 (finish). The event handler is removed before destroy so no LibVLC events reach
	 * a released player. It can be reached several times (back, onStop, errors); only the first
	 * call has any effect.
	 */
	private void stop(){
		// The check and the set happen under one lock, so two threads calling at once cannot both
		// get past it.
		synchronized (this) {
			if (isStopped) {
				return;
			}
			isStopped = true;
		}
		// Runs off the main thread; visible changes go through handler messages 83 and 84.
		new Thread(new Runnable(){
			public void run(){
				hideProgressDialog(); // 取消进度提示框
				handler.sendEmptyMessage(83);
				if (mLibVLC != null) { // 关闭播放器
				try {
	                EventHandler.getInstance().removeHandler(mEventHandler);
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
				// Backslashes and single quotes in did are escaped so it stays inside the
				// single-quoted JavaScript string; elapsed milliseconds and total bytes follow as
				// numbers.
				script.append(String.valueOf(did).replace("\\", "\\\\").replace("'", "\\'")).append("',").append((endTime - startTime)).append(",").append(totalDataflow);
				script.append(")");
				MainActivity.mainActivity.sendJavascript(script.toString());
				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
				ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conn.getActiveNetworkInfo();
				
				
				NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The traffic row is written only when mobile or Wi-Fi is connected; quotes in did
				// are doubled for the SQL literal, and nettype is the active network's type
				// constant.
				if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
					sql.append("INSERT INTO ").append("data_flow ").append("(id, deviceid, dataflow, nettype, createdtime) values ")
					.append("('" + id + "'").append(",'" + String.valueOf(did).replace("'", "''") + "'").append(",'" + totalDataflow + "'").append(",'" + netInfo.getType() + "'")
					.append(",'" + sdf2.format(date) + "')");
				
					Log.i(TAG, sql.toString());
					DbUtil.execMySQL(sql.toString());
				}
				// Sent whether or not the row was written, so the activity always finishes once
				// teardown reaches this point.
				handler.sendEmptyMessage(84);
			}
			
		}).start();
		
	}
	
	
	
	//视频截图后的提示
    private void refreshPhotoInListView(String filePath, File dir) {
        // Decodes the saved snapshot and scales it to a 138 by 80 thumbnail; dir is the snapshot
        // file itself, and it is broadcast to the media scanner so the gallery lists it.
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        Bitmap bm = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(filePath), 138, 80, true);
        // Half screen shows the notice with the enter-album button and text; full screen shows
        // only the thumbnail overlay.
        if (!isFullScreen) {
        	
        	btnEnterImageButton.setImageResource(R.drawable.enter_photo1);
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
         Uri uri = Uri.fromFile(dir); // dir为文件路径
         intent.setData(uri);
         sendBroadcast(intent);
    }
    
  //视频录像后的提示
    private void refreshByVideoNew(String fileVideo, String filePathImg) {
        // fileVideo has no extension, so both the .mp4 and .avi names are sent to the media
        // scanner; the notice fades out through message 100 after two seconds.
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(1000);
        if (!isFullScreen) {
        	btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
            imageLayout.startAnimation(showAnimation);
            imageLayout.setVisibility(View.VISIBLE);
            imageProserve.setImageResource(R.drawable.play33);
            textProserve.setText("已将录像保存至相册中");
        } else {
            videoProserveFullscreen.startAnimation(showAnimation);
            videoProserveFullscreen.setVisibility(View.VISIBLE);
            videoProserveFullscreen.setImageResource(R.drawable.play33);
        }
        new Thread(){
		    public void run() {
		        try {
			        Thread.sleep(2000);
		        } catch (InterruptedException e) {
			        e.printStackTrace();
		        }
		        handler.sendEmptyMessage(100);
		    }
		}.start();
         Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
         
         Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
         intent.setData(uri);
         sendBroadcast(intent);
         
         uri = Uri.fromFile(new File(fileVideo + ".avi"));
         intent.setData(uri);
         sendBroadcast(intent);
    }

    
   
    
    //音频播放
	private static int sampleRate = 8000;
	/**
	 * Audio playback format: 8000 Hz, mono, 16-bit PCM.
	 */
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
    private int recBufSize = 0;
   
	/**
	 * init must be called before start(): it opens the file (creating it empty if missing), builds
	 * the AudioTrack that sets playBufSize, and sizes the read buffer from it.
	 */
	class PCMAudioTrack extends Thread {
		
		File file;
		FileInputStream in;
		protected byte[] m_out_bytes;
		
		public void init(String filepath) {
			try {
				file = new File(filepath);
				file.createNewFile();
				in = new FileInputStream(file);
				// The loop flag lives on the activity (m_keep_running), so clearing it from any
				// thread ends playback.
				m_keep_running = true;
				createAudioTrack();
				m_out_bytes = new byte[playBufSize];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Called from run when a read returns nothing: clearing the flag ends the loop after this
		 * one-second pause, after which the track is stopped and the file closed.
		 */
		public void free() {
			m_keep_running = false;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.d("sleep exceptions...\n", "");
			}
		}
		
		@Override
		public void run() {
			audioTrack.play();
			short sh[] = new short[playBufSize];
			while (m_keep_running) {
				try {
					// Up to playBufSize u-law bytes are read, one byte per sample, and decoded
					// into 16-bit samples before being written to the track.
					int read = in.read(m_out_bytes);
					if (read > 0) {
						// u-law 解码为 PCM 后写入播放
						byte[] tempBuf = m_out_bytes.clone();
						SIPCodecPCMU codecPCMU= new SIPCodecPCMU();
						codecPCMU.codecToPcm(tempBuf, sh);
						Log.i(TAG, "ulaw to pcm:" + tempBuf.length + ":" + sh.length);
						byte[] x = BufferUtils.shortsToBytes(sh);

						audioTrack.write(x, 0, x.length);
					} else {
						free();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Stops and drops the activity-wide audioTrack, so another PCMAudioTrack needs init
			// again before it can play.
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
	 * Uses the smallest buffer AudioTrack accepts for 8000 Hz mono 16-bit and streaming mode; the
	 * size is kept in playBufSize for PCMAudioTrack.
	 */
	public void createAudioTrack() {
		// 获得构建对象的最小缓冲区大小
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfiguration, EncodingBitRate);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration,
				EncodingBitRate, playBufSize, AudioTrack.MODE_STREAM);

	}

	private boolean m_keep_running = false;

	
	
	/**
	 * Wall-clock time in whole seconds since the Unix epoch.
	 */
	public long getCurrentSec() {
		long currentTimeSec = System.currentTimeMillis() / 1000;
		return currentTimeSec;
	}

	
	
}
