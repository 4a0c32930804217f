/*
 * Plays one video stream, whose URL comes in the intent, through LibVLC in a SurfaceView. It
 * offers a portrait layout and a landscape (fullscreen) layout, snapshots and recordings into the
 * app's media folders, a mute toggle, pause, and seeking by seekbar or by a horizontal fling, plus
 * a live network-speed readout. onCreate wires the views and a main-thread Handler whose numeric
 * messages carry the UI updates. Timers, sleeper threads, accelerometer listeners and the LibVLC
 * event handler post to that Handler. onStart loads the media, surfaceChanged attaches the
 * surface, and player events then size the surface and seekbars. Closing goes through stop(),
 * which releases the player, reports traffic and then finishes the activity.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.CustomProgress;
import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.R;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.tykj.ui.adapter.ScreenAdpter;
import com.ralviria.tykj.util.TimeUtil;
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
 * Activity that owns the player and plays several roles: surface callback, click target for the
 * surface and stop buttons, the IVideoPlayer that receives video size changes, and the gesture and
 * touch source for flings.
 */
public class AlarmVideoActivityNew extends Activity implements SurfaceHolder.Callback,OnClickListener,IVideoPlayer, OnGestureListener, OnTouchListener
{
  /**
   * 视频播放
   */
	  private static final String TAG = AlarmVideoActivityNew.class.getCanonicalName();
	  private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	  private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	  private static final int PHOTO_WITH_DATA = 5566;
	  
	  /**
	   * Set to true when the album button closes this screen.
	   */
	  private boolean refreshCameraFlag = false;
	  
	  private RelativeLayout controlRl ;
	  /**
	   * Shared path of the last snapshot (with .png) or the last recording base name (without
	   * extension); the recording-finished player event also overwrites it with the path the
	   * player reports.
	   */
	  private String filePath;
	  
	  private ImageButton sp_play;
	  /**
	   * rtsp url
	   */
	  private String playUrl = "";
	  private String pathUri;
	  
	  private RelativeLayout videoRl;
	  private RelativeLayout overlayV;
	  private RelativeLayout overlayH;
	  private RelativeLayout speedyUpRl;
	  private LinearLayout recordTimerRl6;
	  private RelativeLayout controlRl3;
	  private RelativeLayout fullscreenControlRl1;//上半截小功能控件
	  private RelativeLayout fullscreenControlRl2;//下半截放大按钮和音量
	  
	  private SurfaceView playSurface;
	  
	  private RelativeLayout imageLayout;
	  private ImageView imageProserve;
	  private ImageView imageProserveFullscreen;
	  private ImageView videoProserveFullscreen;
	  private SurfaceHolder mSurfaceHolder;
	  private ProgressBar videoProgressBar;
	  private TextView textProserve;
	  private RelativeLayout bigTitleRl,camera_rl ;
	  private TextView bigTitleTv;
	  private ImageButton stopVedio;
	  private ImageButton stopVedio2;
	  private TextView text_record;
	  private ImageView closeSpeed;
	  private ImageView btnEnterImageButton;
	  private ImageButton btnBck;
	  private ImageButton btnPhoto;
	  private ImageButton btnRecord;
	  private ImageButton btnBackFullscreen;
	  private ImageButton btnPhotoFullscreen;
	  private ImageButton btnRecordFullscreen;
	  private ImageView btnVolume;
	   private ImageView volumeFullscreen;
	   private ImageView nomalScreBtn;
	  private ImageView btnSpeedUp ;
	  private String did;		//设备id，由调用方传入
	  private String devName;
	  private String terminalFactory;
	  AlertDialog.Builder builder ;
	  AlertDialog alert;
	  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	  private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 
      /**
       * Handler message codes posted by the surface tap detector: 22 toggles pause, 11 shows or
       * hides the control bars.
       */
      public static final int doubleCount = 22;
      public static final int oneCount = 11;
      /**
       * Number of surface taps seen inside the current 500 ms window; the sleeper thread started
       * on the first tap reads it and resets it to 0.
       */
      public int clickCount = 0;
      public long lastClickTime = -1;
      public long secondClickTime = -1;
      
	  private boolean isSpeak = false;
	  /**
	   * Cleared at end of media, so later video-output events no longer hide the dialog or reset
	   * the seekbars.
	   */
	  private boolean isPlaying = true;
	  private boolean isMute = false;
	  /**
	   * Wanted layout mode. It is set before an orientation request so onConfigurationChanged
	   * picks its branch from it, and the sensor listeners compare it with sensor_flag.
	   */
	  private Boolean isFullScreen = false;
	  private SeekBar play_progressbar;
	  private SeekBar play_progressbar2;
      private boolean isRecording = false;
      /**
       * Music-stream volume saved before muting; unmute and onStop restore it.
       */
      private Integer mVolume = 0;
      private ProgressDialog mProgressDialog;
      private TextView progress_left;
      private TextView progress_right;
      private TextView progress_left2;
      private TextView progress_right2;
      private TextView textRecordTimer;
      private  TextView speedTv,speedTvFullscreen;
	  private LibVLC mLibVLC;
      private CustomProgress mCustomProgress;
      private BroadcastReceiver receiver;
      private boolean changeQuality = false;
      private Integer playUrlType = 0;
      
      private GestureDetector detector;
      private float oldDistance = 0;
      private int limitTime;
      private int second;
      private int minute;
      private int hour;
      private Timer timer;//录制计时器
      private Timer timer1;//控制控件计时器
      private TimerTask timerTask;
      private TimerTask timerTask1;
      /**
       * Latest buffering percentage from the player; while it lies strictly between 0 and 75,
       * isBuffering is true and seekbar and fling seeks are ignored.
       */
      private float buffering = 0;
      private boolean isBuffering = false;
      private long startTime = 0;
      private Thread updateTimeThread = null;
      private boolean updateTimeThreadFlag = false;
      /**
       * Bytes per megabyte, the upper limit for the KB range in the traffic text.
       */
      private long mb = 1024l * 1024;
      DecimalFormat df = new DecimalFormat("##0.00");
      private long speed = 0;
      private long speedCount = 0;
      /**
       * Device-wide received plus sent byte counters, sampled when the activity object is built;
       * totalDataflow is measured from this value, and lastDataflow holds the previous one-second
       * sample used for the speed.
       */
      private long initDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
      private long lastDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
      private double totalDataflow = 0;
	  private long recordStartTime = 0 ;
	  private long recordEndTime = 0 ;
	  /**
	   * Counters that let the seekbar setup (first video output) and the delayed close (first end
	   * of media) run once each.
	   */
	  private int playTimes;
	  private int endTimes;
	  /**
	   * Playback time in ms, saved on pause and sought back to on resume.
	   */
	  private int timeShift = 0;
	  /**
	   * User pause state; onResume does not restart playback while it is set.
	   */
	  private boolean isPause = false;
	  /**
	   * Guard that makes stop() act only once.
	   */
	  private boolean isStopped = false;
	  long lastFlingTime = 0;
	 
	  private String publicIpAddress;
	  private Integer publicPort;
	  private Socket socket;
	  private Integer stunPort;
	  private String subStunIp;
	  private Integer subStunPort;

