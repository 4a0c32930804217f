/*
 * Plays a live camera stream through LibVLC on a SurfaceView and adds snapshots, local recording,
 * push-to-talk voice clips, pan/tilt and zoom requests, stream-quality switching and a
 * portrait/landscape layout. onCreate reads the intent extras, builds the handlers, sensors and
 * views, then asks a STUN server for the public address that every readMedia call receives.
 * onStart gets LibVLC, and connectAgain picks the local, direct or relay URL in that order and
 * records the choice in playUrlType. LibVLC events reach VideoEventHandler; an error there makes
 * loadMedia fall back along the same order. Worker threads, timers and sensors post numbered
 * messages to the UI-thread `handler`. stop() is the single teardown path, guarded by isStopped,
 * and it ends with message 84 finishing the activity.
 */
package com.ralviria.tykj.standard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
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
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.audio.WaveHeader;
import com.ralviria.tykj.util.Base64Utils;
import com.ralviria.tykj.ui.adapter.ScreenAdpter;
import com.ralviria.tykj.ui.adapter.ScreenAdpter.Result;
import com.ralviria.tykj.util.IpaddressUtil;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.CustomProgress;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.R;
import com.ralviria.tykj.util.CheckStorageUtil;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.ui.adapter.VoiceAdapter;
import com.jsict.stun.DiscoveryInfo;
import com.jsict.stun.StunClient;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

