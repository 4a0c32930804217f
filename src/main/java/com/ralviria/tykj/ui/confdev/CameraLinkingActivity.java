/*
 * Sends the phone's chosen Wi-Fi SSID, password and security type to a camera as an XML POST, then
 * watches for the camera to come online, and ends with a naming dialog or a failure dialog.
 * CameraLinkTask does the POST off the main thread and records the outcome in currenConfStatus. A
 * Timer thread reads that status every 3 seconds, checks whether the camera's own hotspot has gone
 * and asks WsUtil for the device status, then posts the result to handler. The handler, on the
 * main thread, advances the progress bar through the shared counter i and decides when to stop.
 * Every exit path closes the screen by broadcasting to CloseReceiver.
 */
package com.ralviria.tykj.ui.confdev;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.util.DensityUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.XmlUtils;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CameraLinkingActivity extends BaseActivity implements SoapTaskListener {
	/**
	 * Only one setDevName request is kept; setCameraName cancels any earlier one before starting a
	 * new one, and results come back through onSuccess/onFailed.
	 */
	private SoapTask sTask;
	private CloseReceiver closeReceiver;
	private ImageButton bckBtn;
	private WifiManager wifiManager;
	private MediaPlayer mediaPlayerVolume;
	private RelativeLayout layout_installing;
	private ProgressBar progressBar;
	private TextView text_success_installing;
	private ImageView imageViewCamera;
	private String loginSession;
	private String account;
	private String cameraIdStr;
	HttpClient httpclient;
	private String cameraCodeStr;
	private AlertDialog dialogSuccess;
	private String name;
	private String cameraType;

	/**
	 * Outcome codes returned by CameraLinkTask.doInBackground: "0" means the camera answered with
	 * Result 0, "1" means it answered otherwise or with a non-200 status, and "2" means the
	 * request or its parsing threw.
	 */
	private final String SET_WIFI_SUCCESS = "0";
	private final String SET_WIFI_FALSE = "1";
	private final String SET_WIFI_ERROR = "2";

	private final int getDeviceStatusOnline = 1;// 在线
	/**
	 * The camera's fixed private address (the system property camera.address may point it
	 * elsewhere); CameraLinkTask posts the SET_WIFI_REQ XML here.
	 */
	String httpUrl = "http://" + System.getProperty("camera.address", "192.168.0.1:8888") + "/wifi";

	private int i = 0;// 进度条时间
	private int oldWifiId = -1;
	private int oldWifiStatus = 1;// 1: Wi-Fi was on before binding, 0: it was off
	/**
	 * Written by CameraLinkTask.onPostExecute and read by the timer thread. It starts as
	 * SET_WIFI_ERROR and changes only on success, so a failed POST leaves polling in the
	 * timeout-only branch.
	 */
	private String currenConfStatus = SET_WIFI_ERROR;

	/**
	 * Also used as the progress bar's maximum, so one tick equals one unit. With a 1 s delay and a
	 * 3 s period, tick 180 arrives after about 1 + 179 × 3 = 538 seconds.
	 */
	private final int MAX_TIME = 180;
	private final int MIN_TIME = 180;

	/**
	 * 关闭receiver
	 * 
	 */
	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits com.ralviria.CloseReceiverPart, but only com.ralviria.CloseReceiver
			// finishes this screen.
			if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
				CameraLinkingActivity.this.finish();
			} 
		}
	}

	/*线程*/
	Timer timer = new Timer();

	/*定时线程*/
	TimerTask task = new TimerTask() {
		// Runs on the Timer thread, not the UI thread. The message starts as -1 and keeps that
		// value unless the device status query returns something else, so every tick still reaches
		// the handler and advances the bar.
		public void run() {
			Message message = new Message();
			message.what = -1;
			try {
				if (currenConfStatus.equals(SET_WIFI_SUCCESS)) {
					// The camera's hotspot SSID is assumed to equal cameraIdStr; once it no longer
					// shows in a scan, the camera is taken to have left its setup mode.
					if (!checkAPExist(cameraIdStr)) {
						// Skips the server query on early ticks; it starts only once the handler
						// has counted more than 12 ticks, about 40 seconds in.
						if (i > 12) {
							message.what = WsUtil
									.getDeviceStatus(cameraIdStr);
						}
						Log.d("getDeviceStatus", message.what + "");
					} else{
						if (progressBar.getProgress() > MAX_TIME) {
						}
					}
				} else if (currenConfStatus.equals(SET_WIFI_FALSE)
						|| currenConfStatus.equals(SET_WIFI_ERROR)) {
					if (i > MAX_TIME) {
					}
				}
			} catch (Exception e) {
			}
			handler.sendMessage(message);
		}
	};
	/*更新UI共享线程*/
	Handler handler = new Handler() {
		// Runs on the main thread, because the Handler is created when the activity is
		// constructed. Status 1 (online) or -99 ends the wait with success, and 100 ends it with
		// failure; the bar is filled and the timer cancelled first so no later tick arrives.
		public void handleMessage(Message msg) {
			if (msg.what == getDeviceStatusOnline) {// 摄像机在线
				timer.cancel();
				progressBar.setProgress(progressBar.getMax());
				showSuccessDialog();
			} else if (msg.what == -99){
				timer.cancel();
				progressBar.setProgress(progressBar.getMax());
				showSuccessDialog();
			} else if (msg.what == 100){
				progressBar.setProgress(progressBar.getMax());
				timer.cancel();
				showFailDialog();
			} else {
				if (currenConfStatus.equals(SET_WIFI_SUCCESS)
						&& msg.what == getDeviceStatusOnline) {
					progressBar.setProgress(progressBar.getMax());
					i = MAX_TIME;
				} else {
					// Post-increment: for example, on the 180th ordinary tick the bar is set to
					// 179, i becomes 180, and the check below shows the failure dialog.
					progressBar.setProgress(i++);
				}
				if (i >= MAX_TIME) {
					if (currenConfStatus.equals(SET_WIFI_SUCCESS)
							&& msg.what == getDeviceStatusOnline) {
						timer.cancel();
						showSuccessDialog();
					} else {
						timer.cancel();
						showFailDialog();
					}
				}
			}
			super.handleMessage(msg);
		};
	};


	/**
	 *  清空wifi配置信息
	 */
	private void clearWifiConfiguration(){
		WifiConfiguration conf = new WifiConfiguration(); 
		conf.allowedAuthAlgorithms.clear();
        conf.allowedGroupCiphers.clear();
        conf.allowedKeyManagement.clear();
        conf.allowedPairwiseCiphers.clear();
        conf.allowedProtocols.clear();
	}

	/**
	 * 弹出设置WiFi失败页面
	 */
	private void showFailDialog() {
		clearWifiConfiguration();
		// Not cancelable and not closed by touching outside, so the user must choose either rebind
		// or return.
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setContentView(R.layout.bind_dialog_fail);
		TextView txt_return = (TextView) window.findViewById(R.id.txt_return);
		Button btn_reBind = (Button) window.findViewById(R.id.btn_reBind);
		btn_reBind.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Restarts the add-camera flow with the same account, session, camera ID, code and
				// type that this screen received.
				Intent intent = new Intent();
				intent.putExtra("account", account);
				intent.putExtra("loginSession", loginSession);
				intent.putExtra("CAMERA_ID",cameraIdStr);
				intent.putExtra("CAMERA_CODE",cameraCodeStr);
				intent.putExtra("camera_type", cameraType);
				intent.setClass(getApplicationContext(),
						AddCameraPreActivity.class);
				startActivity(intent);
				finishCurrent();
			}

		});

		txt_return.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finishCurrent();
			}
		});
	}

	/**
	 * 弹出加载完成页面
	 */
	private void showSuccessDialog() {
		clearWifiConfiguration();
		try {
			// Releases the "linking" player started in onCreate before creating the "rename" one.
			// If create or start throws, the field is set to null so onDestroy skips release.
			if (mediaPlayerVolume != null) {
				mediaPlayerVolume.release();
				mediaPlayerVolume = null;
			}
			mediaPlayerVolume = MediaPlayer
					.create(CameraLinkingActivity.this, R.raw.rename);
			mediaPlayerVolume.start();
		} catch (Exception e1) {
			mediaPlayerVolume = null;
		}

		dialogSuccess = new AlertDialog.Builder(this).create();
		dialogSuccess.setCanceledOnTouchOutside(false);
		dialogSuccess.setCancelable(false);
		dialogSuccess.show();
		Window window = dialogSuccess.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.bind_dialog_success);

		final EditText edit_add_name = (EditText) window.findViewById(R.id.edit_add_name);
		Button btn_return = (Button) window.findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Length is measured by String_length, where each CJK ideograph counts 2, so the
				// limit of 24 allows 12 Chinese or 24 Latin characters. An over-long name clears
				// the field and keeps the dialog open.
				name = edit_add_name.getText().toString().trim();
				if (String_length(name) > 24) {
					Toast.makeText(CameraLinkingActivity.this, "摄像机名称不能超过12个中文字符或者24个英文字符", Toast.LENGTH_LONG).show();
					edit_add_name.setText("");
					edit_add_name.setHint("");
				} else {
					// An empty name skips the server call and just closes, leaving the camera's
					// name unchanged.
					if (name == null || "".equals(name)) {
						dialogSuccess.cancel();
						finishCurrent();
					} else {
						setCameraName();
					}
				}
			}
		});
	}

	/**
	 * 设置摄像机名称
	 */
	private void setCameraName() {
		try {
			// Each request field is wrapped as an object with "value" and "type" members, and all
			// of them sit under "setDevNameReq". The channel is fixed to 0.
			JSONObject params = new JSONObject();
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", account);
			accountParam.put("type", "string");
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", loginSession);
			loginSessionParam.put("type", "string");
			JSONObject devIdParam = new JSONObject();
			devIdParam.put("value", cameraIdStr);
			devIdParam.put("type", "string");
			JSONObject channelNoParam = new JSONObject();
			channelNoParam.put("value", "0");
			channelNoParam.put("type", "int");
			JSONObject newNameParam = new JSONObject();
			newNameParam.put("value", name);
			newNameParam.put("type", "string");
			
			JSONObject setDevNameReq = new JSONObject();
			setDevNameReq.put("Account",accountParam);
			setDevNameReq.put("LoginSession",loginSessionParam);
			setDevNameReq.put("DevID", devIdParam);
			setDevNameReq.put("ChannelNo", channelNoParam);
			setDevNameReq.put("NewName", newNameParam);
			params.put("setDevNameReq", setDevNameReq);
			if (sTask != null) {
				sTask.cancel(true);
			}
			CustomProgress.show(this,"正在加载", false, null);
			// Request id 0 is passed back to onSuccess/onFailed. The progress dialog is shown
			// first so both callbacks, or the catch below, can hide it.
			sTask = new SoapTask("setDevName", CameraLinkingActivity.this, 0);
			sTask.execute(new String[]{"setDevName", params.toString()});
		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
		}
	}

	@Override
	public void onFailed(String strResult, String methodName, int id) {
		CustomProgress.hideProgressDialog();
		// The success dialog stays open, so the user can press the button again to retry.
		Toast.makeText(this, "设置失败,请稍后重试！", Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void onSuccess(JSONObject jsonObject, String methodName, int id) {
		CustomProgress.hideProgressDialog();
		// Closes the naming dialog before the broadcast close, so it does not outlive the
		// activity.
		dialogSuccess.cancel();
		finishCurrent();
	}
	
	
	/**
	 * 返回字节数
	 */
	public int String_length(String value) {
		// Counts each character in the range U+4E00–U+9FA5 as 2 and any other character as 1; for
		// example, "客厅cam" gives 2+2+1+1+1 = 7.
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_linking);

		closeReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter("com.ralviria.CloseReceiver");
		filter.addAction("com.ralviria.CloseReceiverPart");
		// Registered before anything else, so that finishCurrent's broadcast is handled by this
		// screen.
		registerReceiver(closeReceiver, filter);

		// initData must run before initView, which reads cameraType. wifiManager must be set
		// before the task and timer start, because both use it.
		initData();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		initView();
		CameraLinkTask cameraLinkTask = new CameraLinkTask();
		// The arguments are given in the order SSID, Password, Security, and doInBackground reads
		// them as params[0], [1], [2].
		cameraLinkTask.execute(getIntent().getStringExtra("SSID"), getIntent()
				.getStringExtra("Password"), getIntent().getStringExtra(
						"Security"));
		// Polling starts at once, in parallel with the POST, and the first tick comes after 1
		// second. Until the POST succeeds, ticks only advance the bar.
		timer.schedule(task, 1000, 3000);

		try {
			mediaPlayerVolume = MediaPlayer.create(
					CameraLinkingActivity.this, R.raw.linking);
			mediaPlayerVolume.start();

		} catch (Exception e1) {
			mediaPlayerVolume = null;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		loginSession = intent.getStringExtra("loginSession");
		cameraIdStr = intent.getStringExtra("CAMERA_ID");
		cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
		// These defaults mean an unknown previous network id and Wi-Fi having been on.
		oldWifiId = intent.getIntExtra("oldWifiId", -1);
		oldWifiStatus = intent.getIntExtra("oldWifiStatus", 1);
		cameraType=intent.getStringExtra("camera_type");
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 添加返回监听事件
		bckBtn = (ImageButton) findViewById(R.id.btn_back_installing);
		bckBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ConfirmUtil.shortAlert2(CameraLinkingActivity.this,
						false,
	                    "提示",
	                    "确定退出摄像机wifi网络配置？",//内容
	                    new AlertCallback() {
	                        // Does nothing, so the "keep waiting" choice leaves the timer and
	                        // progress running.
	                        public void confirmCallback() {
	                        }

	                        public void cancelCallback() {
	                        	// Stops polling before closing, so no tick can open a dialog on a
	                        	// finishing screen.
	                        	if(timer!=null){
	                        		timer.cancel();
	                        	}
	                        	finishCurrent();
	                        }
	                    }, "继续等待", "退出");
			}
		});
		// 获取摄像机图标
		imageViewCamera = (ImageView) findViewById(R.id.id_image_installing);
		// Each known camera model gets its own picture and size in dp; any other type falls back
		// to the same picture and size as TC1.
		if(cameraType.equals("TC1")){
			
			ViewGroup.LayoutParams params = this.imageViewCamera.getLayoutParams();  
            params.width = DensityUtils.dp2px(getApplicationContext(), 216);
            params.height = DensityUtils.dp2px(getApplicationContext(), 285);
            this.imageViewCamera.setLayoutParams(params);
            imageViewCamera.setBackgroundResource(R.drawable.icon_anim_h1_2);
			
		}else if (cameraType.equals("DH-IPC-AW12")) {
			
			ViewGroup.LayoutParams params = this.imageViewCamera.getLayoutParams();  
            params.width = DensityUtils.dp2px(getApplicationContext(), 283);
            params.height = DensityUtils.dp2px(getApplicationContext(), 297);
            this.imageViewCamera.setLayoutParams(params);
            imageViewCamera.setBackgroundResource(R.drawable.icon_anim_p2_2);
            
		}else if (cameraType.equals("DS-2CV2U01FD-IW")) {
			
			ViewGroup.LayoutParams params = this.imageViewCamera.getLayoutParams();  
            params.width = DensityUtils.dp2px(getApplicationContext(), 180);
            params.height = DensityUtils.dp2px(getApplicationContext(), 311);
            this.imageViewCamera.setLayoutParams(params);
            imageViewCamera.setBackgroundResource(R.drawable.icon_anim_u1_2);
            
		}else if (cameraType.equals("DS-2CV2Q01FD-IW")) {
			
			ViewGroup.LayoutParams params = this.imageViewCamera.getLayoutParams();  
            params.width = DensityUtils.dp2px(getApplicationContext(), 193);
            params.height = DensityUtils.dp2px(getApplicationContext(), 276);
            this.imageViewCamera.setLayoutParams(params);
            imageViewCamera.setBackgroundResource(R.drawable.icon_anim_q1_2);
            
		}else if (cameraType.equals("TL-IPC10A")) {
			
			ViewGroup.LayoutParams params = this.imageViewCamera.getLayoutParams();  
            params.width = DensityUtils.dp2px(getApplicationContext(), 172);
            params.height = DensityUtils.dp2px(getApplicationContext(), 262);
            this.imageViewCamera.setLayoutParams(params);
            imageViewCamera.setBackgroundResource(R.drawable.icon_anim_t1_2);
            
		}else{

			ViewGroup.LayoutParams params = this.imageViewCamera.getLayoutParams();  
            params.width = DensityUtils.dp2px(getApplicationContext(), 216);
            params.height = DensityUtils.dp2px(getApplicationContext(), 285);
            this.imageViewCamera.setLayoutParams(params);
            imageViewCamera.setBackgroundResource(R.drawable.icon_anim_h1_2);
            
		}
		
		text_success_installing = (TextView) findViewById(R.id.text_success_installing);
		// 进度条
		layout_installing = (RelativeLayout) findViewById(R.id.layout_installing);
		progressBar = (ProgressBar) findViewById(R.id.progress_installing);
		progressBar.setMax(MAX_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here also covers exits that did not cancel it themselves, such as
		// the close broadcast.
		if(timer!=null){
			timer.cancel();
		}
		unregisterReceiver(closeReceiver);
		if (mediaPlayerVolume != null) {
			mediaPlayerVolume.release();
			mediaPlayerVolume = null;
		}
	}

	private class CameraLinkTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_installing.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays SET_WIFI_FALSE when the camera replies with a status other than 200. Any
			// exception, including a missing "Result" element (null.toString()), turns it into
			// SET_WIFI_ERROR.
			String result = SET_WIFI_FALSE;
			// User text is escaped so that characters such as & or < in an SSID or password cannot
			// break the XML. The static-IP and DNS fields are sent empty with their Configure
			// flags set to 0.
			String setwifi = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
					+ "<SET_WIFI_REQ>" + "<SSID>" + escapeXmlText(params[0]) + "</SSID>"
					+ "<Security>" + escapeXmlText(params[2]) + "</Security>"
					+ "<Password>" + escapeXmlText(params[1]) + "</Password>"
					+ "<ConfigureIPv4>0</ConfigureIPv4>" + "<IP></IP>"
					+ "<Mask></Mask>" + "<Gateway></Gateway>"
					+ "<ConfigureDNS>0</ConfigureDNS>" + "<DNS></DNS>"
					+ "<BackupDNS></BackupDNS>" + "</SET_WIFI_REQ>";
			try {
				HttpPost httpRequest = new HttpPost(httpUrl);
				StringEntity myEntity = new StringEntity(setwifi, HTTP.UTF_8);// 中文转码
				httpRequest.addHeader("Content-Type", "text/xml");
				httpRequest.setEntity(myEntity);
				httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Only an HTTP 200 reply is parsed; the "Result" element is compared to "0"
				// ignoring case.
				if (httpResponse.getStatusLine().getStatusCode() == 200) { // 移动设备返回结果
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Map<String, Object> resultMap = null;
					resultMap = XmlUtils.Dom2Map(strResult);
					String resultStr = resultMap.get("Result").toString();
					if (resultStr.equalsIgnoreCase("0")) {
						result = SET_WIFI_SUCCESS;
					} else {
						result = SET_WIFI_FALSE;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = SET_WIFI_ERROR;
			}
			Log.d("result", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only success is recorded; after a failure currenConfStatus keeps its earlier value,
			// so the timer just counts down to the failure dialog.
			if (result.equals(SET_WIFI_SUCCESS)) {
				currenConfStatus = result;
				text_success_installing.setText("正在接入网络...");
				try {
					// Puts the phone's Wi-Fi back as it was: it is turned off if it was off
					// before, or else reconnected to the saved network id. enableNetwork with true
					// disables the others. Failures are only logged.
					if (oldWifiStatus == 0) {
						wifiManager.setWifiEnabled(false);
					} else {
						wifiManager.enableNetwork(oldWifiId, true);
						wifiManager.saveConfiguration();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if(result.equals(SET_WIFI_ERROR)){
			}
		}
	}

	@Override
	public void onBackPressed() {
		ConfirmUtil.shortAlert2(CameraLinkingActivity.this,
				false,
				"提示",
				"确定退出摄像机wifi网络配置？",//内容
				new AlertCallback() {
					public void confirmCallback() {
					}

					public void cancelCallback() {
						if(timer!=null){
                    		timer.cancel();
                    	}
						finishCurrent();
					}
				}, "继续等待", "退出");
	}

	/**
	 * 转义XML文本内容中的特殊字符
	 */
	private static String escapeXmlText(String value) {
		// Null passes through as null, which the caller's concatenation then writes as the text
		// "null".
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		// Works one character at a time, so an existing "&amp;" becomes "&amp;amp;" and is never
		// left half-escaped. For example, "a<b&c" gives "a&lt;b&amp;c". Quotes are left as they
		// are, which is valid in element text.
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 关闭当前Activity
	 */
	private void finishCurrent(){
		// Closes through a broadcast rather than finish(). Every receiver registered for
		// com.ralviria.CloseReceiver gets it, and this screen's own CloseReceiver then calls finish().
		Intent intentClose = new Intent();
		intentClose.setAction("com.ralviria.CloseReceiver");
		sendBroadcast(intentClose);
	}


	/**
	 * 判断热点是否已经存在
	 */
	private boolean checkAPExist(String SSID){
		boolean result=false;
		try {
			// startScan only asks for a scan, and getScanResults can still return the previous
			// scan's list, so a hotspot that just disappeared may still be reported for one more
			// tick.
			wifiManager.startScan();
			ArrayList<ScanResult> list =(ArrayList<ScanResult>) wifiManager
					.getScanResults();
			if(list!=null&&list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					ScanResult scanResult = list.get(i);
					String SSID_str = scanResult.SSID;
					// Exact, case-sensitive match against the camera ID. An empty list, a null
					// list or an exception all give false, which the timer treats as the hotspot
					// being gone.
					if (SSID_str.equals(SSID)) {
						result=true;
						break;
					}else{
						result=false;
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