  @Override
protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
	// The layout must be in place before initComponents looks up its views.
	setContentView(R.layout.play_alarm_video_new);
	    UbapAgent.enterPage("P09");
	    // Loading dialog stays up until the first video-output event, or a close path, hides it.
	    showProgressDialog(null);
        // Captures the current music volume before anything can mute it, so unmute and onStop have
        // a level to restore.
        getVolume();
        getValue();
        // Order matters. The handler must exist before initFull passes it to the orientation
        // listener and before initComponents starts the tick thread that posts to it. getValue
        // must run before initComponents, which sets the title from devName.
        initHandler();
        initFull();
        initComponents();
        // Start of the viewing time that stop() reports as the elapsed milliseconds.
        startTime = new Date().getTime();
        // One confirmation dialog, shown by back, the title back button and network loss while
        // recording; confirming calls stop(), which ends the recording before releasing the
        // player.
        builder = new AlertDialog.Builder(this);
		builder.setMessage("正在录像中，是否继续退出?")
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	 	stop();
		           }
		       })
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		alert = builder.create();
		
		// On any connectivity change where neither mobile nor Wi‑Fi is connected, it closes the
		// screen through stop(), or asks first if a recording is running; the warning toast shows
		// in both cases.
		receiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
		        	if(isRecording) {
		        		alert.show();
		        	} else {
		        		stop();
		        	}
		        	Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_LONG).show();
		        }
		    }
		};
		
		registerReceiver();
        // Needs mSurfaceHolder, which initComponents sets; asks for 32-bit RGBX buffers for the
        // surface.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        PixelFormat info = new PixelFormat();
      PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888,info);
      
    	// If the activity starts already in landscape, it applies the same fullscreen layout as
    	// onConfigurationChanged: it hides the portrait bars, shows the bottom fullscreen controls
    	// with a 6 s auto-hide, and sizes the video container and surface to the whole display
    	// with zero margins.
    	if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		UbapAgent.enterPage("P08");
    		isFullScreen = true;
    		nomalScreBtn.setImageResource(R.drawable.quanpin1);
    		controlRl3.setVisibility(View.GONE);
    		bigTitleRl.setVisibility(View.GONE);
    		fullscreenControlRl2.setVisibility(View.VISIBLE);
    	    closeFullscreenControlRl1();
    	    
    	    DisplayMetrics dm = new DisplayMetrics();   
    	    getWindowManager().getDefaultDisplay().getMetrics(dm);  

    	    RelativeLayout.LayoutParams  params1 = (RelativeLayout.LayoutParams)videoRl.getLayoutParams();    
    		params1.topMargin = 0;
    		params1.bottomMargin = 0;
    		params1.leftMargin = 0;
    		params1.rightMargin = 0;
    		params1.height = dm.heightPixels;  
    		params1.width = dm.widthPixels;
    		videoRl.setLayoutParams(params1);  
    		
    	    LayoutParams params = playSurface.getLayoutParams();  
            params.height = dm.heightPixels;  
            params.width = dm.widthPixels;  
            playSurface.setLayoutParams(params);  
            sharedPrefs = this.getSharedPreferences("189tykj", Context.MODE_PRIVATE);
            
    	}
 }
  
  
  @Override
  public void onBackPressed()
  {
      // While recording, asks for confirmation; otherwise closes through stop().
      if(isRecording){
		alert.show();
		} else {
			stop();
		}
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    try {
		// If getting the instance throws, onStart returns before adding the event handler or
		// loading any media.
		mLibVLC = Util.getLibVlcInstance();
	    mLibVLC.setIomx(false);
	} catch (LibVlcException e) {
		e.printStackTrace();
		return;
	}
	
	// Routes player events (buffering, video output, position, end, error, recording done) to
	// VideoEventHandler; stop() removes this handler again.
	EventHandler em = EventHandler.getInstance();
	em.addHandler(mEventHandler);
	
    if (mLibVLC != null) {
        try {
	        	if (playUrl!=null && !playUrl.trim().equals("") && !playUrl.contains("0.0.0.0")) {
	        	    String urlString = LibVLC.nativeToURI(playUrl);
	        	    mLibVLC.readMedia(urlString,"",Integer.valueOf(0),true);
	        	}

		} catch (Exception e) {
			Log.i(TAG,e.toString());
		}
    }
  }

  @Override
  protected void onPause() {
	super.onPause();
	if (mLibVLC != null) {
        try {
			// Saves the position before pausing so onResume can seek back, and lets the screen
			// sleep while the activity is hidden.
			timeShift = (int) mLibVLC.getTime();
			mLibVLC.pause();
			playSurface.setKeepScreenOn(false);
		} catch (Exception e) {
			Log.i(TAG,e.toString());
		}
	}
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Skipped while the user has paused, so coming back does not override that choice. On first
    // start timeShift is 0, so this seeks to the beginning and plays.
    if (mLibVLC != null && !isPause) {
        try {
			mLibVLC.setTime(timeShift);
			play_progressbar.setProgress(timeShift);
			play_progressbar2.setProgress(timeShift);
			mLibVLC.play();
			playSurface.setKeepScreenOn(true);
		} catch (Exception e) {
			Log.i(TAG,e.toString());
		}
	}
 }
  
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        if(!isFullScreen){              
    		UbapAgent.enterPage("P07");
        	nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
    		bigTitleRl.setVisibility(View.VISIBLE);
    		controlRl3.setVisibility(View.VISIBLE);
    		fullscreenControlRl1.setVisibility(View.GONE);
    		fullscreenControlRl2.setVisibility(View.GONE);
            // Stops the auto-hide timer that only the fullscreen controls use.
            timer1.cancel();
            
            DisplayMetrics dm = new DisplayMetrics(); 
            getWindowManager().getDefaultDisplay().getMetrics(dm);  
            int resolutionH = dm.heightPixels;
            // Portrait video area is the screen height minus the title bar and the bottom control
            // bar; for example 1920 − 120 − 200 = 1600 px tall at full screen width.
            int height = resolutionH - bigTitleRl.getLayoutParams().height - controlRl.getLayoutParams().height;
            LayoutParams params = videoRl.getLayoutParams();
            params.height = height;
        	params.width = dm.widthPixels;
        	videoRl.setLayoutParams(params);
            try {
          // ScreenAdpter.getSuitableSize picks the surface size from the area and the video size;
          // any exception leaves the surface size as it was.
          ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(videoRl.getLayoutParams().width,videoRl.getLayoutParams().height,mVideoWidth,mVideoHeight);
        	LayoutParams params1 = playSurface.getLayoutParams();  
            params1.height = result.height;  
            params1.width= result.width;
            playSurface.setLayoutParams(params1);    
            playSurface.invalidate();	//更新布局
        	} catch (Exception e) {
			}
        }else{
    		// Fullscreen branch; it matches the landscape setup in onCreate.
    		UbapAgent.enterPage("P08");
        	nomalScreBtn.setImageResource(R.drawable.quanpin1);
    		controlRl3.setVisibility(View.GONE);
    		bigTitleRl.setVisibility(View.GONE);
    		fullscreenControlRl2.setVisibility(View.VISIBLE);
    	    closeFullscreenControlRl1();
    	    
    	    DisplayMetrics dm = new DisplayMetrics();   
    	    getWindowManager().getDefaultDisplay().getMetrics(dm);  

    	    RelativeLayout.LayoutParams  params1 = (RelativeLayout.LayoutParams)videoRl.getLayoutParams();  
    		params1.topMargin = 0;
    		params1.bottomMargin = 0;
    		params1.leftMargin = 0;
    		params1.rightMargin = 0;
    		params1.height = dm.heightPixels;  
    		params1.width = dm.widthPixels;
    		videoRl.setLayoutParams(params1);  
    		
    	    LayoutParams params = playSurface.getLayoutParams();  
            params.height = dm.heightPixels;  
            params.width = dm.widthPixels;  
            playSurface.setLayoutParams(params);  
            sharedPrefs = this.getSharedPreferences("189tykj", Context.MODE_PRIVATE);
        }
    }
  private OrientationSensorListener listener;
  private OrientationSensorListener2 listener1;
	private Sensor sensor;
    private Sensor sensor1;
	private SensorManager sm ;
    private SensorManager sm1 ;
	/**
	 * Registers two accelerometer listeners at UI rate. listener turns readings into message 888,
	 * which rotates the screen. listener2 only tracks the device orientation in sensor_flag, and
	 * it registers listener again once the device matches the current mode after the fullscreen
	 * button has unregistered it.
	 */
	private void initFull(){
		sm =(SensorManager)getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener =   new OrientationSensorListener(handler);
		sm.registerListener(listener,
			   sensor,SensorManager.SENSOR_DELAY_UI);
      
		sm1 =(SensorManager)getSystemService(SENSOR_SERVICE);
        sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener1 =   new OrientationSensorListener2();
        sm1.registerListener(listener1,
        sensor1,SensorManager.SENSOR_DELAY_UI);
	}
  @Override