public class PlayActivityNew extends Activity implements
SurfaceHolder.Callback, OnClickListener , IVideoPlayer, OnGestureListener, OnTouchListener{
	/**日志TAG**/
	private static final String TAG = PlayActivityNew.class.getCanonicalName();
    /**
     * Public address and port from the STUN binding in onCreate; both stay null if both STUN
     * servers fail, and they go unchanged into every readMedia call.
     */
    private String publicIpAddress;
    private Integer publicPort;
    
    private RelativeLayout bigTitleRl;
    private TextView bigTitleTv;
    private ImageButton btnBck;
    private RelativeLayout camera_rl;
    private TextView text_camera;
    private ListView voiceListView;
    private ProgressBar videoProgressBar;
    
    private ImageButton sp_play;
    private Button btn_replay;
    private LinearLayout recordTimerRl6;
    private TextView textRecordTimer;
    private ImageView btnVolume;
    private ImageButton btnPhoto;
    private ImageButton btnRecord;
    private TextView text_record;
    
    private RelativeLayout hand_move_rl;
    private LinearLayout layout_cloud;
    private LinearLayout layout_photo;
    private LinearLayout layout_record;
    private ImageButton cloud_img;
    private ImageView btnSpeedUp;
    private ImageView closeSpeed;
    private RelativeLayout imageLayout;
    private ImageView imageProserve;
    private TextView textProserve;
    private ImageView btnEnterImageButton;
    private ImageButton noShowBtn1;
    private ImageButton noShowBtn2;
    private WebView speedWebView;
    private RelativeLayout speedyUpRl;
    
    private LinearLayout voiceListLy;
    private ImageButton btnBackFullscreen;
    
    private ImageView imageProserveFullscreen;
    private ImageView videoProserveFullscreen;
    private ImageView volumeFullscreen;
    private LinearLayout qualityLinearlayoutFullscreen;
    private TextView textQualityShowFullscreen;
    private ImageButton btnQualityFullscreen;
    private ImageButton btnPhotoFullscreen;
    private ImageButton btnRecordFullscreen;
    private ImageButton speakFullscreen;
    private TextView speedTvFullscreen;
    private SharedPreferences sharedPrefs;
    
    private RelativeLayout fullscreenControlRl1;
    private RelativeLayout fullscreenControlRl2;
    private LinearLayout selectQualityFullscreen;
    private LinearLayout lowQualityFullscreen;
    private LinearLayout highQualityFullscreen;
    
    private RelativeLayout controlRl;
    private RelativeLayout controlRl3;
    private LinearLayout controlRl4;
    private ImageButton btnSpeak;
    private Button btnSpeaking;
    private ImageButton btnKeyBoard;
    private RelativeLayout videoRl;
    private ImageView img_voice;
    private ImageView img_voice_fullscreen;
    
    private TextView text_quality_show;
    private ImageButton btnQuality2;
    private LinearLayout select_quality;
    private LinearLayout low_quality;
    private LinearLayout high_quality;
    AlertDialog.Builder builder;
    AlertDialog alert;
    private ImageView nomalScreBtn;
    private TextView speedTv;
    private SurfaceView playSurface;
    
    /**
     * Recording clock fields that getTimer advances one second per call; message 18 resets all
     * three to zero when recording stops.
     */
    private int second;
    private int minute;
    private int hour;
    /**
     * Epoch milliseconds when onCreate ran; stop() reports endTime - startTime as the session
     * length.
     */
    private long startTime;
    
    /**
     * Cleared by every end-reached event (265); the video-output branch (274) acts only while it
     * is true.
     */
    private boolean isPlaying = true;
    private boolean isMute = false;
    /**
     * Boxed flag for landscape mode. It is set by the full-screen button, by sensor message 888,
     * by playForFullScreen and by onCreate when the activity starts in landscape;
     * onConfigurationChanged reads it to pick its layout branch.
     */
    private Boolean isFullScreen = false;
    private boolean isRecording = false;
    private boolean isVoiceRecording = false;
    private String filePath;
    /**
     * Music-stream volume saved by getVolume just before muting; unmuting restores it, and onStop
     * restores it if the stream is still at 0.
     */
    private Integer mVolume = 0;
    /**
     * Hyphen-only timestamp, so its output can go straight into snapshot and recording file names.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * endTimes counts end-reached events, playTimes counts handled video-output events, and
     * playCount counts onStart and replay calls; the error event uses playCount to choose between
     * automatic fallback and a failure toast.
     */
    private int endTimes;	
    private int playTimes;		//播放计数器
    private int playCount;
    /**
     * Video size reported by setSurfaceSize. These stay null until the first non-empty size
     * arrives, and snapshots and surface fitting read them.
     */
    private Integer mVideoHeight;
    private Integer mVideoWidth;
    private Integer mVideoVisibleHeight;
    private Integer mVideoVisibleWidth;
    
    /**
     * Path of the snapshot taken when a recording stops; event 276 stores it as the recording's
     * thumbnail in the database.
     */
    private String recordWithPhotofilePath = "";
    private String account;	//登录账号
    private String loginSession;	//登录会话
    private String subStunIp;
    private Integer subStunPort;
    private Integer stunPort;
    
  //设备Id
    private String did;
  //通道号
  	private String channelNo;
  	//主服务器ip
  	private String stunIp;
    private String voicePlayFlag;
    
    private static final int PHOTO_WITH_DATA = 5566;
    private boolean hasNewImageOrRecord = false;
    private boolean insertRecordFlag = false;
    private boolean refreshCameraFlag = false;
    
    private List<Map<String, String>> voicelist;
    
    /**
     * Capture and playback both use 8000 Hz mono 16-bit PCM; numChannels and bitsPerSample
     * describe the same format for the WAV code.
     */
    private static int sampleRate = 8000;  
    private static int channelConfiguration=AudioFormat.CHANNEL_CONFIGURATION_MONO;  
    private static int EncodingBitRate=AudioFormat.ENCODING_PCM_16BIT;
    private static final int numChannels = 1;  
    private static final int bitsPerSample = 16;
    
    /**
     * The raw u-law capture goes to this temp file inside AUDIO_RECORDER_FOLDER on external
     * storage before it is wrapped as a WAV file.
     */
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";  
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";  
    /**
     * Player for a stored voice clip; each list click frees the current one and replaces it.
     */
    PCMAudioTrack m_player = null;  
    
    private AudioRecord audioRecord=null; 
    private AudioTrack audioTrack=null;
    
    /**
     * Both sizes come from the platform minimum-buffer queries. recBufSize also sets the capture
     * chunk, the WAV copy buffer and the divisor in uploadFile.
     */
    private int playBufSize=0; 
    private int recBufSize=0;  
    
    private Thread recordingThread = null;  
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf3 = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
    
    /**
     * clickCount counts taps on the video surface inside a 500 ms window. oneCount and doubleCount
     * are the handler message codes sent for a single tap (11, toggle controls) and a double tap
     * (22, pause or play).
     */
    public int clickCount = 0;
    public long lastClickTime = -1l;
    public long secondClickTime = -1L;
    public final static int oneCount = 11;
    public final static int doubleCount = 22;
    /**
     * isSpeak is true while a talk button is held and keeps message 3030 from hiding the
     * full-screen controls. isSendingSpeak is true from a successful capture start until the
     * upload thread returns, and new presses are refused meanwhile.
     */
    private boolean isSpeak = false;
    private boolean isSendingSpeak = false;
    
    private String voiceBaseUrl;
    private long voiceStartTime;
    private long voiceEndTime;
    private Handler voiceHandler;
    private String result_num;
    private String result_error;
    private Boolean result_isDone;
    private String mVideoTitle;
    private final int SPEED_SUCCESS=8089;
    
    /**
     * Candidate stream URLs. getRtspUrlByQuality replaces all three when the quality changes. A
     * URL is skipped when it is null, blank or contains 0.0.0.0.
     */
    private String directPlayUrl;
    private String relayPlayUrl;
    private String localPlayUrl;
    /**
     * Socket used only to probe whether the local URL's host and port accept a TCP connection
     * within 1000 ms; connectAgain and replay create a new one each time.
     */
    private Socket socket;
    /**
     * Loop flag for PCMAudioTrack.run; it lives on the activity so free() can clear it from
     * another thread.
     */
    private boolean m_keep_running;
  	private String cloudsControlFlag;
    private String ptzFlag;
  	private String directionalFlowFlag;
    private String focusFlag;
    
    private boolean isHighQulity = false;
    private boolean changeQuality = false;
    private Integer playUrlType=0; //上次播放的url索引 0：直连 1：中转 2：内网
    
    /**
     * Last buffering percentage from event 259; message 130 shows it in the loading dialog.
     */
    private float buffering = 0;		//当前缓冲百分比
    private boolean isBuffering = false;
    /**
     * Set once by stop() inside a synchronized block so that teardown runs only once, even when
     * several threads call stop().
     */
    private boolean isStopped = false;
    
    /**
     * Auto-hide timer for the full-screen controls. isTimerLive is true from scheduling until the
     * task first runs, and callers check it before cancelling.
     */
    private Timer timer1;
    private TimerTask timerTask1;
    private boolean isTimerLive;
    
    /**
     * Background loop that posts message 81 once a second to refresh the speed text; onDestroy
     * clears the flag and interrupts the sleep.
     */
    private Thread updateTimeThread=null;
    private boolean updateTimeThreadFlag=false;
    
    /**
     * timer ticks the recording clock by posting 5566 each second; handler is the UI-thread hub
     * for every numbered message in this activity.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    
    /**
     * One-shot hide for the pan/tilt hint panel: the task posts 8585 after 5 s, and that message
     * cancels the timer.
     */
    private Timer timer2;
    private TimerTask timerTask2;
    
    /**
     * Bytes in one megabyte (1024 × 1024); with 1024 it sets the B / KB / MB thresholds in message
     * 81.
     */
    private long mb = 1048576;
    DecimalFormat df=new DecimalFormat("##0.00"); 
    
    private long speed = 0;
    private long speedCount = 0;
    private long replayCount = 0;
    
    /**
     * Device-wide received plus sent byte totals when the activity object is built. totalDataflow
     * = current − initDataflow, so it counts all device traffic since then, and lastDataflow holds
     * the previous one-second sample for the speed figure.
     */
    private long initDataflow = (TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes());
    private long lastDataflow = (TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes());
    private double totalDataflow = 0;
    private long recordStartTime=0;
    private long recordEndTime=0;
    /**
     * mCustomProgress is the main loading and closing dialog; mProgressDialog is a separate dialog
     * used only for replay, so hiding one does not dismiss the other.
     */
    private CustomProgress mCustomProgress;
	private CustomProgress mProgressDialog;
	/**
	 * Viewing limit in minutes from the intent; 0 means no limit. With a limit the progress bar
	 * gets limitTime × 600 ticks of 100 ms, for example 2 → 1200 ticks = 120 s.
	 */
	private int limitTime;
	private int socketCount;
	
    /**
     * 向LibVLC提供AndroidSurfce
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Shared LibVLC instance. onStart and replay set it; stop() destroys it and onDestroy clears
     * it, so handlers test it for null before use.
     */
    private LibVLC mLibVLC;
    /**
     * 处理视频尺寸变化的消息
     */
    private final Handler mHandler = new VideoPlayerHandler(this);
    /**
     * 接收LibVLC的播放事件
     */
    private final VideoEventHandler mEventHandler = new VideoEventHandler(this);

    /**
     * Hint overlays for the two orientations; messages 121 and 128 hide them.
     */
    private RelativeLayout overlayH;
    private RelativeLayout overlayV;
    /**
     * Registers two accelerometer listeners. listener posts orientation angles to handler as
     * message 888, which rotates the screen; listener1 only tracks how the device is held in
     * sensor_flag. The full-screen button unregisters listener so the sensor cannot undo a manual
     * choice, and listener1 registers it again once the device posture matches the screen mode.
     * handler must already exist, so initHandler runs first.
     */
    private void initFull() {
    	sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		
    	sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_realtime);
		
		// This dialog stays up until the first video output (event 274) or until stop() dismisses
		// it.
		showProgressDialog(null);
        
        // 获取当前系统音量
		getVolume();
		getValue();
		initHandler();
		initFull();
		initComponents();
		
		startTime = new Date().getTime();
		
		// Confirmation used when the user leaves during a recording; confirming calls stop(), and
		// cancelling keeps playback and recording going.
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
		
		// When neither the mobile nor the Wi-Fi network is connected, it shows the confirmation if
		// recording, otherwise reveals the replay button, stops playback and shows a toast.
		// Registering for CONNECTIVITY_ACTION also delivers the current sticky connectivity
		// broadcast at once.
		receiver = new BroadcastReceiver() {  
			  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	        	
	            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
	            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
	            
	            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) { 	// unconnect network  
	                if(isRecording) {
	                	alert.show();
	                } else {
	                	if(btn_replay.getVisibility() == View.GONE) {
	                		btn_replay.setVisibility(View.VISIBLE);
	                	}
	                }
	                mLibVLC.stop();
	                Toast.makeText(context, "手机网络连接异常,请检查手机网络", Toast.LENGTH_SHORT).show();
	            }  
	        }  
		};  
		
		registerReceiver();
		// 通过STUN服务器获取公网地址和端口
		try {
			if(stunIp == null) {
				stunIp = "";
			}
			if(stunPort == null) {
				stunPort = 3478;
			}
			StunClient client = new StunClient(stunIp, stunPort);
			DiscoveryInfo info = client.binding(null);
			publicIpAddress = info.getPublicIpAddress();
			publicPort = info.getPublicPort();
			System.out.println(info.getLocalIpAddress() + " : " + info.getLocalPort() + "    " + info.getPublicIpAddress() + " : " + info.getPublicPort());

			if(info.getPublicIpAddress().trim().equals("")) {
				try {
					client = new StunClient(subStunIp, subStunPort);
					info = client.binding(null);
					publicIpAddress = info.getPublicIpAddress();
					publicPort = info.getPublicPort();
					System.out.println(info.getLocalIpAddress() + " : " + info.getLocalPort() + "    " + info.getPublicIpAddress() + " : " + info.getPublicPort());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			try {
				StunClient client = new StunClient(subStunIp, subStunPort);
				DiscoveryInfo info = client.binding(null);
				publicIpAddress = info.getPublicIpAddress();
				publicPort = info.getPublicPort();
				System.out.println(info.getLocalIpAddress() + " : " + info.getLocalPort() + "    " +  info.getPublicIpAddress() + " : " + info.getPublicPort());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		 // The surface pixel format is set before the surface exists, so the format surfaceChanged
		 // logs should be RGBX_8888.
		 mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
	        PixelFormat info = new PixelFormat();
	        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
	        
		// An activity created already in landscape gets the same full-screen layout that
		// onConfigurationChanged builds, because that callback does not run for the initial
		// orientation.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            UbapAgent.enterPage("P08");
            isFullScreen = true;
	        nomalScreBtn.setImageResource(R.drawable.quanpin1);
	        controlRl3.setVisibility(View.GONE);
	        bigTitleRl.setVisibility(View.GONE);
	        select_quality.setVisibility(View.GONE);
	        fullscreenControlRl1.setVisibility(View.VISIBLE);
	        fullscreenControlRl2.setVisibility(View.VISIBLE);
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
			
			LayoutParams params = playSurface.getLayoutParams();
	        params.height = dm.heightPixels;
	        params.width = dm.widthPixels;
	        playSurface.setLayoutParams(params);
	        
	        sharedPrefs = getSharedPreferences("189tykj", Context.MODE_PRIVATE);
		}
	}
	
	@Override  
    public void onBackPressed() {  
		// A device-list snapshot is taken before leaving, then the same exit as the title-bar back
		// button follows.
		printScreen();
		if(isRecording) {
        	alert.show();
        } else {
        	stop();
        } 
    }
	
	/**
	 * 获取LibVLC实例并连接视频
	 */
	protected void onStart() {
		super.onStart();
		
    	// playCount becomes 1 on the first start; the error event uses that to try the next URL
    	// through loadMedia and not just report failure.
    	playCount = playCount + 1;
    	
		try {
		    mLibVLC = Util.getLibVlcInstance();
	        mLibVLC.setIomx(false);
		} catch (LibVlcException e) {
			Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
			e.printStackTrace();
			return;
		}
		// mEventHandler receives LibVLC events from here on; stop() removes it before destroying
		// the player.
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);
		
		connectAgain();
		
	}
	
	/**
	 * Picks the stream source in the order local, direct, relay. A usable local URL is probed with
	 * a 1000 ms TCP connect first. The last readMedia argument is true except for the relay URL
	 * when directionalFlowFlag is "0". If no URL is usable nothing is loaded and playUrlType keeps
	 * its old value.
	 */
	private void connectAgain() {
		socket = new Socket();
		
		if (mLibVLC != null) {
            try {
            	
            	int IPstatus = -1;
        		
        		if(localPlayUrl != null && !localPlayUrl.trim().equals("") && !localPlayUrl.contains("0.0.0.0")) {
        			String localIP_Port = localPlayUrl.substring(7,localPlayUrl.lastIndexOf("/"));
        			String[] localIP_Port2 = localIP_Port.split(":");
        			try {
        				IpaddressUtil.connect(socket, localIP_Port2[0], Integer.valueOf(localIP_Port2[1]), 1000);
        				IPstatus = 0;
        			} catch (Exception e) {
        				IPstatus = -1;
        				e.printStackTrace();
        			}
        		} 
        		// The probe socket is closed before LibVLC opens its own connection; it served
        		// only as a reachability test.
        		if(IPstatus == 0 ) {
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
        			
        			String pathUri;
        			
        			if(directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
        				Log.d(TAG, "使用directPlayUrl播放视频");
        				
	        			pathUri = LibVLC.nativeToURI(directPlayUrl);
	        			mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
	        			
        				playUrlType = 0;
        			} else if(relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
        				Log.d(TAG, "使用relayPlayUrl播放视频");
        				
        				pathUri = LibVLC.nativeToURI(relayPlayUrl);
        				if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
        				} else {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
        				}
        				
        				playUrlType = 1;
        			}
        		}
            	
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        }
	}
	
	
	/**
	 * Pausing LibVLC and dropping keep-screen-on while in the background; onResume reverses both.
	 * The null check covers the time after stop() has destroyed the player.
	 */
	protected void onPause() {
		super.onPause();
		
		if (mLibVLC != null) {
            try {
            	mLibVLC.pause();
            	playSurface.setKeepScreenOn(false);
            } catch (Exception e) {
            	Log.i(TAG, e.toString());
            }
        }
	}
	
	protected void onResume() {
		super.onResume();
		
		if (mLibVLC != null) {
            try {
            	mLibVLC.play();
            	playSurface.setKeepScreenOn(true);
            } catch (Exception e) {
            	Log.i(TAG, e.toString());
            }
        }
	}
	
	/**
	* 设备管理，截图
	*/
	private void printScreen() {
		boolean flag = DbUtil.queryPrintScreenByDeviceId(did);
		
		// The event code sent depends only on the current orientation flag; the portrait codes are
		// used when the flag is null.
		if(isFullScreen != null && isFullScreen) {//横屏
			UbapAgent.triggerEvent("E0808");
		} else {
			UbapAgent.triggerEvent("E0708");
		}
		File dir = new File(MainActivity.PRINTSCREEN_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        String filePathPrint = dir.getAbsolutePath() + "/" + did + "截图" + "-" + sdf.format(new Date()) + ".png";
        boolean isTure = false;
        try {
        	isTure = mLibVLC.takeSnapShot(filePathPrint, mVideoWidth, mVideoHeight);
		} catch (Exception e) {
			return;
		}
		
		if(flag) {
			String pathString = DbUtil.queryFilePathByDeviceId(did);
			if(pathString != null) {
				Log.d("hcy", "a");
				delFile(pathString);
			}
		}
		if(isTure) {
			if(!flag) {
				DbUtil.insertPrintScreen(did, "0", filePathPrint, sdf2.format(new Date()));
			} else {
				DbUtil.updatePrintScreenByDeviced(did, filePathPrint, sdf2.format(new Date()));
			}
			Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
			Uri uri=Uri.fromFile(new File(filePathPrint));
			intent.setData(uri);
			sendBroadcast(intent);
		} else {
			Toast.makeText(getApplicationContext(), "视频抓拍失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Deletes the directory entry whose absolute path equals filePath exactly; other files and
	 * other paths are left alone.
	 */
	private void delFile(String filePath) {
        File dir = new File(MainActivity.PRINTSCREEN_PATH);

        if (dir != null) {
        	File[] files= dir.listFiles();
        	
        	for (int i=0; i<files.length; i++) {
        		if (files[i].getAbsolutePath().equals(filePath)) {
        			files[i].delete();
        		}
        	}
        }
	}
	
	/**
	 * Runs after a requested rotation; whoever requested it has already set isFullScreen, which
	 * picks the branch here. Portrait video height = screen height − title bar − control bar, for
	 * example 1920 − 120 − 400 = 1400 px; the surface is then fitted inside that box by
	 * ScreenAdpter.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);  
	    
	    if(!isFullScreen) {
	    	
	        UbapAgent.enterPage("P07");
	    	
	    	nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
	    	bigTitleRl.setVisibility(View.VISIBLE);
	    	controlRl3.setVisibility(View.VISIBLE);
	        fullscreenControlRl1.setVisibility(View.GONE);
	        fullscreenControlRl2.setVisibility(View.GONE);
	        if(isTimerLive) {
	        	timer1.cancel(); 
	        }
	        selectQualityFullscreen.setVisibility(View.GONE);
	        
	        DisplayMetrics dm = new DisplayMetrics();   
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int resolutionH = dm.heightPixels;  
			int height = resolutionH  - bigTitleRl.getLayoutParams().height - controlRl.getLayoutParams().height;
			LayoutParams params = videoRl.getLayoutParams();
	        params.height = height;
	        params.width = dm.widthPixels;
	        videoRl.setLayoutParams(params);
	        
	        // Any exception while fitting, such as unboxing a still-null video size, is swallowed
	        // and the surface keeps its last size.
	        try {
	        	Result result = ScreenAdpter.getSuitableSize(videoRl.getLayoutParams().width, videoRl.getLayoutParams().height, mVideoWidth, mVideoHeight);
	        	LayoutParams params1 = playSurface.getLayoutParams();
		        params1.height = result.height;
		        params1.width = result.width;
				playSurface.setLayoutParams(params1);
		        playSurface.invalidate();
			} catch (Exception e) {
				
			}
	        
	    } else {
	    	
	    	UbapAgent.enterPage("P08");
	    	
	    	nomalScreBtn.setImageResource(R.drawable.quanpin1);
	    	//全屏时将标题，控制栏等隐藏起来
	        controlRl3.setVisibility(View.GONE);
	        bigTitleRl.setVisibility(View.GONE);
	        select_quality.setVisibility(View.GONE);
	        fullscreenControlRl1.setVisibility(View.VISIBLE);
	        fullscreenControlRl2.setVisibility(View.VISIBLE);
	        closeFullscreenControlRl1();
	        
	        DisplayMetrics dm = new DisplayMetrics();   
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        
	        // Full screen: zero margins and the whole display for both the container and the
	        // surface, ignoring the video aspect ratio.
	        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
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
	        
	        sharedPrefs = getSharedPreferences("189tykj", Context.MODE_PRIVATE);
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		
		updateTimeThreadFlag = false;
		if(updateTimeThread!=null)
			updateTimeThread.interrupt();
		sm1.unregisterListener(listener1);
		sm.unregisterListener(listener);
		if(timer!=null)
			timer.cancel();
		if(timer1!=null)
			timer1.cancel();
		mLibVLC = null;
		
	}
	
	@Override
	protected void onStop() {
		// If the activity was muted when it stops, the saved volume is put back so the mute does
		// not outlast the screen.
		if(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			setVolume(mVolume);
		}

		// Every onStop ends the session, so going to the background closes the player; repeat
		// calls return early through isStopped.
		stop();
		super.onStop();
	}
	
	private BroadcastReceiver receiver;  
	  
    // 取消广播监听  
    private void unregisterReceiver() {  
        this.unregisterReceiver(receiver);  
    }  
  
    // 注册广播  
    private void registerReceiver() {  
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
        this.registerReceiver(receiver, filter);  
    } 
	
	/**
	 * 显示重新加载的加载条
	 */
	public void showProgressDialogReplay(String msg) {
		try{
			if (mProgressDialog == null) {
				mProgressDialog = CustomProgress.show(PlayActivityNew.this,
						null, true, null);
			}
			if (msg == null) {
				mProgressDialog.setMessage(getResources().getString(R.string.loadvideo));
			} else {
				mProgressDialog.setMessage(msg);
			}
			mProgressDialog.show();
		}catch(Exception e){
			
		}
    }
	
	/**
	 * 隐藏加载条
	 */
	private void hideProgressDialogReplay() {
		// Clearing the reference makes the next show call build a fresh dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * 显示加载条
	 */
	public void showProgressDialog(String msg) {
		try{
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(PlayActivityNew.this,
						null, true, null);
			}
			if (msg == null) {
				mCustomProgress
						.setMessage(getResources().getString(R.string.loadvideo));
			} else {
				mCustomProgress.setMessage(msg);
			}
			mCustomProgress.show();
		}catch(Exception e){
			
		}
    }
	
	/**
	 * 隐藏加载条
	 */
	private void hideProgressDialog() {
		if (mCustomProgress != null) {
			mCustomProgress.dismiss();
			mCustomProgress = null;
		}
	}
	
	/**
	 * 到手机的音量管理器中，找到系统音量
	 */
	private int getVolume() {
		// Stores the current music volume in mVolume as well as returning it; the mute buttons
		// rely on that side effect.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}
	/**
	 * 到手机的音量管理器中，找到系统的音量，并设置成你想要的音量
	 * @param Volume
	 */
	private void setVolume(int Volume) {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Flag 0 changes the music-stream volume with no system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, 0);
	}
	
	/**
	 * 获得实时播放界面传的值
	 */
	@SuppressLint("NewApi")
	private void getValue() {
		mVideoTitle = getIntent().getStringExtra("videoTitle");
		
		localPlayUrl = getIntent().getStringExtra("localPlayUrl");
		relayPlayUrl = getIntent().getStringExtra("relayPlayUrl");
		directPlayUrl = getIntent().getStringExtra("derictPlayUrl");
		
		Log.i("PlayUrlffffff",localPlayUrl);
		Log.i("PlayUrlffffff",relayPlayUrl);
		Log.i("PlayUrlffffff",directPlayUrl);
		
		did = getIntent().getStringExtra("did");
		
		cloudsControlFlag = getIntent().getStringExtra("cloudsControlFlag");
		voicePlayFlag = getIntent().getExtras().getString("voicePlayFlag", "0");
		account = getIntent().getStringExtra("account");
		loginSession = getIntent().getStringExtra("loginSession");
		channelNo = getIntent().getStringExtra("channelNo");
		stunIp = getIntent().getStringExtra("stunIp");
		voiceBaseUrl = getIntent().getStringExtra("voiceBaseUrl");
		
		focusFlag = getIntent().getStringExtra("focusFlag");
		String limitTimeStr = getIntent().getStringExtra("limitTime");
		devType = getIntent().getStringExtra("devType");
		ptzFlag = getIntent().getStringExtra("ptzFlag");
		directionalFlowFlag = getIntent().getStringExtra("directionalFlowFlag");
		
		// An empty limit string means unlimited (0); otherwise it must be an integer, or
		// Integer.valueOf throws out of getValue.
		if(limitTimeStr.isEmpty()){
			limitTime = 0;
		}else{
			limitTime = Integer.valueOf(limitTimeStr);
			Log.i("LISE","========================"+limitTime);
		}
		
		// Both STUN ports fall back to 3478 when the extra is missing or not numeric, because
		// Integer.valueOf then throws.
		try {
			stunPort = Integer.valueOf(getIntent().getStringExtra("stunPort"));
		} catch (Exception e) {
			stunPort = 3478;
		}
		subStunIp = getIntent().getStringExtra("subStunIp");
		try {
			subStunPort = Integer.valueOf(getIntent().getStringExtra("subStunPort"));
		} catch (Exception e) {
			subStunPort = 3478;
		}
	}
	
	private String devType;
	
	/**
	 * 初始化组件
	 */
	private void initComponents() {
		
		bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
		bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
		
		bigTitleTv.setText(mVideoTitle);
		bigTitleTv.setTextSize(20);
		bigTitleTv.setVisibility(View.VISIBLE);
		bigTitleRl.setVisibility(View.VISIBLE);
		
		btnBck = (ImageButton) findViewById(R.id.btn_bck);
		// Same exit path as onBackPressed: cover snapshot, then confirmation if recording,
		// otherwise stop().
		btnBck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				printScreen();
				if(isRecording) {
		        	alert.show();
		        } else {
		        	stop();
		        } 
			}
		});
		
		camera_rl = (RelativeLayout)findViewById(R.id.camera_rl);
		text_camera = (TextView)findViewById(R.id.text_camera);
		text_camera.setText(mVideoTitle);
		
		// The voice list shows this device's stored clips from the database. A tap reads the clip
		// path from the row's hidden text view, frees the previous player (which blocks this
		// thread for 1 s) and starts a new PCMAudioTrack.
		voicelist = DbUtil.queryVoice(did);
		voiceListView = (ListView) findViewById(R.id.vioce_list);
		voiceListLy = (LinearLayout) findViewById(R.id.vioce_list_ly);
		voiceListView.setAdapter(new VoiceAdapter(this, voicelist));
		voiceListView.setOnItemClickListener(new OnItemClickListener(){  
			  	@Override  
			    public void onItemClick(AdapterView<?> parent, View view, int position,  
			    	long id) {
			  		TextView filepath_tv = (TextView) view.findViewById(R.id.voice_filepath_tv);

			  		if (m_player != null) {  
	                    m_player.free();  
	                    m_player = null;  
	                }  
	  
	                m_player = new PCMAudioTrack();  
	                m_player.init(filepath_tv.getText().toString());  
	  
	                m_player.start();
			    }
			});
		
		videoProgressBar = (ProgressBar)findViewById(R.id.video_progress);
		sp_play = (ImageButton) findViewById(R.id.sp_play);
		// Play button shown while paused by a double tap; it hides itself once playback resumes.
		sp_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mLibVLC.isPlaying()) {
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
				}
			}
		});
		btn_replay = (Button) findViewById(R.id.btn_replay);
		// replay runs on a worker thread because it makes a blocking TCP probe; its dialog is
		// dismissed later by message 7890 or 7891.
		btn_replay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialogReplay("正在重新加载");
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
		// Mute toggle: getVolume saves the current level before setting 0, and unmuting restores
		// that saved level. The fullscreen volume button repeats the same logic with its own icon.
		btnVolume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(isFullScreen != null && isFullScreen) {//横屏
					UbapAgent.triggerEvent("E0805");
				} else {
					UbapAgent.triggerEvent("E0705");
				}
				if(!isMute) {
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
		
		text_quality_show = (TextView)findViewById(R.id.text_quality_show);
		btnQuality2 = (ImageButton)findViewById(R.id.btn_quality2);
		select_quality = (LinearLayout)findViewById(R.id.select_quality);
		low_quality = (LinearLayout)findViewById(R.id.low_quality);
		high_quality = (LinearLayout)findViewById(R.id.high_quality);
		
		text_quality_show.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(select_quality.getVisibility() == View.GONE) {
					select_quality.setVisibility(View.VISIBLE);
				} else {
					select_quality.setVisibility(View.GONE);
				}
			}
		});
		
		btnQuality2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(select_quality.getVisibility() == View.GONE) {
					select_quality.setVisibility(View.VISIBLE);
				} else {
					select_quality.setVisibility(View.GONE);
				}
			}
		});
		
		// Switching quality is refused while recording. Otherwise new URLs are fetched
		// synchronously, and LibVLC is stopped with changeQuality set; the stop event (262) then
		// reloads from the new URLs. The event reaches VideoEventHandler as a queued message, so
		// the flag set right after stop() is already true when it is handled.
		low_quality.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_quality.setVisibility(View.GONE);
				
				if(isRecording) {
					Toast.makeText(PlayActivityNew.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
				}else if(isHighQulity) {
					isHighQulity = false;
					showProgressDialog("切换到流畅模式");
					getRtspUrlByQuality(2);
					text_quality_show.setText("流畅");
					textQualityShowFullscreen.setText("流畅");
					mLibVLC.stop();
					changeQuality = true;
				}
			}
		});
		
		high_quality.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_quality.setVisibility(View.GONE);
				
				if(isRecording) {
					Toast.makeText(PlayActivityNew.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
				}else if(!isHighQulity) {
					isHighQulity = true;
					showProgressDialog("切换到高清模式");
					
					getRtspUrlByQuality(1);
					text_quality_show.setText("高清");
					textQualityShowFullscreen.setText("高清");
					mLibVLC.stop();
					changeQuality = true;
				}
				
			}
		});
		
		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
	    // Shared by the portrait zoom button and the full-screen back button. The orientation
	    // listener is unregistered so the sensor cannot rotate back at once. isFullScreen is set
	    // before the rotation request because onConfigurationChanged reads it.
	    final OnClickListener fullScreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sm.unregisterListener(listener);
            	UbapAgent.leavePage();
            	
				if(!isFullScreen) {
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
		hand_move_rl = (RelativeLayout) findViewById(R.id.hand_move_rl);
		layout_cloud = (LinearLayout) findViewById(R.id.layout_cloud);
		layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
		layout_record = (LinearLayout) findViewById(R.id.layout_record);
		cloud_img = (ImageButton) findViewById(R.id.cloud_img);
		// Java evaluates && before ||, so pan/tilt is offered for (devType ≠ "9" and
		// cloudsControlFlag "Y", any case) or (devType "9" and ptzFlag "1"). Without it, the photo
		// and record buttons are spread apart with 60 px margins.
		if(!devType.equals("9") && cloudsControlFlag.toUpperCase().equals("Y") || devType.equals("9") && ptzFlag.equals("1")) {//如果支持云台控制，显示云台控制按钮
			layout_cloud.setVisibility(View.VISIBLE);
		} else {
			layout_cloud.setVisibility(View.GONE);
			LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			photoParams.setMargins(0, 0, 60, 0);
			recordParams.setMargins(60, 0, 0, 0);
			layout_photo.setLayoutParams(photoParams);
			layout_record.setLayoutParams(recordParams);
		}
		cloud_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing the hint panel starts timer2; message 8585 arrives 5 s later, cancels
				// the timer and hides the panel, so the repeat period never fires. Tapping again
				// hides it early and cancels the timer.
				if(hand_move_rl.getVisibility() == View.GONE){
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
					hand_move_rl.setVisibility(View.GONE);
					if(timer2 != null) {
						timer2.cancel();
					}
					if(timerTask2 != null) {
						timerTask2 = null;
					}
				}
			}
		});
		
		// Posts message 81 once a second to refresh the speed text; the loop ends when onDestroy
		// clears updateTimeThreadFlag.
		updateTimeThreadFlag=true;
		updateTimeThread=new Thread(){
			@Override
			public void run() {
				while(updateTimeThreadFlag){
					handler.sendEmptyMessage(81);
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
		// Leaves the player and asks the main activity's web page to switch to the album page; the
		// two full-screen preview images below do the same.
		btnEnterImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hasNewImageOrRecord = false;
				refreshCameraFlag = true;
				finish();
				MainActivity.mainActivity.sendJavascript("$.mobile.changePage('album.html')");
			}
		});
		
		speedWebView = (WebView) findViewById(R.id.speedWebView);
		speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
		btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
		closeSpeed = (ImageView) findViewById(R.id.close_speed);
		speedyUpRl.setVisibility(View.GONE);
		closeSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speedyUpRl.setVisibility(View.GONE);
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
				hasNewImageOrRecord = false;
				refreshCameraFlag = true;
				finish();
				
				MainActivity.mainActivity.sendJavascript("$.mobile.changePage('album.html')");
			}
		});
		videoProserveFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hasNewImageOrRecord = false;
				refreshCameraFlag = true;
				finish();
				MainActivity.mainActivity.sendJavascript("$.mobile.changePage('album.html')");
			}
		});
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
		qualityLinearlayoutFullscreen = (LinearLayout) findViewById(R.id.quality_linearlayout_fullscreen);
		textQualityShowFullscreen = (TextView) findViewById(R.id.text_quality_show_fullscreen);
		btnQualityFullscreen = (ImageButton) findViewById(R.id.btn_quality_fullscreen);
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);
		selectQualityFullscreen = (LinearLayout) findViewById(R.id.select_quality_fullscreen);
		lowQualityFullscreen = (LinearLayout) findViewById(R.id.low_quality_fullscreen);
		highQualityFullscreen = (LinearLayout) findViewById(R.id.high_quality_fullscreen);
		
		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFullScreen != null && isFullScreen) {//横屏
					UbapAgent.triggerEvent("E0805");
				} else {
					UbapAgent.triggerEvent("E0705");
				}
				if(!isMute) {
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
		textQualityShowFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectQualityFullscreen.getVisibility() == View.GONE) {
					selectQualityFullscreen.setVisibility(View.VISIBLE);
				} else {
					selectQualityFullscreen.setVisibility(View.GONE);
				}
			}
		});
		qualityLinearlayoutFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectQualityFullscreen.getVisibility() == View.GONE) {
					selectQualityFullscreen.setVisibility(View.VISIBLE);
				} else {
					selectQualityFullscreen.setVisibility(View.GONE);
				}
			}
		});
		lowQualityFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectQualityFullscreen.setVisibility(View.GONE);
				
				if(isRecording) {
					Toast.makeText(PlayActivityNew.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
				} else if(isHighQulity) {
					isHighQulity = false;
					showProgressDialog("切换到流畅模式");
					getRtspUrlByQuality(2);
					text_quality_show.setText("流畅");
					textQualityShowFullscreen.setText("流畅");
					mLibVLC.stop();
					changeQuality = true;
				}
			}
		});
		highQualityFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectQualityFullscreen.setVisibility(View.GONE);
				
				if(isRecording) {
					Toast.makeText(PlayActivityNew.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
				} else if(!isHighQulity) {
					isHighQulity = true;
					showProgressDialog("切换到高清模式");
					getRtspUrlByQuality(1);
					text_quality_show.setText("高清");
					textQualityShowFullscreen.setText("高清");
					mLibVLC.stop();
					changeQuality = true;
				}
			}
		});
		
		controlRl4 = (LinearLayout) findViewById(R.id.control_rl4);
		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
		
		// Shared snapshot action for both layouts. It hides the control bars, writes
		// "<title>-<timestamp>.png" into IMG_PATH, stores it as record type 0, shows a preview and
		// hides it 3 s later through message 100. A false return gives a failure toast, and any
		// exception asks the user to wait for normal playback.
		final OnClickListener photoListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
					select_quality.setVisibility(View.GONE);
				}
				
				if(fullscreenControlRl1.getVisibility() == View.VISIBLE) {
					if(isTimerLive) {
			        	timer1.cancel();
			        }
					fullscreenControlRl1.setVisibility(View.GONE);
					fullscreenControlRl2.setVisibility(View.GONE);
					
					selectQualityFullscreen.setVisibility(View.GONE);
				}
				
				if(isFullScreen != null && isFullScreen) {//横屏
					UbapAgent.triggerEvent("E0808");
				} else {
					UbapAgent.triggerEvent("E0708");
				}
				
				File dir = new File(MainActivity.IMG_PATH);

		        if (!dir.exists()) {
		            dir.mkdirs();
		        }
		        
		        String filename = mVideoTitle + "-" + sdf.format(new Date()) + ".png";
		        
		        filePath = dir.getAbsolutePath() + "/" + filename;
		        try {
		        	if(mLibVLC.takeSnapShot(filePath, mVideoWidth, mVideoHeight)) {
		        		DbUtil.insertRecord(did, 0, filename, filePath, mVideoTitle, "");
		        		refreshPhotoInListView(filePath,new File(filePath));
		        		new Thread() {
		        			public void run() {
		        				try {
		        					Thread.sleep(3000);
		        				} catch (InterruptedException e) {
		        					e.printStackTrace();
		        				}
		        				handler.sendEmptyMessage(100);
		        			};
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
		text_record = (TextView) findViewById(R.id.text_record);
		// Shared record toggle. Stopping takes a thumbnail snapshot (no file extension), stops
		// LibVLC recording, resets the buttons, shows the preview and sends 18 to clear the clock.
		// The database row is written later, when event 276 reports the real file path. Starting
		// sets the recording UI first and rolls it back if LibVLC refuses.
		final OnClickListener recordListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0809");
				} else {
					UbapAgent.triggerEvent("E0709");
				}
				
				if(isRecording) {
					if(controlRl3.getVisibility() == View.VISIBLE) {
						controlRl3.setVisibility(View.GONE);
						select_quality.setVisibility(View.GONE);
					}
					
					if(fullscreenControlRl1.getVisibility() == View.VISIBLE) {
						if(isTimerLive) {
				        	timer1.cancel();
				        }
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.setVisibility(View.GONE);
						
						selectQualityFullscreen.setVisibility(View.GONE);
					}
					
					File dir = new File(MainActivity.IMG_PATH);
	                if (!dir.exists()) {
	                    dir.mkdirs();
	                }
                    recordWithPhotofilePath = dir.getAbsolutePath() + "/" + did + "录像截图"+ "-" + sdf.format(new Date());
                    try {
                        mLibVLC.takeSnapShot(recordWithPhotofilePath, mVideoWidth, mVideoHeight);
                    } catch (Exception e) {
                    }

	                
					isRecording = false;
					mLibVLC.StopRecording();
					recordEndTime = (new Date()).getTime();

					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
					text_record.setText("录制");
					text_record.setTextColor(Color.BLACK);
					
					
					refreshByVideoNew(filePath, recordWithPhotofilePath);
					handler.sendEmptyMessage(18);
				} else {
					if(!isRecording) {
						btnRecord.setBackgroundResource(R.drawable.record_stop);
						btnRecordFullscreen.setBackgroundResource(R.drawable.hp_full);
						text_record.setText("录制中");
						text_record.setTextColor(Color.RED);
						isRecording = true;
						
						File dir = new File(MainActivity.VIDEO_PATH);
						if (!dir.exists()) {
		                    dir.mkdirs();
		                }
						String filename = mVideoTitle + "-" + sdf.format(new Date());
						filePath = dir.getAbsolutePath() + "/" + filename;
						if(mLibVLC.isRecordable() && mLibVLC.StartRecording(filePath)) {
				        	recordStartTime = (new Date()).getTime();
				        	insertRecordFlag = true;
				        } else {
				        	Toast.makeText(getApplicationContext(), "录像失败", Toast.LENGTH_SHORT).show();
				        	insertRecordFlag = false;
				        	isRecording = false;
				        	btnRecord.setBackgroundResource(R.drawable.sssp_lz);
				        	btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
				        	text_record.setText("录制");
				        	text_record.setTextColor(Color.BLACK);
				        }
					}
					// Message 82 starts the on-screen clock only if isRecording is still true, so
					// a failed start shows no timer.
					handler.sendEmptyMessage(82);
				}
			}
		};
		btnRecord.setOnClickListener(recordListener);
		btnRecordFullscreen.setOnClickListener(recordListener);
		
		btnSpeak = (ImageButton) findViewById(R.id.speak);
		img_voice = (ImageView) findViewById(R.id.img_voice);
		img_voice_fullscreen = (ImageView) findViewById(R.id.img_voice_fullscreen);
		
		// Voice talk is offered only when voicePlayFlag is not "0"; the buttons are made
		// invisible, not gone, so the layout keeps their space.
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
				voiceListLy.setVisibility(View.GONE);
			}
		});
		
		btnSpeaking = (Button)findViewById(R.id.btnSpeaking);
		
		// Push-to-talk on three buttons. Press starts microphone capture unless an upload is
		// pending, storage is short or AudioRecord fails (toast for each). Release always calls
		// stopRecording and swallows its exceptions. Returning false lets the view's own touch
		// handling continue.
		final OnTouchListener onTouchListener = new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
			      switch (event.getAction()) {
			      case MotionEvent.ACTION_DOWN:
			    	  {
			    		  if(isTimerLive) {
				        	timer1.cancel();
				          }
			    		  
			    		  isSpeak = true;
			    		  
			    		  if(isSendingSpeak) {
			    			  Toast.makeText(getApplicationContext(), "正在发送语音，请稍后再试", Toast.LENGTH_SHORT).show();
			    			  break;
			    		  }
			    		  
			    		  if (!CheckStorageUtil.checkStorageForVoice()) {
				      			Toast.makeText(PlayActivityNew.this, "内存空间不足", Toast.LENGTH_LONG).show();
				      			break;
			      		  }
			    		  
			    		  voiceStartTime = getCurrentSec();
			    		  try {
			    			  startRecording();
						  } catch (Exception e) {
							  Toast.makeText(getApplicationContext(), "请确认语音权限是否禁用，如禁用请打开权限", Toast.LENGTH_LONG).show();
							  break;
						  }
						  Log.i("LISE","ACTION_DOWN");
						  isSendingSpeak = true;
			          }
			          break;
			      case MotionEvent.ACTION_UP:
			    	  {
				          isSpeak = false;
				          
				          if(fullscreenControlRl1.getVisibility() == View.VISIBLE) {
				          	closeFullscreenControlRl1();
				          }
				          
				          try {
				        	  stopRecording();
						  } catch (Exception e) {
							  break;
						  }
						  Log.i("LISE","ACTION_UP");
			          }
			          break;
			      }
			      return false;
			    }
		};
	    btnSpeak.setOnTouchListener(onTouchListener);
	    speakFullscreen.setOnTouchListener(onTouchListener);
	    btnSpeaking.setOnTouchListener(onTouchListener);
	    
		// Initial portrait layout uses the same height formula as onConfigurationChanged: screen
		// height minus title bar minus control bar.
		videoRl = (RelativeLayout) findViewById(R.id.video_rl);
		
	    int height;
	    DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int resolutionH = dm.heightPixels;  
		int titleHeight = bigTitleRl.getLayoutParams().height;
		height = resolutionH - titleHeight - controlRl.getLayoutParams().height;
		LayoutParams params = videoRl.getLayoutParams();
        params.height = height;
        params.width = dm.widthPixels;
        videoRl.setLayoutParams(params);
        
        // The surface routes holder callbacks, touches (pinch and fling) and clicks (tap counting)
        // to this activity. onTouch returns false for plain taps, so the click listener still
        // fires.
        playSurface = (SurfaceView) findViewById(R.id.playSurface);
        mSurfaceHolder = playSurface.getHolder();
        mSurfaceHolder.addCallback(this);
        playSurface.setOnTouchListener(this);
        playSurface.setKeepScreenOn(true);
        playSurface.setOnClickListener(this);
        LayoutParams params1 = playSurface.getLayoutParams();
        params1.height = height;
        params1.width = dm.widthPixels;
        
        playSurface.setLayoutParams(params1);
        
        // This constructor takes the activity as the gesture listener, so only onFling does
        // anything.
        detector = new GestureDetector(this);
	    
	    sharedPrefs = getSharedPreferences("189tykj", Context.MODE_PRIVATE);
	}
	
	private void initHandler() {
		// Gets the new clip as message 1 from uploadFile's worker thread, so the list and its
		// adapter are changed only on the UI thread.
		voiceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Adds the clip that uploadFile's worker thread hands on, then scrolls the voice
				// list toward the end.
				case 1:
					voicelist.add((Map<String, String>) msg.obj);
					((VoiceAdapter) voiceListView.getAdapter()).notifyDataSetChanged();
					voiceListView.setSelection(voiceListView.getBottom());
					break;
				}
			}
		};
		// Every numbered message from timers, worker threads, sensors and LibVLC events is handled
		// here on the UI thread; the codes are just agreed integers between sender and this
		// switch.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Shows the speed-up animation in the web view for 3 s; message 8090 hides it.
				case 8089:
					speedWebView.setVisibility(View.VISIBLE);
					speedWebView.loadUrl("file:///android_asset/speed.gif");
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(3000 );
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(8090);
						}
					}.start();
					break;
				case 8090:
					if(speedWebView.getVisibility() == View.VISIBLE) {
						speedWebView.setVisibility(View.GONE);
					}
	    			break;
				
				case 8585:
			    	timer2.cancel();
			    	timerTask2 = null;
			    	
					if(hand_move_rl.getVisibility() == View.VISIBLE) {
						hand_move_rl.setVisibility(View.GONE);
					}
					break;
				// 7890 closes the replay dialog with a "load failed" toast; 7891 only closes it.
				case 7890:
					hideProgressDialogReplay();
					Toast.makeText(PlayActivityNew.this, "加载失败", Toast.LENGTH_SHORT).show();
					break;
				case 7891:
					hideProgressDialogReplay();
					break;
				// Angle from OrientationSensorListener in 0–359, or -1 when unknown. 225–315
				// exclusive means landscape and 315–360 or 0–45 exclusive means portrait; other
				// values, exact boundaries and -1 change nothing. Example: 270 → landscape,
				// isFullScreen true, sensor_flag false.
				case 888:
					int orientation = msg.arg1;
					if ((orientation > 45 && orientation < 135) || (orientation > 135 && orientation < 225)){
					}else if(orientation > 225 && orientation < 315){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						sensor_flag=false;
						isFullScreen = true;
					}else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45 )){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						sensor_flag=true;
						isFullScreen = false;
					}
					break;
				case 121 :
					overlayV.setVisibility(View.GONE);
	        		break;
				case 128 :
					overlayH.setVisibility(View.GONE);
	        		break;
				// Single tap. In landscape it cancels any pending auto-hide, then fades the
				// full-screen bars in and restarts auto-hide only if they were hidden;
				// already-visible bars stay with no new timer. In portrait it fades the control
				// bar in or out, and hides the quality list with it.
				case 11 :
					
					if(isFullScreen != null && isFullScreen) {//横屏
						if(isTimerLive) {
				        	timer1.cancel();
				        }
						 if(fullscreenControlRl1.getVisibility() == View.GONE) {
				        	
				            AlphaAnimation showAnimation = new AlphaAnimation(0,1);
				            showAnimation.setDuration(1000);
				            
				            fullscreenControlRl1.startAnimation(showAnimation);
				        				        	
				        	fullscreenControlRl1.setVisibility(View.VISIBLE);
				        	fullscreenControlRl2.startAnimation(showAnimation);
				        	fullscreenControlRl2.setVisibility(View.VISIBLE);
				        	
				        	
				        	closeFullscreenControlRl1();
				        }
					} else {
						if(controlRl3.getVisibility() == View.GONE) {
				        	
				            AlphaAnimation showAnimation = new AlphaAnimation(0,1);
				            showAnimation.setDuration(1000);
				        	
				        	controlRl3.startAnimation(showAnimation);
				        	controlRl3.setVisibility(View.VISIBLE);
				        } else {
				        	
				            AlphaAnimation hideAnimation = new AlphaAnimation(1,0);
				            hideAnimation.setDuration(1000);
				        	
				        	controlRl3.startAnimation(hideAnimation);
				        	controlRl3.setVisibility(View.GONE);
				        	if(select_quality.getVisibility() == View.VISIBLE) {
				        		select_quality.startAnimation(hideAnimation);
				        		select_quality.setVisibility(View.GONE);
				        	}
				        }
					}
					break;
				// Auto-hide fires: cancelling timer1 makes the 6 s schedule a one-shot, and the
				// bars stay while a talk button is held or in portrait.
				case 3030 :
					timer1.cancel();
					if(!isSpeak & isFullScreen) {
						if(fullscreenControlRl2.getVisibility() == View.VISIBLE) {
							fullscreenControlRl2.setVisibility(View.GONE);
							fullscreenControlRl1.setVisibility(View.GONE);
							if(selectQualityFullscreen.getVisibility() == View.VISIBLE) { 
								selectQualityFullscreen.setVisibility(View.GONE);
							}
						}
					}
					break;
				// Double tap toggles pause and play and shows or hides the centre play button to
				// match.
				case 22 :
					if (mLibVLC.isPlaying()) {
						mLibVLC.pause();
						sp_play.setVisibility(View.VISIBLE);
					} else {
						mLibVLC.play();
						sp_play.setVisibility(View.GONE);
					}
					break;
				// 118 fits the surface to the new video size, and 119 tries the next URL after a
				// playback error.
				case 118 :
					changeSurfaceSize();
					break;
				case 119 :
					loadMedia();
					break;
				// 325 fades out both voice indicators; 65 first swaps in the "sent" image, then
				// posts 325 from a thread one second later.
				case 325 :
		        	
		            AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f,0);
		            alphaAnimation.setDuration(1000);
		        	
		        	img_voice.startAnimation(alphaAnimation);
		        	img_voice.setVisibility(View.GONE);
		        	
		        	img_voice_fullscreen.startAnimation(alphaAnimation);
		        	img_voice_fullscreen.setVisibility(View.GONE);
					break;
					 case 65:
							if(!isFullScreen) {//竖屏
								img_voice.setImageResource(R.drawable.dj2);
							} else {//横屏
								img_voice_fullscreen.setImageResource(R.drawable.dj2);
							}
				    		new Thread(){
				    			public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(325);
				    			};
				    		}.start();
				            break;
				// Recording ended: hide the clock, reset its counters and cancel its timer.
				case 18 :
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				// 84 is the last step of stop(): drop the dialog and finish. 83 swaps the loading
				// dialog for the closing message while teardown runs.
				case 84 :
					hideProgressDialog();
					finish();
					break;
				case 83 :
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				// Starts the recording clock at 00:00:00; timer then posts 5566 every second, and
				// each one advances the display through getTimer.
				case 82 :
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
				case 5566 :
					textRecordTimer.setText(getTimer().trim());
					break;
				// Announces the close and calls stop() from a worker thread 3 s later.
				case 89 :
					showProgressDialog("视频播放即将关闭");
					new Thread(){
						public void run() {
							try {
								Thread.sleep(3000);
								PlayActivityNew.this.stop();
							} catch (Exception e) {
							}
						};
					}.start();
					break;
				// Toasts for pan/tilt and zoom results posted by ptzControl and zoom, which run
				// off the UI thread at least part of the time.
				case 133 : 
					Toast.makeText(PlayActivityNew.this, "该设备不支持云台控制", Toast.LENGTH_SHORT).show();
					break;
				case 134 : 
					Toast.makeText(PlayActivityNew.this, "焦距放大中...", Toast.LENGTH_LONG).show();
					break;
				case 135 : 
					Toast.makeText(PlayActivityNew.this, "焦距缩小中...", Toast.LENGTH_LONG).show();
					break;
				case 136 : 
					Toast.makeText(PlayActivityNew.this, "已达最大焦距", Toast.LENGTH_LONG).show();
					break;
				case 137 : 
					Toast.makeText(PlayActivityNew.this, "已达最小焦距", Toast.LENGTH_LONG).show();
					break;
				case 144 : 
					Toast.makeText(PlayActivityNew.this, "操作失败", Toast.LENGTH_LONG).show();
					break;
				// One tick per 100 ms from videoProgress. At the maximum (limitTime × 600) the
				// progress thread is stopped and the session ends, so the limit is enforced here.
				case 145 : 
					if(videoProgressBar.getProgress()<videoProgressBar.getMax()){
						videoProgressBar.setProgress(videoProgressBar.getProgress()+1);
					}else{
						progressFlag= false;
						videoProgress.interrupt();
						stop();
					}
					break;
				// Runs once a second: speed = bytes since the last sample / 1024, so 512000 bytes
				// → "500KB/S". The running total formats as bytes below 1024, KB below 1 MB and MB
				// above, for example 1536 → "1.50KB", 3145728 → "3.00MB". While not playing the
				// speed reads 0.
				case 81 :
					if((null != mLibVLC) && mLibVLC.isPlaying()) {
						long currDataflow = (TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes());
						
						totalDataflow = currDataflow-initDataflow;
						speed = (currDataflow-lastDataflow) / 1024;
						
						lastDataflow = currDataflow;
						speedTv.setText(speed + "KB/S");
						speedTvFullscreen.setText(speed + "KB/S");
						StringBuffer dataflow = new StringBuffer("");
						
						if(totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if(totalDataflow >= 1024 && totalDataflow < mb) {
							float flow = (float) (totalDataflow/1024.0);
							dataflow.append(df.format(flow)).append("KB");
						} else {
							float flow = (float) (totalDataflow/(mb*1.0));
							dataflow.append(df.format(flow)).append("MB");
						}
					} else {
						StringBuffer dataflow = new StringBuffer("");
						
						if(totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if(totalDataflow >= 1024 && totalDataflow < mb) {
							float flow = (float) (totalDataflow/1024.0);
							dataflow.append(df.format(flow)).append("KB");
						} else {
							float flow = (float) (totalDataflow/(mb*1.0));
							dataflow.append(df.format(flow)).append("MB");
						}
						speedTv.setText("0" + "KB/S");
						speedTvFullscreen.setText("0" + "KB/S");
					}
					break;
				// Fades out whichever snapshot or recording previews are visible; snapshot and
				// recording code post this 3 s after showing them.
				case 100:
					AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
			        hideAnimation.setDuration(1000);
			        
		        	if(imageLayout.getVisibility() == View.VISIBLE) {
		        		imageLayout.startAnimation(hideAnimation);
		        		
		        		imageLayout.setVisibility(View.GONE);
		        	}
		        	if(imageProserveFullscreen.getVisibility() == View.VISIBLE) {
		        		imageProserveFullscreen.startAnimation(hideAnimation);
		        		
		        		imageProserveFullscreen.setVisibility(View.GONE);
		        	}
		        	if(videoProserveFullscreen.getVisibility() == View.VISIBLE) {
		        		videoProserveFullscreen.startAnimation(hideAnimation);
		        		
		        		videoProserveFullscreen.setVisibility(View.GONE);
		        	}
		        	
					break;
				// 130 shows the buffering percentage and also closes the replay dialog; 131 hides
				// the buffering dialog when buffering ends or reaches 75 %.
				case 130 :
					handler.sendEmptyMessage(7891);
					showProgressDialog("数据缓冲中，"+buffering+"%");
					break;
				case 131 :
					hideProgressDialog();
					break;
				case 132 :
					Toast.makeText(PlayActivityNew.this, "数据缓冲中，请稍候退出", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
	
	/**
	 * Advances the clock by one second per call and formats it as hh:mm:ss. Example: 00:00:59 →
	 * second resets to 0, minute becomes 1 → "00:01:00". Hours wrap to 0 at 24. It counts ticks,
	 * not elapsed wall time.
	 */
	private String getTimer() {
		String result;
		if(second==59) {
			second = 0;
			minute = minute + 1;
		} else{
			second = second + 1;
		}
		
		if(minute==60) {
			minute = 0;
			hour = hour + 1;
		}
		
		if(hour==24) {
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
		
		result = hou + ":" + min + ":" + sec;
		
		return result;
	}
	
	/**
	 * Fallback after the first playback error, led by the last source tried: local → direct, else
	 * relay; direct → relay; relay → give up. Giving up shows a timeout dialog and calls stop()
	 * 1.5 s later. Unlike connectAgain, the direct URL here also honours directionalFlowFlag. Any
	 * exception also closes the session after 1.5 s.
	 */
	private void loadMedia() {
		try {
			if (mLibVLC != null) {
        		if (playUrlType == 2) {
        			
        			Log.d(TAG,"不能从localPlayUrl" + directPlayUrl + "播放视频，切换到directPlayUrl");
        			
        			if(directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
						String pathUri = LibVLC.nativeToURI(directPlayUrl);
						if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
							mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
						} else {
							mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
						}
        				playUrlType = 0;
        			} else if(relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
        				String pathUri = LibVLC.nativeToURI(relayPlayUrl);
        				if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
        				} else {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
        				}
        				playUrlType = 1;
        			} else {
        				
        				Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
        				
        				hideProgressDialog();
        				showProgressDialog("连接设备超时");
        				new Thread() {
        					@Override
        					public void run() {
        						try {
        							Thread.sleep(1500);
        							PlayActivityNew.this.stop();
								} catch (Exception e) {
								}
        					}
        				}.start();
        			}
        			
		        } else if(playUrlType == 0) {
        			
		        	Log.d(TAG,"不能从directPlayUrl" + directPlayUrl + "播放视频，切换到relayPlayUrl");
        			
		        	if(relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
        				String pathUri = LibVLC.nativeToURI(relayPlayUrl);
        				if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
        				} else {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
        				}
        				
        				playUrlType = 1;
        			} else {
        				
        				Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
        				
        				hideProgressDialog();
        				showProgressDialog("连接设备超时");
        				new Thread() {
        					@Override
        					public void run() {
        						try {
        							Thread.sleep(1500);
        							PlayActivityNew.this.stop();
								} catch (Exception e) {
								}
        					}
        				}.start();
        			}
        			
		        } else if(playUrlType == 1) {
		        	Log.d(TAG,"不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
    				
		        	hideProgressDialog();
    				showProgressDialog("连接设备超时");
    				new Thread() {
    					@Override
    					public void run() {
    						try {
    							Thread.sleep(1500);
    							PlayActivityNew.this.stop();
							} catch (Exception e) {
							}
    					}
    				}.start();
        		}
            }
		} catch (Exception e1) {
			
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
						PlayActivityNew.this.stop();
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}
	
	/**
	 * Same fallback order as loadMedia for the replay path, but a dead end only posts 7890 (failed
	 * toast) and does not close. It always ends with 7891, which closes the replay dialog whenever
	 * LibVLC exists.
	 */
	private void loadMediaReplay() {
		
		if (mLibVLC != null) {
    		if (playUrlType == 2) {
    			
    			Log.d(TAG,"不能从localPlayUrl" + directPlayUrl + "播放视频，切换到directPlayUrl");
    			
    			if(directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
					String pathUri = LibVLC.nativeToURI(directPlayUrl);
					if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
						mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
					} else {
						mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
					}
    				playUrlType = 0;
    			} else if(relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
    				String pathUri = LibVLC.nativeToURI(relayPlayUrl);
    				if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
    					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
    				} else {
    					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
    				}
    				playUrlType = 1;
    			} else {
    				
    				Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
    				
    				handler.sendEmptyMessage(7890);
    			}
    			
	        } else if(playUrlType == 0) {
    			
	        	Log.d(TAG,"不能从directPlayUrl" + directPlayUrl + "播放视频，切换到relayPlayUrl");
    			
	        	if(relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
    				String pathUri = LibVLC.nativeToURI(relayPlayUrl);
    				if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
    					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
    				} else {
    					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
    				}
    				playUrlType = 1;
    			} else {
    				
    				Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
    				
    				handler.sendEmptyMessage(7890);
    			}
    			
	        } else if(playUrlType == 1) {
	        	Log.d(TAG,"不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
    			
				handler.sendEmptyMessage(7890);
    		}
    		handler.sendEmptyMessage(7891);
        }
	}
	
	/**
	 * Replay path: the same source choice as onStart plus connectAgain, run on a worker thread.
	 * The event handler is added again, and play() is called explicitly afterwards. playCount
	 * rises above 1, so later errors post 7890 and do not fall back.
	 */
	private void replay() {
		playCount = playCount + 1;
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
        		
        		if(localPlayUrl != null && !localPlayUrl.trim().equals("") && !localPlayUrl.contains("0.0.0.0")) {
        			
        			String localIP_Port = localPlayUrl.substring(7,localPlayUrl.lastIndexOf("/"));
        			String[] localIP_Port2 = localIP_Port.split(":");
        			try {
        				IpaddressUtil.connect(socket, localIP_Port2[0], Integer.valueOf(localIP_Port2[1]), 1000);
        				
        				IPstatus = 0;
        			} catch (Exception e) {
        				IPstatus = -1;
        				e.printStackTrace();
        			}
        		} 
        		
        		if(IPstatus == 0 ) {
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
        			
        			String pathUri;
        			
        			if(directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
        				Log.d(TAG, "使用directPlayUrl播放视频");
        				
	        			pathUri = LibVLC.nativeToURI(directPlayUrl);
	        			mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
        				
        				playUrlType = 0;
        			} else if(relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
        				Log.d(TAG, "使用relayPlayUrl播放视频");
        				
        				pathUri = LibVLC.nativeToURI(relayPlayUrl);
        				if(directionalFlowFlag!=null && directionalFlowFlag.equals("0")) {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
        				} else {
        					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
        				}
        				
        				playUrlType = 1;
        			}
        			
        		}
                if (mLibVLC != null) {
	            	mLibVLC.play();
	                playSurface.setKeepScreenOn(true);
                }
		    
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        }
		
	}
	
	
	/**
	 * The fixed buffer size makes the surface match the decoded frame size. In portrait the view
	 * is then fitted into the video box; in landscape the full-screen layout is left as it is.
	 */
	private void changeSurfaceSize() {
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		if(isFullScreen == null || !isFullScreen) {
			Result result = ScreenAdpter.getSuitableSize(videoRl.getLayoutParams().width, videoRl.getLayoutParams().height, mVideoWidth, mVideoHeight);
			LayoutParams params1 = playSurface.getLayoutParams();
	        params1.height = result.height;
	        params1.width = result.width;
			playSurface.setLayoutParams(params1);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width,
			int height) {
		if (format == PixelFormat.RGBX_8888)
            Log.d(TAG, "Pixel format is RGBX_8888");
        else if (format == PixelFormat.RGB_565)
            Log.d(TAG, "Pixel format is RGB_565");
        else if (format == ImageFormat.YV12)
            Log.d(TAG, "Pixel format is YV12");
        else
            Log.d(TAG, "Pixel format is other/unknown");

        // 将新的Surface交给LibVLC，失败则退出播放
        try {
            // A surface LibVLC cannot attach to ends the session.
            mLibVLC.attachSurface(surfaceholder.getSurface(), this);
        } catch (Exception e) {
            stop();
        }
	}
	
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        if (mLibVLC != null) {
            // The surface must be detached before it is destroyed; the null check covers the time
            // after stop().
            mLibVLC.detachSurface();
        }
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playSurface:
			// Each tap starts its own 500 ms thread, and the first thread to wake decides.
			// Example: taps at 0 and 300 ms → the first thread wakes at 500 ms, sees 2 and sends
			// doubleCount, then resets the count; the second wakes at 800 ms, sees 0 and sends
			// nothing. A single tap sends oneCount.
			clickCount ++ ;
			
			// 500毫秒内点击两次为双击，否则为单击
			new Thread() {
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

		default:
			break;
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0) {
			return;
		}
		
		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth  = visible_width;
		Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: " + mVideoWidth + "  mVideoVisibleHeight: " + mVideoVisibleHeight + "   mVideoVisibleWidth: " + mVideoVisibleWidth);
		Message msg = mHandler.obtainMessage(118);
		mHandler.sendMessage(msg);//发送消息到handler,再由handler做出一些反应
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

    
	/**
	 * Time of the last handled fling; onFling ignores flings that come less than 2000 ms after it.
	 */
	long lastFlingTime = 0;
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        long currTime = (new Date()).getTime();
        if(currTime-lastFlingTime>=2000){
            lastFlingTime = currTime;
            Log.i("LISE","onFling + pointer count " + e1.getPointerCount() );
            if(e1.getPointerCount()==1){
            	if(isFullScreen != null && isFullScreen) {//横屏
					UbapAgent.triggerEvent("E0811");
				} else {
					UbapAgent.triggerEvent("E0711");
				}
            	if(!devType.equals("9") && cloudsControlFlag.toUpperCase().equals("Y") || devType.equals("9") && ptzFlag.equals("1")) {
	            	float xDistance = e1.getX(0) - e2.getX(0);
	                float yDistance = e1.getY(0) - e2.getY(0);
	                
	                Log.d(TAG, xDistance + "    " + yDistance);
	                
	                if(Math.abs(xDistance) < 50 && Math.abs(yDistance) < 50) {
	        			return false;
	                }
	                
	            			// Direction codes follow the sign of the dominant axis: x > 0 → 3, x <
	            			// 0 → 4, y < 0 (finger moved down) → 2, y ≥ 0 → 1; ties go to the
	            			// horizontal axis.
	            			int preset = 0;//云台方向
	            			if(Math.abs(xDistance) >= Math.abs(yDistance)) {
	            					if(xDistance > 0) {
	            							preset = 3;
	            					} else {
	            							preset = 4;
	            					}
	            			} else {
	            					if(yDistance < 0) {
	            							preset = 2;
	            					} else {
	                							preset = 1;
	                					}
	            			}
	            			
	            			ptzControl(preset);
	            			new Thread() {
	            				@Override
	            				public void run() {
	            					try {
	            						Thread.sleep(2000);
	            						ptzControl(0);
	            					} catch (Exception e) {
	            					}
	            				}
            		}.start();
            	}
            }else{
                float lengthBefore = Math.abs(e1.getX(0)+e1.getY(0)-(e1.getX(1)+e1.getY(1)));
                float lengthCurrent = Math.abs(e2.getX(0)+e2.getY(0)-(e2.getX(1)+e2.getY(1)));
                Log.i("LISE","double");
            }
        }
        return false;
    }
    
    private GestureDetector detector;
    private float oldDistance;
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result=false;
		int pointCount = event.getPointerCount();
		if(pointCount>1){
			Log.i("LISE","=============pointCount=============================================================");
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			/** 开始缩放. */
			case MotionEvent.ACTION_POINTER_DOWN:
				// Euclidean distance between the first two pointers, for example (100,100) and
				// (160,180) → √(60² + 80²) = 100 px.
				oldDistance = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
				break;

				/** 完成缩放操作后. */
			case MotionEvent.ACTION_POINTER_UP:
				if("1".equals(focusFlag)) {
					Log.i("LISE","=============ACTION_POINTER_UP=============================================================");
					float newDistance = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
					
					if (newDistance > oldDistance) {
						if(isFullScreen != null && isFullScreen) {//横屏
							UbapAgent.triggerEvent("E0812");
						} else {
							UbapAgent.triggerEvent("E0712");
						}
						
						Log.i("LISE","=============zoom(1)=============================================================");
						zoom(1);
						new Thread() {
		    				@Override
		    				public void run() {
		    					try {
		    						Thread.sleep(2000);
		    						zoom(0);
		    					} catch (Exception e) {
		    					}
		    				}
		    			}.start();
					} else if (newDistance < oldDistance) {
						if(isFullScreen != null && isFullScreen) {//横屏
							UbapAgent.triggerEvent("E0812");
						} else {
							UbapAgent.triggerEvent("E0712");
						}
						
						Log.i("LISE","=============zoom(2)=============================================================");
						zoom(2);
						new Thread() {
		    				@Override
		    				public void run() {
		    					try {
		    						Thread.sleep(2000);
		    						zoom(0);
		    					} catch (Exception e) {
		    					}
		    				}
		    			}.start();
					} 
					
					oldDistance = 0;
				}
				break;
			}
		}else{
			result=detector.onTouchEvent(event);
		}
		return result;
	}
	
	
	/**
	 * Sends a focus request as nested {value, type} objects under setFocusHXReq and reads
	 * Body.setFocusHXRes.Result. Result 0 posts "zooming in" or "zooming out" for opt 1 or 2,
	 * result 1 posts the matching limit-reached toast, and any other result posts a failure toast.
	 * opt 0 gives no toast on 0 or 1. Exceptions are only logged.
	 */
	private void zoom(int opt) {
		try {
            JSONObject params = new JSONObject();
            
            JSONObject accountParam = new JSONObject();
            accountParam.put("value", account);
            accountParam.put("type", "string");
            
            JSONObject loginSessionParam = new JSONObject();
            loginSessionParam.put("value", loginSession);
            loginSessionParam.put("type", "string");
            
            JSONObject devIdParam = new JSONObject();
            devIdParam.put("value", did);
            devIdParam.put("type", "string");
            
            JSONObject channelNoParam = new JSONObject();
            channelNoParam.put("value", channelNo);
            channelNoParam.put("type", "int");
            
            JSONObject focusParam = new JSONObject();
            focusParam.put("value", opt+"");
            focusParam.put("type", "int");
            
            JSONObject setFocusHXReq = new JSONObject();
            setFocusHXReq.put("Account", accountParam);
            setFocusHXReq.put("LoginSession", loginSessionParam);
            setFocusHXReq.put("DevID", devIdParam);
            setFocusHXReq.put("ChannelNo", channelNoParam);
            setFocusHXReq.put("FocusParam", focusParam);
            
            params.put("setFocusHXReq", setFocusHXReq);
			
            // 调用设置焦距接口
            Map<String, Object> result = WsUtil.callWs(
                    WsUtil.serviceURL, WsUtil.nameSpace,
                    "setFoucsHX", 110, params, "");
            
            if (null != result) {
                Map<String, Object> getDeviceListRes = (Map<String, Object>) ((Map<String, Object>) result
                        .get("Body")).get("setFocusHXRes");
                Integer res = Integer.valueOf(getDeviceListRes.get("Result")
                        .toString());
                if (0 == res) {
                	if(opt == 1) {
						handler.sendEmptyMessage(134);
	                } else if(opt == 2) {
	                	handler.sendEmptyMessage(135);
	                }
				} else if (1 == res) {
					if(opt == 1) {
						handler.sendEmptyMessage(136);
	                } else if(opt == 2) {
	                	handler.sendEmptyMessage(137);
	                }
				} else {
					handler.sendEmptyMessage(144);
				}
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
	}
	
    /**
     * Creates and starts the recorder before setting isVoiceRecording and starting the writer
     * thread, so a failing AudioRecord throws to the touch handler before any state changes.
     */
    private void startRecording() {
    	createAudioRecord();
		audioRecord.startRecording();
		
		isVoiceRecording = true;
		if(!isFullScreen) {//竖屏
			img_voice.setImageResource(R.drawable.dj1);
			img_voice.setVisibility(View.VISIBLE);
		} else {//横屏
			img_voice_fullscreen.setImageResource(R.drawable.dj1);
			img_voice_fullscreen.setVisibility(View.VISIBLE);
		}
		
		recordingThread = new Thread(new Runnable() {	
			@Override
			public void run() {  
				writeAudioDataToFile();  
			}  
		},"AudioRecorder Thread");  
		recordingThread.start();
	}
	
	public void createAudioRecord(){ 
		// Minimum buffer size for 8000 Hz mono 16-bit capture; recBufSize must be set before
		// writeAudioDataToFile sizes its arrays from it.
		recBufSize = AudioRecord.getMinBufferSize(sampleRate,channelConfiguration,EncodingBitRate);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,sampleRate,channelConfiguration,EncodingBitRate,recBufSize);
	}
	
	/**
	 * Runs on the capture thread until isVoiceRecording clears. Each read of recBufSize bytes of
	 * 16-bit PCM becomes recBufSize/2 samples, which PCMU encodes at one byte per sample, for
	 * example 640 bytes → 320 samples → 320 bytes written. The stream is closed after the loop,
	 * before stopRecording's join returns.
	 */
	private void writeAudioDataToFile() {  
		byte[] data = new byte[recBufSize];
		byte[] data_c = new byte[recBufSize / 2];
		
		String filename = getTempFilename();  
		FileOutputStream os = null;  
		try {  
			os = new FileOutputStream(filename);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		}  
		 
		if(null != os){
			while(isVoiceRecording){  
				int read = audioRecord.read(data, 0, recBufSize);
				if(AudioRecord.ERROR_INVALID_OPERATION != read){ 
					try {
						short[] shortArray = BufferUtils.byteToShortArray(data, 0, data.length, true);
						SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
						
						Log.i(TAG, "pcm to ulaw:" + data.length + ":" + shortArray.length + ":" + data_c.length);
						codecPCMU.pcmToCodec(shortArray, data_c);
						
						// writes the data to file from buffer stores the voice buffer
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
	 * Makes sure the folder exists and returns the fixed temp path inside it; each capture
	 * overwrites the same temp file.
	 */
	private String getTempFilename() { 
        String filepath = Environment.getExternalStorageDirectory().getPath();  
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);

        if(!file.exists()) {  
        	file.mkdirs();  
        }  

        File tempFile = new File(filepath, AUDIO_RECORDER_TEMP_FILE);  

        if (tempFile.exists()) { 
        	tempFile.delete();  
        }  

        return (file.getAbsolutePath() + "/" + AUDIO_RECORDER_TEMP_FILE);  
	}
	
	/**
	 * Each clip gets a fresh name of 32 hex characters (a random UUID without hyphens) plus ".wav"
	 * in the recorder folder.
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
	 * Order matters: clear the flag, join the writer so the temp file is complete and closed, then
	 * stop and release the recorder. Next the temp data is wrapped as WAV and the temp file
	 * deleted, and the upload runs on its own thread. audiolength is the raw u-law size, one byte
	 * per sample, so 2 s → 16000.
	 */
	private void stopRecording() {  
		if(null != audioRecord){  
			isVoiceRecording = false;  
			try {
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
        File tempFile=new File(getTempFilename());
        final long audiolength=tempFile.length();
		copyWaveFile(getTempFilename(), fileName);
        
        deleteTempFile();  
        
        new Thread(new Runnable() { 

			@Override
			public void run() {
				// isSendingSpeak is cleared once the upload returns, even after a failed upload,
				// so the next press is accepted.
				uploadFile(fileName,audiolength);
				isSendingSpeak = false;
			} 
			
        	
        }).start();
	}
	
	/**
	 * Writes a WAV header for 8-bit, 8000 Hz mono data, then copies the raw bytes in recBufSize
	 * chunks. The size passed to the header is data length + 36, for example 16000 bytes of audio
	 * → 16036.
	 */
	private void copyWaveFile(String inFilename,String outFilename){  
		FileInputStream in = null;  
		FileOutputStream out = null;  
		long totalAudioLen = 0;  
		long totalDataLen = totalAudioLen + 36;  
		long longSampleRate = sampleRate;
		int channels = 1;  
		long byteRate = bitsPerSample * sampleRate * channels/8;  
		byte[] data = new byte[recBufSize];  
		try {  
			in = new FileInputStream(inFilename);  
			out = new FileOutputStream(outFilename);  
			totalAudioLen = in.getChannel().size();  
			totalDataLen = totalAudioLen + 36;  

			Log.i(TAG, "File size: " + totalDataLen);  

			// 格式7为G.711 u-law，每个采样8位
			WaveHeader waveHeader = new WaveHeader(
					(short)7, 
					(short)numChannels, 
					(int)longSampleRate, 
					(short)8, 
					(int)totalDataLen);
			waveHeader.write(out);

			int length;
			while((length = in.read(data)) != -1){  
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
	 * Posts the whole WAV as a Base64 form field, with the file name as fileID, to voiceBaseUrl
	 * plus the upload path. Once the request returns with any status, the clip is stored in the
	 * database and handed to voiceHandler. An HTTP 200 with result "0" then asks the device to
	 * play it and posts 65. Exceptions are dropped without a message.
	 */
	private void uploadFile(String fileName,long audiolength) {
		try {
			String realPath = voiceBaseUrl + "tykdFtpServer/ftpsvr/uploadFtpFile.action";
			Log.i(TAG, "voiceBaseUrl : " + realPath);
			HttpPost httpRequest = new HttpPost(realPath);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("fileContent", Base64Utils.encode(readFileToByte(fileName))));
			params.add(new BasicNameValuePair("fileID", fileName.substring(fileName.lastIndexOf("/") + 1)));
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("devID", did));
			params.add(new BasicNameValuePair("channelNo", channelNo));
			params.add(new BasicNameValuePair("loginSession", loginSession));
			
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(httpentity);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			
			String createTime = sdf2.format(new Date());
			
			long l=audiolength/recBufSize;
			// Duration shown is whole seconds from press until the upload returned, plus a double
			// quote, for example start 100 and end 103 → `3"`; upload time is therefore counted
			// in.
			voiceEndTime=getCurrentSec();
			String time=String.valueOf(String.valueOf(voiceEndTime-voiceStartTime))+"\"";
			
			DbUtil.insertVoice(did, time, fileName.substring(fileName.lastIndexOf("/") + 1),
					fileName, 0, createTime);
			Map<String, String> voice = new HashMap<String, String>();
			voice.put("filetime", String.valueOf(String.valueOf(voiceEndTime-voiceStartTime))+"\"");
			voice.put("filename", fileName.substring(fileName.lastIndexOf("/") + 1));
			voice.put("filepath", fileName);
			voice.put("status", "0");
			voice.put("createtime", createTime);

			voiceHandler.obtainMessage(1, voice).sendToTarget();
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					if(jsonObj.getString("result").equals("0")) {
						// fileID is passed without its extension ("ab12.wav" → "ab12"), and
						// FileLength is the raw capture size minus 44.
						playVoice(jsonObj.getString("fileID").substring(0, jsonObj.getString("fileID").lastIndexOf(".")), jsonObj.getString("fileURL"), audiolength-44);
						
						handler.sendEmptyMessage(65);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PlayActivityNew.this, "语音对讲失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("LISE", strResult);
			} else {
				Log.i("LISE", "请求错误!");
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends a pan/tilt direction (0 stops) as nested {value, type} objects under ptzControlReq and
	 * reads Body.ptzControlRes.Result. Result 2 (session timeout) and 11 (logged in elsewhere)
	 * show a message and close after 1.5 s; -1 posts the "not supported" toast. Exceptions are
	 * only logged.
	 */
	private void ptzControl(int ptz) {
        try {
            JSONObject params = new JSONObject();
            
            JSONObject accountParam = new JSONObject();
            accountParam.put("value", account);
            accountParam.put("type", "string");
            
            JSONObject loginSessionParam = new JSONObject();
            loginSessionParam.put("value", loginSession);
            loginSessionParam.put("type", "string");
            
            JSONObject devIdParam = new JSONObject();
            devIdParam.put("value", did);
            devIdParam.put("type", "string");
            
            JSONObject ptzDirectionParam = new JSONObject();
            ptzDirectionParam.put("value", String.valueOf(ptz));
            ptzDirectionParam.put("type", "int");
            
            JSONObject channelNoParam = new JSONObject();
            channelNoParam.put("value", channelNo);
            channelNoParam.put("type", "int");
            
            JSONObject ptzControlReq = new JSONObject();
            ptzControlReq.put("Account", accountParam);
            ptzControlReq.put("LoginSession", loginSessionParam);
            ptzControlReq.put("DevID", devIdParam);
            ptzControlReq.put("PtzDirection", ptzDirectionParam);
            ptzControlReq.put("ChannelNo", channelNoParam);
            
            params.put("ptzControlReq", ptzControlReq);
            
            // 调用云台控制接口
            Map<String, Object> result = WsUtil.callWs(
                    WsUtil.serviceURL, WsUtil.nameSpace,
                    "ptzControl", 110, params, "");
            
            if (null != result) {
                Map<String, Object> getDeviceListRes = (Map<String, Object>) ((Map<String, Object>) result
                        .get("Body")).get("ptzControlRes");
                Integer res = Integer.valueOf(getDeviceListRes.get("Result")
                        .toString());
                if (2 == res) {
					showProgressDialog("登录超时");
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								
								PlayActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
				} else if (11 == res) {
					showProgressDialog("您的账户已在其他手机或平板上登录，请重新登录!");
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								
								PlayActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
				} else if(res == -1){
					handler.sendEmptyMessage(133);
				}
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
	}
	
	/**
	 * Asks the device to play an uploaded clip through voiceControlReq, with the file's ID, URL
	 * and length as nested {value, type} objects. Exceptions are only logged.
	 */
	private void playVoice(String fileId, String fileUrl, long audiolength) {
		try {
			JSONObject params = new JSONObject();
			
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", account);
			accountParam.put("type", "string");
			
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", loginSession);
			loginSessionParam.put("type", "string");
			
			JSONObject devIdParam = new JSONObject();
			devIdParam.put("value", did);
			devIdParam.put("type", "string");
			
			JSONObject channelNoParam = new JSONObject();
			channelNoParam.put("value", channelNo);
			channelNoParam.put("type", "int");
			
			JSONObject fileIdParam = new JSONObject();
			fileIdParam.put("value", fileId);
			fileIdParam.put("type", "string");
			
			JSONObject fileURLParam = new JSONObject();
			fileURLParam.put("value", fileUrl);
			fileURLParam.put("type", "string");
			
			JSONObject fileLengthParam = new JSONObject();
			fileLengthParam.put("value", audiolength);
			fileLengthParam.put("type", "int");
			
			JSONObject request = new JSONObject();
			request.put("Account", accountParam);
			request.put("LoginSession", loginSessionParam);
			request.put("DevID", devIdParam);
			request.put("ChannelNo", channelNoParam);
			request.put("FileID", fileIdParam);
			request.put("FileURL", fileURLParam);
			request.put("FileLength", fileLengthParam);
			
			params.put("voiceControlReq", request);
			
			// 调用语音播放接口
			Map<String, Object> result = WsUtil.callWs(
					WsUtil.serviceURL, WsUtil.nameSpace,
					"voiceControl", 110, params, "");
			
			if (null != result) {
				Map<String, Object> body = (Map<String, Object>) result.get("Body");
				Integer res = 0;
				if (2 == res) {
					showProgressDialog("登录超时");
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								
								PlayActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
				} else if (11 == res) {
					showProgressDialog("您的账户已在其他手机或平板上登录，请重新登录!");
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								
								PlayActivityNew.this.stop();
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
	 * Reads the whole file through a 1 KB buffer into memory; any failure returns null.
	 */
	private byte[] readFileToByte(String fileName) {
		InputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			in = new FileInputStream(fileName);
			byte[] buf = new byte[1024];
			int length = 0;
			while ((length = in.read(buf)) != -1) {
				out.write(buf, 0, length);
			}
			
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Thread that plays a stored u-law clip. init opens the file (creating an empty one if
	 * missing), raises m_keep_running and builds the shared audioTrack. run decodes each chunk of
	 * up to playBufSize bytes into playBufSize samples and writes them as 16-bit PCM. When a read
	 * returns nothing, free() ends the loop and the track is stopped.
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
				
				m_keep_running = true;
				createAudioTrack();
				m_out_bytes = new byte[playBufSize];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Clearing the shared flag stops whichever player loop is running; the caller's thread is
		 * then blocked for 1 s.
		 */
		public void free() {
			m_keep_running = false;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException err) {
				Log.d("sleep exceptions...\n","");
			}
		}

		public void run() { 
			audioTrack.play();
			
			short[] shortArray = new short[playBufSize];
			while( m_keep_running ) {
	            try {
	                int nSize = in.read(m_out_bytes);
		            if(nSize> 0) {
		                byte[] bytes_pkg = m_out_bytes.clone();
		                SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
		                codecPCMU.codecToPcm(bytes_pkg, shortArray);
		                Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":" +shortArray.length);
		                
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
	
	public void createAudioTrack(){
		// Streaming playback in the same 8000 Hz mono 16-bit format as capture; playBufSize also
		// sizes the player's read buffer.
		playBufSize=AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, EncodingBitRate);
		audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, EncodingBitRate, playBufSize, AudioTrack.MODE_STREAM);
	}
	
	public long getCurrentSec(){
		// Whole seconds since the epoch; the voice duration is a difference of two of these.
		return System.currentTimeMillis()/1000;
    } 
	
	/**
	 * Posture as last seen by listener1: true while the device is held upright (portrait) and
	 * false while turned sideways (landscape). The orientation listener compares it with
	 * isFullScreen.
	 */
	private boolean sensor_flag=true;
	private SensorManager sm;
	private Sensor sensor;
	private OrientationSensorListener listener;
	
	private SensorManager sm1;
	private Sensor sensor1;
	private OrientationSensorListener2 listener1;

	/*
	* 重力感应监听
	*/
	class OrientationSensorListener implements SensorEventListener {

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public static final int ORIENTATION_UNKNOWN = -1;

		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
				rotateHandler = handler;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (sensor_flag!=!isFullScreen){
				float[] values = event.values;
				int orientation = ORIENTATION_UNKNOWN;
				// Negated accelerometer axes. If the horizontal part is too small (X² + Y²)·4 <
				// Z², the device is near flat and the angle stays -1. Otherwise angle = atan2(−Y,
				// X) in degrees and orientation = 90 − angle, wrapped to 0–359. Example: values
				// (9.8, 0, 0) → X = −9.8, Y = 0 → 180° → −90 → 270, a landscape angle.
				float X = -values[_DATA_X];
				float Y = -values[_DATA_Y];
				float Z = -values[_DATA_Z];
				float magnitude = X*X + Y*Y;
				// Don't trust the angle if the magnitude is small compared to the y value
				if (magnitude * 4 >= Z*Z) {
						float OneEightyOverPi = 57.29578f;
						float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
						orientation = 90 - (int)Math.round(angle);
						// normalize to 0 - 359 range
						while (orientation >= 360) {
						orientation -= 360;
						}
						while (orientation < 0) {
						orientation += 360;
						}
				}


				if (rotateHandler != null){
					rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();

				}
			}
		}
	}

	/**
	 * Same angle math as OrientationSensorListener, but it only updates sensor_flag (225–315 →
	 * false, 315–360 or 0–45 → true). When the updated posture matches the screen mode, it
	 * registers the orientation listener again, undoing the unregistration done by the full-screen
	 * button. Registering an already registered listener changes nothing.
	 */
	class OrientationSensorListener2 implements SensorEventListener {

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public static final int ORIENTATION_UNKNOWN = -1;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
				float[] values = event.values;
				int orientation = ORIENTATION_UNKNOWN;
				float X = -values[_DATA_X];
				float Y = -values[_DATA_Y];
				float Z = -values[_DATA_Z];
				float magnitude = X*X + Y*Y;
				// Don't trust the angle if the magnitude is small compared to the y value
				if (magnitude * 4 >= Z*Z) {
						float OneEightyOverPi = 57.29578f;
						float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
						orientation = 90 - (int)Math.round(angle);
						// normalize to 0 - 359 range
						while (orientation >= 360) {
						orientation -= 360;
						}
						while (orientation < 0) {
						orientation += 360;
						}
				}

				if (orientation > 225 && orientation < 315){
					sensor_flag=false;
				}else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45 )){
					sensor_flag=true;
				}
				if(!isFullScreen == sensor_flag){
					sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
				}
		}
	}

	/**
	 * Runs while progressFlag is true and posts 145 every 100 ms; message 145 stops it by clearing
	 * the flag and interrupting the sleep. A Thread object can be started only once, so the 274
	 * branch checks isAlive before starting it.
	 */
	boolean progressFlag = true;
	// 限时播放的进度条计时线程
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
	 * Hides the full-screen controls 6 s after each call. The task sends 3030, which cancels
	 * timer1 after the first run. Each call cancels the old Timer and creates a new one.
	 */
	private void closeFullscreenControlRl1() {
		if(timer1 != null) {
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
	
	/**
	* 按清晰度获取播放地址
	* @param quality 1：高清 2：流畅
	*/
	private void getRtspUrlByQuality(int quality) {
		try {
			JSONObject params = new JSONObject();
			
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", account);
			accountParam.put("type", "string");
			
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", loginSession);
			loginSessionParam.put("type", "string");
			
			JSONObject devIdParam = new JSONObject();
			devIdParam.put("value", did);
			devIdParam.put("type", "string");
			
			JSONObject streamTypeParam = new JSONObject();
			streamTypeParam.put("value", quality+"");
			streamTypeParam.put("type", "int");
			
			JSONObject channelNoParam = new JSONObject();
			channelNoParam.put("value", channelNo);
			channelNoParam.put("type", "int");
			
			JSONObject getPlayUrlReq = new JSONObject();
			getPlayUrlReq.put("Account", accountParam);
			getPlayUrlReq.put("LoginSession", loginSessionParam);
			getPlayUrlReq.put("DevID", devIdParam);
			getPlayUrlReq.put("StreamType", streamTypeParam);
			getPlayUrlReq.put("ChannelNo", channelNoParam);
			
			params.put("getPlayUrlHXReq", getPlayUrlReq);
			
			Map<String, Object> result = WsUtil.callWs(
					WsUtil.serviceURL, WsUtil.nameSpace,
					"getPlayUrlHX", 110, params, "");
			
			if (result != null) {
				Map<String, Object> getPlayUrlRes = (Map<String, Object>) ((Map<String, Object>) result
						.get("Body")).get("getPlayUrlHXRes");
				Integer res = Integer.valueOf(getPlayUrlRes.get("Result").toString());
				if (0 == res) {
					directPlayUrl = (String) getPlayUrlRes.get("DirectPlayUrl");
					relayPlayUrl = (String) getPlayUrlRes.get("RelayPlayUrl");
					localPlayUrl = (String) getPlayUrlRes.get("LocalPlayUrl");
				} else if (2 == res) {
					showProgressDialog("登录超时");
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								
								PlayActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
				} else if (11 == res) {
					showProgressDialog("您的账户已在其他手机或平板上登录，请重新登录!");
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								
								PlayActivityNew.this.stop();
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
	 * Toggles the layout directly and not through onConfigurationChanged: hides or shows the bars,
	 * sets isFullScreen and requests the matching orientation. The first landscape entry also
	 * shows a hint overlay until "don't show" is tapped, which stores noShow2 in preferences.
	 * postDelayed runs autoHideThread's run() on the UI thread after 5 s without starting a new
	 * thread, and it posts 128.
	 */
	private void playForFullScreen() {
		UbapAgent.leavePage();
		if(!isFullScreen) {//不是横屏
			UbapAgent.enterPage("P08");

			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			select_quality.setVisibility(View.GONE);
	        fullscreenControlRl1.setVisibility(View.VISIBLE);
	        fullscreenControlRl2.setVisibility(View.VISIBLE);
	        closeFullscreenControlRl1();
	        isFullScreen = true;
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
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
			LayoutParams params = playSurface.getLayoutParams();
	        params.height = dm.heightPixels;
	        params.width = dm.widthPixels;
	        playSurface.setLayoutParams(params);
	        sharedPrefs = getSharedPreferences("189tykj", Context.MODE_PRIVATE);
	        
        	boolean noShow2 = sharedPrefs.getBoolean("noShow2", false);
        	if(!noShow2) {
        		overlayH = (RelativeLayout) findViewById(R.id.overlay_h);
    	        noShowBtn2 = (ImageButton) findViewById(R.id.no_show2);
    	        overlayH.setVisibility(View.VISIBLE);
    	        overlayH.setBackgroundResource(R.drawable.play_h);
    	        noShowBtn2.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					SharedPreferences.Editor editor = sharedPrefs.edit();
    					editor.putBoolean("noShow2", true);
    					editor.commit();
    					overlayH.setVisibility(View.GONE);
    				}
    			});
    	        final Thread autoHideThread = new Thread() {
    				@Override
    				public void run() {
    					handler.sendEmptyMessage(128);
    				}
    			};
    			handler.postDelayed(autoHideThread, 5000);
        	}
		} else {
	        UbapAgent.enterPage("P07");

	        bigTitleRl.setVisibility(View.VISIBLE);
	        isFullScreen = false;
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        DisplayMetrics dm = new DisplayMetrics();   
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int resolutionH = dm.heightPixels;  
			int height = resolutionH - bigTitleRl.getLayoutParams().height - controlRl.getLayoutParams().height;
			LayoutParams params = videoRl.getLayoutParams();
	        params.height = height;
	        params.width = dm.widthPixels;
	        videoRl.setLayoutParams(params);
	        Result result = ScreenAdpter.getSuitableSize(videoRl.getLayoutParams().width, videoRl.getLayoutParams().height, mVideoWidth, mVideoHeight);
	        LayoutParams params1 = playSurface.getLayoutParams();
	        params1.height = result.height;
	        params1.width = result.width;
			playSurface.setLayoutParams(params1);
			playSurface.invalidate();
		}
	}
	
	/**
	 * Single exit path for every caller and thread. The synchronized check-and-set lets only the
	 * first call proceed. The rest runs on a worker thread: show the closing dialog (83),
	 * unregister events, then detach, stop and destroy LibVLC. It then reports
	 * updateDataflowNew('<did>', sessionMillis, totalBytes) to the main activity's page and, while
	 * a mobile or Wi-Fi network is connected, adds a data_flow row. Message 84 finally finishes
	 * the activity.
	 */
	private void stop() {
		synchronized (this) {
			if (isStopped) {
				return;
			}
			isStopped = true;
		}
		new Thread(new Runnable() { 
			public void run() {
				hideProgressDialog();
				handler.sendEmptyMessage(83);
				if (mLibVLC != null) {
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
				
				long endTime = (new Date()).getTime();
				StringBuffer script = new StringBuffer("updateDataflowNew('"); 
				script.append(did).append("',").append(endTime - startTime).append(",").append(totalDataflow);
				script.append(")");
				
				MainActivity.mainActivity.sendJavascript(script.toString());
				
				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
					// 有网络
					sql.append("INSERT INTO ")
					.append("data_flow ")
					.append("(id, deviceid, dataflow, nettype, createdtime) values (")
					.append("'" + id + "'")
					.append("," + DatabaseUtils.sqlEscapeString(String.valueOf(did)))
					.append(",'" + totalDataflow + "'")
					.append(",'" + networkInfo.getType() + "'")
					.append(",'" + sdf2.format(date) + "')");
					
					Log.i(TAG, sql.toString());
					
					DbUtil.execMySQL(sql.toString());
					
				} 
				
			
				handler.sendEmptyMessage(84);
			}
		}).start();
	}
	
	/**
	 * 刷新
	 */
	private void refreshPhotoInListView(String filePath,File dir) {
		// Marks new media, shows the snapshot preview in the layout that matches the current
		// orientation, and asks the media scanner to index the file given as `dir`.
		hasNewImageOrRecord = true;
		
    	AlphaAnimation showAnimation = new AlphaAnimation(0,1);
		showAnimation.setDuration(1000);
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		
    	if(!isFullScreen) {
    		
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
		
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(dir);
        intent.setData(uri);
        this.sendBroadcast(intent);
		
	}
	
	/**
	 * 刷新
	 */
	private void refreshByVideoNew(String fileVideo,String filePathImg) {
		// The recording path has no extension at this point, so a scan request is broadcast for
		// both ".mp4" and ".avi". The preview uses the thumbnail snapshot and fades out through
		// message 100 after 3 s.
		hasNewImageOrRecord = true;
		
    	AlphaAnimation showAnimation = new AlphaAnimation(0,1);
		showAnimation.setDuration(1000);
		Bitmap bm = BitmapFactory.decodeFile(filePathImg);
		
    	if(!isFullScreen) {
    		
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
    	new Thread() {
    		@Override
    		public void run() {
    			try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(100);
    		}
    	}.start();
    	
        Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
        Uri uri=Uri.fromFile(new File(fileVideo+".mp4"));
        intent.setData(uri);  
        sendBroadcast(intent);
        
        uri=Uri.fromFile(new File(fileVideo+".avi"));
        intent.setData(uri);  
        sendBroadcast(intent);
		
	}
	
	/**
	 * 刷新
	 */
	private void refreshByVideo(String dir,String filePathImg) {
    	
    	// Variant with a fixed placeholder image in place of a thumbnail; in landscape it shows no
    	// preview but still broadcasts the scan requests and posts the hide message.
    	if(!isFullScreen) {
    		AlphaAnimation showAnimation = new AlphaAnimation(0,1);
    		showAnimation.setDuration(1000);
    		
    		imageLayout.startAnimation(showAnimation);
    		imageLayout.setVisibility(View.VISIBLE);
    		imageProserve.setImageResource(R.drawable.play33);
    		textProserve.setText("已将录像保存至相册中");
    	}
    	
    	Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
        Uri uri=Uri.fromFile(new File(dir+".mp4"));
        intent.setData(uri);  
        sendBroadcast(intent);  
        
        uri=Uri.fromFile(new File(dir+".avi"));
        intent.setData(uri);  
        sendBroadcast(intent);
    	
    	new Thread() {
    		@Override
    		public void run() {
    			try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(100);
    		}
    	}.start();
	}
	
	/**
	 * 处理LibVLC的播放事件
	 */
	class VideoEventHandler extends WeakHandler<PlayActivityNew> {
		public VideoEventHandler(PlayActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayActivityNew activity = getOwner();
			if (activity == null) {
				return;
			}
			switch (msg.getData().getInt("event")) {
			case 259: // 缓冲中
				{
					Bundle b = msg.getData();
					buffering = b.getFloat("data");
					Log.e(TAG, "MediaPlayerBuffering " + buffering);
					// Between 0 and 75 % exclusive, the buffering dialog shows the value, for
					// example 40.0 → "…40.0%". At 0 or from 75 % on it is hidden and isBuffering
					// is cleared.
					if (buffering > 0 && buffering < 75) {
						handler.sendEmptyMessage(130);
						isBuffering = true;
					} else {
						handler.sendEmptyMessage(131);
						isBuffering = false;
					}
				}
				break;
			case 260: // 开始播放
				if (btn_replay.getVisibility() == View.VISIBLE) {
					btn_replay.setVisibility(View.GONE);
				}
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case 261: // 暂停
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case 262: // 停止，切换清晰度后用新地址重新加载
				// Only a stop caused by a quality switch reloads. The progress bar restarts at 0,
				// and the new URLs are tried in the same local, direct, relay order as
				// connectAgain, with the same 1000 ms probe of the local address.
				if (changeQuality) {
					videoProgressBar.setProgress(0);
					changeQuality = false;
					int IPstatus = -1;
					if (localPlayUrl != null && !localPlayUrl.trim().equals("") && !localPlayUrl.contains("0.0.0.0")) {
						String[] localIP_Port = localPlayUrl.substring(7, localPlayUrl.lastIndexOf("/")).split(":");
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
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.d(TAG, "使用localPlayUrl播放视频");
						String pathUri = LibVLC.nativeToURI(localPlayUrl);
						mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
						playUrlType = 2;
					} else {
						String pathUri;
						if (directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
							pathUri = LibVLC.nativeToURI(directPlayUrl);
							mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
							playUrlType = 0;
						} else if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
							pathUri = LibVLC.nativeToURI(relayPlayUrl);
							if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
								mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
							} else {
								mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
							}
							playUrlType = 1;
						}
					}
				}
				Log.i(TAG, "MediaPlayerStopped");
				break;
			case 265: // 播放结束
				// Each end-reached event clears isPlaying, which the video-output branch below
				// checks; the first one also breaks here.
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes = endTimes + 1;
				if (endTimes == 1) {
					break;
				}
				// 非首次结束时继续执行视频输出的处理
			case 274: // 视频输出
				if (isPlaying) {
					hideProgressDialog();
					// A viewing limit turns on the progress bar with max limitTime × 600 ticks of
					// 100 ms, for example 3 minutes → 1800. The tick thread starts only if it is
					// not already alive.
					if (limitTime != 0) {
						videoProgressBar.setVisibility(View.VISIBLE);
						videoProgressBar.setMax(limitTime * 60 * 10);
						videoProgressBar.setProgress(0);
						progressFlag = true;
						if (!videoProgress.isAlive()) {
							videoProgress.start();
						}
					} else {
						videoProgressBar.setVisibility(View.GONE);
					}
					playTimes = playTimes + 1;
					if (playTimes == 1) {
						handler.sendEmptyMessage(87);
					}
					Log.i(TAG, "MediaPlayerVout");
				}
				break;
			case 266: // 播放出错
				Log.i(TAG, "MediaPlayerEncounteredError");
				// The first session (playCount 1) falls back to the next URL through message 119;
				// after a replay (count above 1) the failure toast (7890) is shown.
				if (playCount == 1) {
					handler.sendEmptyMessage(119);
				} else if (playCount > 1) {
					handler.sendEmptyMessage(7890);
				}
				break;
			case 268: // 播放位置变化
				Log.i(TAG, "MediaPlayerPositionChanged");
				handler.sendEmptyMessage(88);
				break;
			case 276: // 录像文件生成
				{
					// LibVLC reports the final recording path in "data"; it replaces filePath. A
					// database row with thumbnail and duration is written only once per successful
					// StartRecording, because insertRecordFlag is cleared after use.
					Bundle b = msg.getData();
					filePath = b.getString("data");
					long recordTime = recordEndTime - recordStartTime;
					if (insertRecordFlag) {
						DbUtil.insertRecord(did, 1, recordWithPhotofilePath, filePath, mVideoTitle, TimeUtil.getTime(recordTime));
						insertRecordFlag = false;
					}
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
	 * Static with a weak owner reference, so a pending resize message does not keep a finished
	 * activity alive; it only forwards 118 to changeSurfaceSize on the UI thread.
	 */
	private static class VideoPlayerHandler extends WeakHandler<PlayActivityNew> {
		public VideoPlayerHandler(PlayActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayActivityNew activity = getOwner();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 118:
				activity.changeSurfaceSize();
				break;
			default:
				break;
			}
		}
	}
}