protected void onDestroy() {
	super.onDestroy();
	unregisterReceiver();
	// Clearing the flag and interrupting the sleep ends the one-second tick loop at once; the
	// player itself is released only by stop().
	updateTimeThreadFlag = false;
	if (updateTimeThread != null) {
		updateTimeThread.interrupt();			//打断线程休眠，立即结束线程
	}
	// Both sensor listeners are removed here, because listener2 would otherwise keep registering
	// listener again.
	sm1.unregisterListener(listener1);
	sm.unregisterListener(listener);
	if (timer != null) {
		timer.cancel();
	}
	if (timer1 != null) {
		timer1.cancel();
	}
	// Drops the reference; any release already posted by stop() works on its own captured copy.
	mLibVLC = null;
}
  @Override
protected void onStop() {
		// If the music stream is at 0, for example still muted by the mute button, restores the
		// saved level so the mute does not last beyond this screen.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			setVolume(mVolume);
		}
		// Leaving the foreground closes the screen through stop() rather than only pausing.
		stop();
		super.onStop();
  }
  
  /**
   * Receives connectivity changes for the lifetime of the activity; unregisterReceiver in
   * onDestroy is the matching call.
   */
  private void registerReceiver() {
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
	  registerReceiver(receiver, filter);
  }
  
  private void unregisterReceiver() {
	  unregisterReceiver(receiver);
  }
  
    /**
     * Reuses a single CustomProgress. A null msg shows the loadvideo string. Exceptions are
     * swallowed so a dialog failure never breaks the caller.
     */
    public void showProgressDialog(String msg) {
    	try {
	    	if(mCustomProgress == null) {
	    		mCustomProgress = CustomProgress.show(AlarmVideoActivityNew.this, null, true,null);
			}
			if(msg == null) {
		    	mCustomProgress.setMessage(getResources().getString(R.string.loadvideo));
			} else {
				mCustomProgress.setMessage(msg);
			}
	    	mCustomProgress.show();
		} catch (Exception e) {
		}
	}
    
    /**
     * Nulling the field makes the next showProgressDialog build a fresh dialog.
     */
    private void hideProgressDialog() {
    	if(mCustomProgress != null) {
    		mCustomProgress.dismiss();
    		mCustomProgress = null;
    	}
	}
    
    /**
     * Also stores the level in mVolume, which the mute buttons and onStop read back.
     */
    private int getVolume() {
    	AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    	mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	return mVolume;
    }
    
    /**
     * Flags 0 sets the volume without showing the system volume UI.
     */
    private void setVolume(int volume) {
    	 AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
     	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
    }
    
    @SuppressLint("NewApi")
	private void getValue() {
		// videoUrl may be missing; onStart then loads nothing.
		playUrl = getIntent().getStringExtra("videoUrl");
		did = getIntent().getStringExtra("did");
		devName = getIntent().getStringExtra("devName");
   }
    
    
    private void initComponents() {
    	// Looks up every view, attaches the listeners, starts the one-second tick thread and sizes
    	// the portrait video area; onCreate must call it after setContentView, getValue and
    	// initHandler.
    	bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
    	bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
    	bigTitleTv.setText(devName);
    	bigTitleTv.setTextSize(20);
    	bigTitleTv.setVisibility(View.VISIBLE);
    	bigTitleRl.setVisibility(View.VISIBLE);
    	btnBck = (ImageButton) findViewById(R.id.btn_bck);
    	btnBck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            // Same confirm-or-stop rule as onBackPressed.
            if(isRecording){
    			alert.show();
    			} else {
    				stop();
    			}
			}
		});
    	camera_rl = (RelativeLayout) findViewById(R.id.camera_rl);
    	camera_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
    	videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
        sp_play = (ImageButton)findViewById(R.id.sp_play);
        sp_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The centered play overlay resumes only when the player is not playing, then
				// hides itself and switches both stop buttons to the pause icon.
				if (!mLibVLC.isPlaying()) {
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
					stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
				}

			}
		});
    	recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
    	textRecordTimer = (TextView) findViewById(R.id.text_timer);
        btnVolume = (ImageView) findViewById(R.id.volume);
        btnVolume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0805");
				} else {
					UbapAgent.triggerEvent("E0705");
				}
				// Mute toggle. getVolume saves the current level first, so a level of 7 goes to 0
				// and unmute restores 7. Both mute buttons share isMute, but each one changes only
				// its own icon.
				if(!isMute){
				    getVolume();
					setVolume(0);
					isMute=true;
					btnVolume.setBackgroundResource(R.drawable.no_sound);
				}else{
				    isMute=false;
					setVolume(mVolume);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});	
        nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
        OnClickListener fullScreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregisters the auto-rotating sensor listener so it does not rotate straight
				// back; OrientationSensorListener2 registers it again once the device is held in
				// the requested orientation. The flag flips before the request so
				// onConfigurationChanged lays out the matching mode.
				sm.unregisterListener(listener);
					UbapAgent.leavePage();
					if (!isFullScreen) {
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
		// Tick thread that posts message 81 every second for the speed readout. When onDestroy
		// interrupts the sleep, the exception is swallowed and the loop re-checks the cleared flag
		// and exits.
		updateTimeThreadFlag = true;
		updateTimeThread = new Thread() {
			public void run() {
				while (updateTimeThreadFlag) {
					handler.sendEmptyMessage(81);
					try {
						Thread.sleep(1 * 1000);
					} catch (Exception e) {
					}
				}
			};

		};
		updateTimeThread.start();
		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		imageProserve = (ImageView) findViewById(R.id.imageProserve);
		imageProserve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//没用到
			}
		});
		textProserve = (TextView) findViewById(R.id.textProserve);
		btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);
		btnEnterImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and tells MainActivity's web page to switch to album.html
				// through JavaScript.
				refreshCameraFlag = true;
				finish();
				MainActivity.mainActivity.sendJavascript("$.mobile.changePage('album.html')");
			}
		});

    	speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
    	btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
    	closeSpeed = (ImageView) findViewById(R.id.close_speed);
    	btnSpeedUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AlarmVideoActivityNew.this, "正在加速", Toast.LENGTH_SHORT).show();
			}
		});	
    	closeSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        speedyUpRl.setVisibility(View.GONE);
			}
		});	
		
    	fullscreenControlRl1 = (RelativeLayout) findViewById(R.id.control_rl1_fullscreen);
    	btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);
    	btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);
    	imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
    	videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);
		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0805");
                } else {
                    UbapAgent.triggerEvent("E0705");
                }
				if(!isMute){
				    getVolume();
					setVolume(0);
					isMute=true;
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
				}else{
				    isMute=false;
					setVolume(mVolume);
					volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});
        
		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
     
		OnClickListener photoListener =  new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Hides the control bars before taking the snapshot.
				if (controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
				}
				if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
					fullscreenControlRl1.setVisibility(View.GONE);
					fullscreenControlRl2.setVisibility(View.GONE);
				}
	    	    	
				if (isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0808");
				} else {
					UbapAgent.triggerEvent("E0708");
				}
				
				File dir = new File(MainActivity.IMG_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// File name is the device name plus the sdf timestamp, for example
				// "Gate-<yyyy-MM-dd-HH-mm-ss>.png", under MainActivity.IMG_PATH.
				String filename = devName + "-" + sdf.format(new Date())+ ".png";
				filePath = dir.getAbsolutePath() + "/" + filename;
				try {
					// On success it stores a type-0 record, shows the thumbnail and asks the media
					// scanner to index the file, then message 100 fades the thumbnail after 2 s. A
					// false result shows the failure toast; any exception, such as a player that
					// is not ready yet, shows the "wait until playing" toast.
					if (mLibVLC.takeSnapShot(filePath, mVideoWidth, mVideoHeight )){
					    DbUtil.insertRecord(did, 0, filename, filePath, devName, "");
						refreshPhotoInListView(filePath, new File(filePath));
						new Thread() {
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(100);
							}
						}.start();
					} else {
						Toast.makeText(getApplicationContext(), "视频抓拍失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "待视频播放正常播放时再截图", Toast.LENGTH_LONG).show();
				}
			}
		};
		btnPhoto.setOnClickListener(photoListener);
		btnPhotoFullscreen.setOnClickListener(photoListener);
		
    	controlRl = (RelativeLayout) findViewById(R.id.control_rl);
    	controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		text_record = (TextView)findViewById(R.id.text_record);
		OnClickListener recordListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFullScreen!=null && isFullScreen){
                    UbapAgent.triggerEvent("E0809");
				}else{
                    UbapAgent.triggerEvent("E0709");
				}
				// Stop branch: it clears the flag before StopRecording. recordEndTime together
				// with recordStartTime later gives the duration saved by player event 276.
				if(isRecording) {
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
					String filePathImg = dir.getAbsolutePath() + "/" + devName + "-" + sdf.format(new Date()) + ".png";
    			    isRecording=false;
    				mLibVLC.StopRecording();
    				recordEndTime = new Date().getTime();
    				btnRecord.setBackgroundResource(R.drawable.sssp_lz);
    				btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
    				text_record.setText("录制");
    				text_record.setTextColor(Color.BLACK);
    				// Shows the saved-recording thumbnail and scans the file; message 18 hides and
    				// resets the record counter.
    				refreshByVideoNew(filePath, filePathImg);
    			    handler.sendEmptyMessage(18);
    			} else {
    				if(!isRecording) {
    					btnRecord.setBackgroundResource(R.drawable.record_stop);
    					btnRecordFullscreen.setBackgroundResource(R.drawable.hp_full);
    					text_record.setText("录制中");
    					text_record.setTextColor(Color.RED);
    					isRecording=true;
    					File dir1 = new File(MainActivity.VIDEO_PATH);
    					if (!dir1.exists()) {
    						dir1.mkdirs();
    					}
    					// The recording path has no extension; refreshByVideoNew later scans the
    					// name with both .mp4 and .avi appended.
    					String filename1 = devName + "-" + sdf.format(new Date());
    					filePath = dir1.getAbsolutePath() + "/" + filename1;
    					// Starts only if the player reports it can record and StartRecording
    					// succeeds; otherwise the toggle, icons and label go back to idle.
    					if (mLibVLC.isRecordable() && mLibVLC.StartRecording(filePath)){
    						recordStartTime = new Date().getTime();
    					} else {
    						Toast.makeText(getApplicationContext(), "录像失败", Toast.LENGTH_SHORT).show();
    						isRecording=false;
    						btnRecord.setBackgroundResource(R.drawable.sssp_lz);
    						btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
    						text_record.setText("录制");
    						text_record.setTextColor(Color.BLACK);
    					}
    				}
    				// Message 82 starts the on-screen counter only if isRecording is still true
    				// after a failed start.
    				handler.sendEmptyMessage(82);
    			}
			}
		};
		btnRecord.setOnClickListener(recordListener);
    	btnRecordFullscreen.setOnClickListener(recordListener);
		videoRl = (RelativeLayout) findViewById(R.id.video_rl);
		
		//设置视频屏幕的大小
        DisplayMetrics dm = new DisplayMetrics();                        //1.解析度
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // Same portrait formula as onConfigurationChanged; the container and surface get this size
        // before any video size is known.
        int resolutionH = dm.heightPixels;
        int height =resolutionH - bigTitleRl.getLayoutParams().height - controlRl.getLayoutParams().height;
        LayoutParams params = videoRl.getLayoutParams();
        params.height = height;
    	params.width = dm.widthPixels;
    	videoRl.setLayoutParams(params);
        
    	playSurface = (SurfaceView) findViewById(R.id.playSurface);
	        mSurfaceHolder = playSurface.getHolder();
		    // Registering the callback makes surfaceChanged attach the player to this surface.
		    mSurfaceHolder.addCallback(this);
	    // Touches go to the gesture detector for flings. onTouch returns the detector's result,
	    // which stays false with these callbacks, so the surface's own click handling still fires
	    // for tap counting.
	    playSurface.setOnTouchListener(this);
	    playSurface.setKeepScreenOn(true);   
	    playSurface.setOnClickListener(this);
    	params = playSurface.getLayoutParams();
    	params.height = height;
    	params.width = dm.widthPixels;
    	playSurface.setLayoutParams(params);
	    // Uses this activity as the gesture listener; among its callbacks only onFling acts.
	    detector = new GestureDetector(this);
	    sharedPrefs = this.getSharedPreferences("189tykj", Context.MODE_PRIVATE);
	}
	private Handler handler;

	/**
	 * Handler created on the main thread in onCreate. Timers, sleeper threads and sensor listeners
	 * post numbered messages to it, so every view change they trigger runs on the main thread.
	 */
	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 11:
					//单击：显示或隐藏控制栏
					if (isFullScreen != null && isFullScreen) {
						if (fullscreenControlRl2.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
							showAnimation.setDuration(1000);
							fullscreenControlRl2.startAnimation(showAnimation);
							fullscreenControlRl2.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();
						}
					} else if (controlRl3.getVisibility() == View.GONE) {
						AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
						showAnimation.setDuration(1000);
						controlRl3.startAnimation(showAnimation);
						controlRl3.setVisibility(View.VISIBLE);
					} else {
						AlphaAnimation hideAnimation = new AlphaAnimation(1f, 0f);
						hideAnimation.setDuration(1000);
						controlRl3.startAnimation(hideAnimation);
						controlRl3.setVisibility(View.GONE);
					}
					break;
				case 18:
					// Ends the record counter: hides it, resets hours, minutes and seconds to 0
					// and cancels its timer.
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				case 22:
					// Double tap toggles pause, like the stop buttons. Pausing reads the time
					// after pause; resuming plays, then seeks back to timeShift and moves both
					// seekbars there.
					if(!isPause) {
						isPause = true;
						mLibVLC.pause();
						timeShift = (int) mLibVLC.getTime();
						sp_play.setVisibility(View.VISIBLE);
						stopVedio.setBackgroundResource(R.drawable.control_right_press);
						stopVedio2.setBackgroundResource(R.drawable.control_right_press);
					} else {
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
				case 81:
					// Speed is the device-wide byte delta since the last tick in KB; for example
					// 512000 bytes in one second shows "500KB/S". totalDataflow, counted from
					// initDataflow, is what stop() reports. When not playing, the labels show
					// 0KB/S.
					if(mLibVLC!=null && mLibVLC.isPlaying()){
				    	long currDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				    	totalDataflow = currDataflow - initDataflow;
						speed = (currDataflow - lastDataflow) / 1024;
					    lastDataflow = currDataflow;
					    speedTv.setText(speed + "KB/S");
					    speedTvFullscreen.setText(speed + "KB/S");
					    StringBuffer dataflow = new StringBuffer("");
					    if (totalDataflow < 1024) {
					    	dataflow.append(totalDataflow).append("B");
					    } else if(totalDataflow >= 1024 && totalDataflow < mb){
					    	float flow = (float) (totalDataflow / 1024.0);
					    	dataflow.append(df.format(flow)).append("KB");
					    } else {
					    	float flow = (float) (totalDataflow / (mb * 1.0));
					    	dataflow.append(df.format(flow)).append("MB");
					    }
					} else {
						 StringBuffer dataflow = new StringBuffer("");
						    if (totalDataflow < 1024) {
						    	dataflow.append(totalDataflow).append("B");
						    } else if(totalDataflow >= 1024 && totalDataflow < mb){
						    	float flow = (float) (totalDataflow / 1024.0);
						    	dataflow.append(df.format(flow)).append("KB");
						    } else {
						    	float flow = (float) (totalDataflow / (mb * 1.0));
						    	dataflow.append(df.format(flow)).append("MB");
						   }
						 speedTv.setText("0KB/S");
						 speedTvFullscreen.setText("0KB/S");
					}
					break;
				case 82:
					// Starts a Timer that posts 5566 every second after a 1 s delay; each tick
					// advances getTimer by one second.
					if(isRecording) {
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
				case 84:
					// Last step of stop(): hides the closing dialog and finishes the activity.
					hideProgressDialog();
					finish();
					break;
				case 5566:
					// Record counter tick.
					textRecordTimer.setText(getTimer().trim());
					break;
				case 87:
					// Seekbar units are milliseconds: the max becomes the media length and both
					// bars and labels start at 0.
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						int length = (int) mLibVLC.getLength();
						play_progressbar.setMax(length);
						play_progressbar.setProgress(0);
						play_progressbar2.setMax(length);
						play_progressbar2.setProgress(0);
						showVideoTime(0, length);
					}
					break;
				case 83:
					// Swaps the loading dialog for the closing message while stop() releases the
					// player.
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				case 88:
					// Position update from the player: any position event ends buffering, then
					// both seekbars and labels follow the current time.
					isBuffering = false;
					if (mLibVLC != null && mLibVLC.isPlaying()){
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
				case 89:
					// End of media: shows the closing notice, then calls stop() from a thread
					// after 3 s.
					showProgressDialog("视频播放即将关闭");
					new Thread(){
					    @Override
					    public void run() {
					        try {
                                Thread.sleep(3000);
                                AlarmVideoActivityNew.this.stop();
                            } catch (Exception e) {
                            }
					    }
					}.start();
					break;
				case 100:
					// Fades out whichever snapshot or recording thumbnail is visible, 2 s after it
					// appeared.
					AlphaAnimation hideAnimation = new AlphaAnimation(1f, 0f);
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
				case 118:
					// Handles a resize message posted to this handler.
					changeSurfaceSize();
					break;
				case 119:
					// Player error: shows the message, then calls stop() after 1.5 s.
					showProgressDialog("不能播放该文件");
					new Thread(){
					    @Override
					    public void run() {
					        try {
                                Thread.sleep(1500);
                                AlarmVideoActivityNew.this.stop();
                            } catch (Exception e) {
                            }
					    }
					}.start();
					break;
				case 121:
					overlayV.setVisibility(View.GONE);	//设置竖直条不可见
					break;
				case 128:
					overlayH.setVisibility(View.GONE);	//设置水平条不可见
					break;
				case 130:
					// Shows the buffering percentage, for example 40.0 gives "数据缓冲中，40.0%".
					showProgressDialog("数据缓冲中，"+ buffering +"%");
					break;
				case 131:
					hideProgressDialog();
					break;
				case 132:
					Toast.makeText(AlarmVideoActivityNew.this, "数据缓冲中，请稍候退出", Toast.LENGTH_SHORT).show();
					break;
				case 133:
					Toast.makeText(AlarmVideoActivityNew.this, "该设备不支持云台控制", Toast.LENGTH_SHORT).show();
					break;
				case 134:
					Toast.makeText(AlarmVideoActivityNew.this, "焦距放大中...", Toast.LENGTH_LONG);
					break;
				case 135:
					Toast.makeText(AlarmVideoActivityNew.this, "焦距缩小中...", Toast.LENGTH_LONG);
					break;
				case 136:
					Toast.makeText(AlarmVideoActivityNew.this, "已达最大焦距", Toast.LENGTH_LONG);
					break;
				case 137:
					Toast.makeText(AlarmVideoActivityNew.this, "已达最小焦距", Toast.LENGTH_LONG);
					break;
				case 144:
					Toast.makeText(AlarmVideoActivityNew.this, "操作失败", Toast.LENGTH_LONG);
					break;
				case 145:
					// Advances videoProgressBar one step per message; at its maximum it ends the
					// progress thread and closes the screen.
					if (videoProgressBar.getProgress() < videoProgressBar.getMax()) {
						videoProgressBar.setProgress(videoProgressBar.getProgress() + 1);
					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				case 3030:
					// Auto-hide: timer1 is cancelled first, so each closeFullscreenControlRl1 call
					// hides at most once. Both fullscreen bars fade out only in fullscreen when
					// the bottom bar is visible and isSpeak is false.
					timer1.cancel();
						if (!isSpeak & isFullScreen
								&& fullscreenControlRl2.getVisibility() == View.VISIBLE) {
							AlphaAnimation hideAnimation3 = new AlphaAnimation(
									1f, 0f);
							hideAnimation3.setDuration(1000);
							fullscreenControlRl1.startAnimation(hideAnimation3);
							fullscreenControlRl1.setVisibility(View.GONE);
							fullscreenControlRl2.startAnimation(hideAnimation3);
							fullscreenControlRl2.setVisibility(View.GONE);
						}
					break;
				case 888:
                    // Orientation in degrees from OrientationSensorListener. (225, 315) goes to
                    // landscape and fullscreen, (315, 360) or (0, 45) goes to portrait. The ranges
                    // (45, 135) and (135, 225), the exact boundaries and the unknown value −1
                    // change nothing.
                    int orientation = msg.arg1;
                    if(orientation>45 && orientation <135 || orientation>135 && orientation <225){
                    	
                    }else if(orientation>225 && orientation <315){
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    	sensor_flag = false;
                    	isFullScreen = true;
                    }else if((orientation>315 && orientation <360)||(orientation>0 && orientation <45)){
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    	sensor_flag = true;
                    	isFullScreen = false;
                    }
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Advances the record counter by one second and formats it as HH:MM:SS with carries; for
	 * example 00:00:59 becomes 00:01:00, and 00:59:59 becomes 01:00:00.
	 */
	private String getTimer() {
		String sec;
		String min;
		String hou;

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

		// Hours wrap, so the counter after 23:59:59 reads 00:00:00.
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
	 * Gives the surface buffer the decoded video size so the view scales the picture. Only in
	 * portrait is the view refitted inside the container; fullscreen keeps the full-display view.
	 * It relies on setSurfaceSize having filled mVideoWidth and mVideoHeight.
	 */
	private void changeSurfaceSize() {
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);	
            if(isFullScreen ==null || !isFullScreen){
			ScreenAdpter.Result result = ScreenAdpter.getSuitableSize(videoRl.getLayoutParams().width,videoRl.getLayoutParams().height,mVideoWidth,mVideoHeight);
        	LayoutParams params1 = playSurface.getLayoutParams();  
            params1.height = result.height;  
            params1.width= result.width;
            playSurface.setLayoutParams(params1);    
            }
	}

	public void surfaceCreated(SurfaceHolder holder){
	}

	/**
	 * Logs the pixel format, then attaches the player. Passing this as IVideoPlayer lets the
	 * player call setSurfaceSize. If attaching fails, the screen closes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		if ( format == PixelFormat.RGBX_8888)
			Log.d(TAG, "Pixel format is RGBX_8888");
		else if ( format == PixelFormat.RGB_565)
			Log.d(TAG, "Pixel format is RGB_565");
		else if( format == ImageFormat.YV12 )
			Log.d(TAG,"Pixel format is YV12");
		else
			Log.d(TAG, "Pixel format is other/unknown");

		try {
			mLibVLC.attachSurface(holder.getSurface(), this);
		} catch (Exception e) {
			stop();
		}
	}

	/**
	 * Detaches so the player stops drawing into a surface that is going away.
	 */
	public void surfaceDestroyed(SurfaceHolder holder){
		if(mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}
	/**
	 * Shared by both seekbars. On release it seeks to the thumb position in ms, unless the player
	 * is buffering. Because onProgressChanged does nothing, setProgress calls made by the code
	 * never seek.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(!isBuffering){
				if(mLibVLC != null){
					mLibVLC.setTime(seekBar.getProgress());
					showVideoTime((int) seekBar.getProgress(), (int) mLibVLC.getLength());
				}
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
	
	
	/**
	 * Thread that posts 145 every 100 ms while progressFlag is set; an interrupt ends its loop
	 * through the InterruptedException.
	 */
	boolean progressFlag = true;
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

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Tap counting: each tap increments clickCount, and a thread checks it 500 ms later.
		// Exactly 2 posts the pause toggle, exactly 1 the control toggle, and 3 or more do
		// nothing. The count is then reset.
		switch(v.getId()){
		case R.id.playSurface:
			clickCount++;
			new Thread(){
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				  if(clickCount==2){
					   handler.sendEmptyMessage(doubleCount);
				  } else if(clickCount==1){
					   handler.sendEmptyMessage(oneCount);
				  }
				  clickCount=0;
				}
			}.start();
			break;
		// Same pause and resume steps as handler message 22.
		case R.id.stopVedio:
		case R.id.stopVedio2:
			if (!isPause){
				isPause = true;
				mLibVLC.pause();
				timeShift = (int) mLibVLC.getTime();
				sp_play.setVisibility(View.VISIBLE);
				stopVedio.setBackgroundResource(R.drawable.control_right_press);
				stopVedio2.setBackgroundResource(R.drawable.control_right_press);
			} else {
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
		}
	}

	/**
	 * 视频尺寸变化时由播放器回调
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,int visible_height, int sar_num, int sar_den) {
		// A size with a zero width or height is ignored.
		if(width*height == 0){
			return;
		}
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		Log.d(TAG,"mVideoHeight: " + mVideoHeight + "  mVideoWidth: " + mVideoWidth + "  mVideoVisibleHeight: "+mVideoVisibleHeight + "   mVideoVisibleWidth: "+mVideoVisibleWidth);
		// The resize goes through mHandler, which was created with the activity on the main
		// thread, so the layout change runs there.
		Message msg = mHandler.obtainMessage(118);
		mHandler.sendMessage(msg);
	}

	/**
	 * Decoded video size from the player; null until the first non-zero size callback.
	 */
	private Integer mVideoHeight;
	private Integer mVideoWidth;
	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;
	private final Handler mHandler = new VideoPlayerHandler(this);
	/**
	 * Static WeakHandler, so queued resize messages do not keep a closed activity alive; messages
	 * are dropped once the owner is gone.
	 */
	private static class VideoPlayerHandler extends WeakHandler<AlarmVideoActivityNew> {
	    public VideoPlayerHandler(AlarmVideoActivityNew owner) {
	        super(owner);
	    }
	    @Override
		public void handleMessage(Message msg) {
			AlarmVideoActivityNew activity = getOwner();
			if(activity == null) // WeakReference could be GC'ed early
				return;
			switch(msg.what) {
			// Change surface size
			case 118:
				activity.changeSurfaceSize();
				break;
			}
		}
	};
	/**
	 * Audio format for createAudioTrack: 8000 Hz, mono, 16-bit PCM.
	 */
	private static final int bitsPerSample = 16;
	private static final int numChannels = 1;
	PCMAudioTrack m_player = null;
	private AudioRecord audioRecord = null;
	 private AudioTrack audioTrack = null;
	 private static int sampleRate = 8000;
	 private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	 private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
	private int playBufSize = 0;
	private int recBufSize = 0;
	private Thread recordingThread = null;
    /**
     * Loop flag for PCMAudioTrack, set by init and cleared by free.
     */
    private boolean m_keep_running;

	/**
	 * Thread that plays a file of μ-law (PCMU) bytes through an AudioTrack. init must run before
	 * start: it creates the file if absent, opens it, builds the track and sizes the read buffer
	 * to playBufSize.
	 */
	class PCMAudioTrack extends Thread{
		File file;
		protected byte[] m_out_bytes;
		FileInputStream in;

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
				Thread.sleep(1000);
			} catch (InterruptedException e){
                Log.d("sleep exceptions...\n", "");
            }
		}

		/**
		 * Each read of up to playBufSize bytes is decoded into playBufSize shorts and written as
		 * bytes. A read of 0 or less calls free(), which clears the flag and sleeps 1 s, so the
		 * loop ends; then the track stops and the file closes.
		 */
		public void run() {
			audioTrack.play();

			int read;
			short[] shortArray = new short[playBufSize];

			while (m_keep_running) {
				try {
					read = in.read(m_out_bytes);
					if (read > 0) {
						byte[] bytes_pkg = m_out_bytes.clone();
						SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
						codecPCMU.codecToPcm(bytes_pkg, shortArray);
						Log.i(TAG, "ulaw to pcm:"+bytes_pkg.length+":"+shortArray.length);
						byte[] bytes_codec = BufferUtils.shortsToBytes(shortArray);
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
	 * Buffer is the platform minimum for 8000 Hz mono 16-bit. Stream mode means the track plays
	 * data as run() writes it.
	 */
	public void createAudioTrack() {
		playBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, EncodingBitRate);
	    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration,
                EncodingBitRate, playBufSize, AudioTrack.MODE_STREAM);
	}
	
	/**
	 * Current epoch time in whole seconds.
	 */
	public long getCurrentSec() {
		long time = System.currentTimeMillis()/1000;
		return time;
	}
	
	/**
	 * Writes the same time and length to both the portrait and the fullscreen labels.
	 */
	private void showVideoTime(int t, int l){
		progress_left.setText(millisToString(t));
		progress_right.setText(millisToString(l));
		progress_left2.setText(millisToString(t));
		progress_right2.setText(millisToString(l));
	} 
	
	/**
	 * Formats ms as H:MM:SS. For example 3725000 ms is 3725 s, giving 01:02:05. Hours are not
	 * wrapped, and a negative input gets a leading "-". Locale.US keeps the digits ASCII.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		
		long l =Math.abs(millis);

		l /= 1000;
		int sec = (int) (l % 60);
		l /= 60;
		int min = (int) (l % 60);
		l /= 60;
		int hours = (int) l;

		DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		format.applyPattern("00");

		String time = (negative ? "-" : "") + format.format(hours) + ":"
                + format.format(min) + ":" + format.format(sec);
		return time;
	}
	/**
	 * OnGestureListener
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A one-finger fling seeks by a share of the screen. Moves under 30 px are ignored. The
		// distance is scaled to 0–33 by screen width in portrait or height in fullscreen, with
		// integer division. For example, 540 px on a 1080 px wide screen gives 33*540/1080 = 16,
		// so it seeks forward 16% of the length; a leftward fling gives −16.
		if(e1.getPointerCount() == 1) {
			float xDistance = e2.getX(0) - e1.getX(0);//水平滑动距离
			int absDistance = (int) Math.abs(xDistance);
			int wid = getResources().getDisplayMetrics().widthPixels;
			int hei = getResources().getDisplayMetrics().heightPixels;
			if (Math.abs(xDistance) < 30) {
				return false;
			}
			//  滑动p1到p2从左向右滑动
			if (xDistance > 0) {
				if (isFullScreen != null && isFullScreen) {
					absDistance = 33 * absDistance / hei;
				} else {
					absDistance = 33 * absDistance / wid;
				}
				silde(absDistance);
                
            //从右向左滑动
			} else {
				if (isFullScreen != null && isFullScreen) {
					absDistance = -(33 * absDistance / hei);
				} else {
					absDistance = -(33 * absDistance / wid);
				}
					silde(absDistance);
			}
		} else {
			 float old = Math.abs(e1.getX(0)+e1.getY(0)-(e1.getX(1)+e1.getY(1)));
			 float now = Math.abs(e2.getX(0)+e2.getY(0)-(e2.getX(1)+e2.getY(1)));
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * OnTouchListener
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {       //屏幕上有点击事件，将它交给detector去处理
		// Passes every touch on the surface to the gesture detector.
		return detector.onTouchEvent(event);
	}
	
	/**
	 * Pauses, moves by distance percent of the media length, then plays. For example, distance 16
	 * on a 600000 ms media moves 96000 ms. A target before 0 is clamped to 0. Ignored while
	 * buffering.
	 */
	private void silde(int distance){
		if(!isBuffering){
        	if(mLibVLC!=null){
        		mLibVLC.pause();
        		Log.d("distance", distance+"");
        		long timeVlc = mLibVLC.getLength();
        		long newDistance = (distance*timeVlc)/100;
        		if(mLibVLC.getTime()+newDistance < 0){
        			mLibVLC.setTime(0);
        		}else{
        			mLibVLC.setTime(mLibVLC.getTime()+newDistance);
        		}
        		showVideoTime((int)mLibVLC.getTime(), (int)mLibVLC.getLength());
        		mLibVLC.play();
        	}
        }
	}
	
    /**
     * Restarts the 6 s auto-hide for the fullscreen controls. The old timer is cancelled so only
     * one is pending, and message 3030 cancels this one after its first run.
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
  		timer1.schedule(timerTask1, 6000, 6000);
    }
    
	/**
	 * Releases the player on the main thread, reports data flow on a background thread and closes
	 * the activity. It can be reached from back, network loss, end of media, errors and onStop;
	 * only the first call has any effect.
	 */
	private void stop() {
		// Lock and flag make sure a second caller, such as a delayed end-of-media close racing
		// onStop, returns at once.
		synchronized (this) {
			if (isStopped) {
				return;
			}
			isStopped = true;
		}
		// Works on a captured copy, because onDestroy may null mLibVLC before the posted release
		// runs.
		final LibVLC player = mLibVLC;
		new Thread(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				handler.sendEmptyMessage(83);

				// The release runs on the main thread. It first finalizes any recording so the
				// file is closed and scanned, then removes the event handler so no late events
				// arrive, then detaches, stops and destroys the player.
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
				
				Log.d(TAG, "上报数据流量");
				long endTime = new Date().getTime();
				StringBuffer script = new StringBuffer("updateDataflow('");
				// Backslashes and single quotes in the device id are escaped for the JavaScript
				// string, so O'x becomes O\'x. The call passes the elapsed ms and the total bytes.
				script.append(did == null ? null : did.replace("\\", "\\\\").replace("'", "\\'")).append("',").append((endTime - startTime))
						.append(",").append(totalDataflow);
				script.append(")");
				MainActivity.mainActivity.sendJavascript(script.toString());

				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The traffic row is written only when mobile or Wi‑Fi is connected. The id's
				// quotes are doubled for SQL, and nettype is the active network's type number.
				if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
					sql.append("INSERT INTO ").append("data_flow ")
							.append(
									"(id, deviceid, dataflow, nettype, createdtime) values (")
							.append("'" + id + "'").append(",'" + (did == null ? null : did.replace("'", "''")) + "'")
							.append(",'" + totalDataflow + "'")
							.append(",'" + networkInfo.getType() + "'")
							.append(",'" + sdf2.format(date) + "')");
					Log.i(TAG, sql.toString());
					DbUtil.execMySQL(sql.toString());
				}
				// Posted after the report, so the dialog and activity close last.
				handler.sendEmptyMessage(84);
			}
		}).start();
	}
	
	/**
	 * Shows the saved snapshot scaled to 138×80 in the portrait thumbnail area or the fullscreen
	 * thumbnail view, then asks the media scanner to index the file; dir is the image file itself.
	 */
	private void refreshPhotoInListView(String filePath, File dir){
		AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f); 
		showAnimation.setDuration(1000);    
		Bitmap bm = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(filePath), 138, 80, true);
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
	    Uri uri = Uri.fromFile(dir);
	    intent.setData(uri);
	    sendBroadcast(intent);
	}
	
	/**
	 * Shows the placeholder recording thumbnail, fades it out after 2 s with message 100, and
	 * scans the recording.
	 */
	private void refreshByVideoNew(String fileVideo, String filePathImg) {
		AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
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
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(100);
			}
		}.start();
		// The base path has no extension, so the scan is requested for both the .mp4 and the .avi
		// name.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
		intent.setData(uri);
		sendBroadcast(intent);

		uri = Uri.fromFile(new File(fileVideo + ".avi"));
		intent.setData(uri);
		sendBroadcast(intent);
	 }
	
	/**
	 * Handle libvlc asynchronous events
	 */
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
	/**
	 * Turns the player's "event" code from the message bundle into logs and handler messages;
	 * events it does not know are logged in hex.
	 */
	class VideoEventHandler extends WeakHandler<AlarmVideoActivityNew> {
	    public VideoEventHandler(AlarmVideoActivityNew owner) {
	        super(owner);
	    }

	    @Override
		public void handleMessage(Message msg) {
			AlarmVideoActivityNew activity = getOwner();
			if(activity == null) // WeakReference could be GC'ed early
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
			// End of media: only the first occurrence schedules the delayed close.
			case 265:
			    isPlaying=false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes++;
				if(endTimes==1){
					handler.sendEmptyMessage(89);
				}
				break;
			case 266:
				Log.i(TAG, "MediaPlayerEncounteredError");
				handler.sendEmptyMessage(119);
				break;
			case 268:
				Log.i(TAG, "MediaPlayerPositionChanged");
				 handler.sendEmptyMessage(88);
				break;
			// Video output: while still playing it hides the loading dialog, and only the first
			// time it sets up the seekbars.
			case 274:
				if(isPlaying){
					hideProgressDialog();
					playTimes++;
					if(playTimes==1){
						handler.sendEmptyMessage(87);
					}
				}
				Log.i(TAG, "MediaPlayerVout");
				break;
			case 259:
				//缓冲进度
				Bundle b = msg.getData();
				// Buffering percentage from "data"; values strictly between 0 and 75 show the
				// progress dialog and block seeks, any other value hides it.
				buffering = b.getFloat("data");
				if(buffering >0 && buffering <75){
					handler.sendEmptyMessage(130);
					isBuffering = true;
				}else{
					handler.sendEmptyMessage(131);
					isBuffering = false;
				}
				break;
			case 276:
				Bundle b2 = msg.getData();
				// The recording file path the player reports; it is stored as a type-1 record
				// named after the last '/', with the duration from the record start and end times.
				filePath = b2.getString("data");
				long recordTime = recordEndTime - recordStartTime;
				//录像数据入库
				DbUtil.insertRecord(did, 1, filePath.substring(filePath.lastIndexOf("/")+1), filePath, devName,TimeUtil.getTime(recordTime));
				break;
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends the computed orientation to the handler only when sensor_flag equals isFullScreen,
	 * that is, when the device is held portrait in fullscreen mode or landscape in portrait mode,
	 * so message 888 can rotate the screen to match.
	 */
	class OrientationSensorListener implements SensorEventListener {
	    private Handler rotateHandler;
        public static final int ORIENTATION_UNKNOWN = -1;
        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
        	if(sensor_flag != !isFullScreen){
                float[] values = event.values;

                int orientation = ORIENTATION_UNKNOWN;
                float X = -values[_DATA_X];
                float Y = -values[_DATA_Y];
                float Z = -values[_DATA_Z];
                float magnitude = X * X + Y * Y;
                // Don't trust the angle if the magnitude is small compared to the z value 
                if (magnitude * 4 >= Z * Z) {
                    // 57.29577957855 is 180/π. The angle of (X, Y) becomes a clockwise
                    // orientation. Held upright, values ≈ (0, 9.8) give X = 0, Y = −9.8, an angle
                    // of 90° and orientation 0; turned with values ≈ (9.8, 0), the angle is 180°,
                    // which gives −90 and, after normalizing, 270.
                    float OneEightyOverPi = 57.29577957855f;
                    float angle = (float)Math.atan2(-Y, X) * OneEightyOverPi;
                    orientation = 90 - (int)Math.round(angle);
                    // normalize to 0 - 359 range 
                    while (orientation >= 360) {
                        orientation -= 360;
                    } 
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }
                // When the device lies almost flat, the check above fails and orientation −1 is
                // sent, which message 888 ignores.
                if (rotateHandler != null) {
                    rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
                }
    		}
    	}
        private  static final int _DATA_X = 0;
		private  static final int _DATA_Y = 1;
		private  static final int _DATA_Z = 2;
    }
	/**
	 * Keeps sensor_flag equal to the device orientation, and turns the auto-rotating listener back
	 * on once the device matches the mode the user chose.
	 */
	class OrientationSensorListener2 implements SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;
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
            // Don't trust the angle if the magnitude is small compared to the z value 
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float)Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - (int)Math.round(angle);
                // normalize to 0 - 359 range 
                while (orientation >= 360) {
                    orientation -= 360;
                } 
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Landscape (225, 315) clears sensor_flag and portrait (315, 360) or (0, 45) sets it;
            // other readings leave it as it is.
            if(orientation>225 && orientation <315){
            	sensor_flag = false;
            } else if((orientation>315 && orientation <360)||(orientation>0 && orientation <45)){
            	sensor_flag = true;
            }
            // When the device matches the current mode (portrait held while not fullscreen, or
            // landscape held while fullscreen), the auto-rotating listener is registered again.
            if(!isFullScreen==sensor_flag){
            	sm.registerListener(listener,
            			   sensor,SensorManager.SENSOR_DELAY_UI);
            }
        }
        private  static final int _DATA_X = 0;
		private  static final int _DATA_Y = 1;
		private  static final int _DATA_Z = 2;
    }
	/**
	 * True while the device is held portrait, false while held landscape; starts true and is also
	 * set by message 888.
	 */
	private boolean sensor_flag = true;
	private SharedPreferences sharedPrefs;
}
