/*
 * Moves the phone onto a camera's open Wi-Fi hotspot, then hands off to CameraWIFIConfActivity.
 * onCreate reads the account, session and camera extras, records whether Wi-Fi was on and which
 * network was in use, and starts APConnectTask. The task joins the network named by the camera ID
 * off the main thread and rechecks it; onPostExecute then retries or shows the outcome and arms
 * the button. Once connected, the button passes the same extras plus the saved Wi-Fi state to the
 * next screen, and onDestroy restores that state.
 */
package com.ralviria.tykj.ui.confdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SoftApLinkActivity extends BaseActivity implements SoapTaskListener {
	private ImageButton bckBtn;
	private ProgressBar mProgressBar;
	private Button confDevBtn;
	private WifiManager wifiManager;
	private SoapTask soapTask;
	private String account;
	private String loginSession;
	private String cameraIdStr;
	private String cameraCodeStr;
	private String cameraType;
	/**
	 * Status codes that APConnectTask.doInBackground returns and onPostExecute compares by value.
	 */
	private final String AP_CONNECTE_SUCCESS = "0";
	private final String AP_NOTEXIST = "1";
	private final String AP_CONNECTED_ERROR = "2";
	/**
	 * Button background alpha, out of 255, while an attempt runs; the success and failure branches
	 * set it back to 255.
	 */
	private final static int alphaValue = 80;
	private int oldWifiId = -1;// 用户绑定设备前已使用的WIFI的Id
	private int oldWifiStatus = 1;// 用户绑定设备前已使用的WIFI的状态,默认1开启
	/**
	 * Static, so it outlives one instance; the click handler sets it before opening the next
	 * screen so onResume can relabel the button, and each onCreate clears it.
	 */
	private static boolean isLinkedCameraWifi = false;
	private final int MAX_RETRY_COUNT = 5;
	/**
	 * With MAX_RETRY_COUNT at 5, a round allows five attempts before the failure message (traced
	 * in onPostExecute).
	 */
	private int retryCount = 1;
	private CloseReceiver closeReceiver;
	private TextView textConnect;
	private boolean isFirstCheckAPExist = true;
	/**
	 * Set in onDestroy so a task finishing later does not touch the views of a finished activity.
	 */
	private boolean destroyed = false;
	private Handler handler;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soft_ap_link);
		// Registered before the task starts and unregistered in onDestroy; either action finishes
		// this screen.
		closeReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter("com.ralviria.CloseReceiver");
		filter.addAction("com.ralviria.CloseReceiverPart");
		registerReceiver(closeReceiver, filter);
		isLinkedCameraWifi = false;
		getParams_2();
		initView();
		initHandler();
		initWifiManager();
		// doInBackground reads only params[0], the camera ID, which is used as the hotspot SSID.
		APConnectTask mAPConnectTask = new APConnectTask();
		mAPConnectTask.execute(cameraIdStr, cameraCodeStr);

	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 16689:
					new Thread() {
						public void run() {
							super.run();
						}
					}.start();

					break;

				default:
					break;
				}
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Returning here with the back key after moving on shows the connected label again,
		// because the button click set the flag.
		if (isLinkedCameraWifi) {
			confDevBtn.setText("我已经连接上摄像机的WiFi");
		}
	}

	private void initView() {
		bckBtn = (ImageButton) findViewById(R.id.btn_back);
		bckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.progress_connect);
		textConnect = (TextView) findViewById(R.id.text_connect);
		confDevBtn = (Button) findViewById(R.id.conf_dev_connect);
	}

	/**
	 * oldWifiStatus 0 means Wi-Fi was off and is switched on here, so onDestroy switches it off
	 * again; otherwise the current network ID is kept so onDestroy can rejoin it.
	 */
	private void initWifiManager() {
		try {
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			Toast.makeText(this, "wifi权限已被禁用，请在权限管理重新授权",
					Toast.LENGTH_LONG).show();
		}
		// 初始化wifi
		if (!wifiManager.isWifiEnabled()) {
			this.oldWifiStatus = 0;
			wifiManager.setWifiEnabled(true);
			this.oldWifiId = wifiManager.getConnectionInfo().getNetworkId();
		} else {
			WifiInfo info = wifiManager.getConnectionInfo();
			this.oldWifiId = info.getNetworkId();

		}
	}

	private void getParams_2() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		loginSession = intent.getStringExtra("loginSession");

		cameraIdStr = intent.getStringExtra("CAMERA_ID");
		cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
		cameraType = intent.getStringExtra("camera_type");
	}

	@Override
	public void onBackPressed() {
		// confirmCallback does nothing, so the user stays here. cancelCallback broadcasts the
		// close action, which this activity's own CloseReceiver handles by finishing, as does any
		// other receiver registered for it.
		ConfirmUtil.shortAlert2(this, false, "提示", "确定退出摄像机wifi网络配置？", new AlertCallback() {
			@Override
			public void confirmCallback() {
			}

			@Override
			public void cancelCallback() {
				Intent intentClose = new Intent();
				intentClose.setAction("com.ralviria.CloseReceiver");
				sendBroadcast(intentClose);
			}
		}, "继续配置", "退出");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (oldWifiStatus == 0) {
			wifiManager.setWifiEnabled(false);
		} else {
			// enableNetwork with disableOthers true moves the phone from the camera hotspot back
			// to the earlier network, and saveConfiguration persists the change.
			wifiManager.enableNetwork(oldWifiId, true);
			wifiManager.saveConfiguration();
		}
		unregisterReceiver(closeReceiver);// 取消注册
	}

	/**
	 * 设置设备状态
	 */
	private void setDevOffLine() {
		try {
			JSONObject params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", account);
			Account.put("type", "string");
			JSONObject loginSessionObj = new JSONObject();
			loginSessionObj.put("value", loginSession);
			loginSessionObj.put("type", "string");
			JSONObject DevIDObj = new JSONObject();
			DevIDObj.put("value", cameraIdStr);
			DevIDObj.put("type", "string");
			JSONObject setDevOffLineReq = new JSONObject();
			setDevOffLineReq.put("Account", Account);
			setDevOffLineReq.put("LoginSession", loginSessionObj);
			setDevOffLineReq.put("DevID", DevIDObj);
			params.put("setDevOffLineReq", setDevOffLineReq);
			String namespace = "http://ns.example/ns1MobileServices/";
			String method = "setDevOffLine";
			Map<String, Object> map = WsUtil.callWs("http://ws.example:9000/cxf/MobileService", namespace,
					method, 110, params, "");
			if (map != null) {
				Map body = (Map) map.get("Body");
				Map setDevOffLineResObj = (Map) body.get("setDevOffLineRes");
				Integer Result = Integer.valueOf(setDevOffLineResObj.get("Result")
						.toString());
				Toast.makeText(this, Result.intValue(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Consumes the settings item without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The two checks are independent and both finish the activity, so either broadcast
			// closes this screen.
			if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
				finish();
			}
			if (intent.getAction().equals("com.ralviria.CloseReceiverPart")) {
				finish();
			}
		}
	}

	/**
	 * 连接到摄像机的热点的任务
	 * 
	 */
	private class APConnectTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Empty text, no listener and a dimmed background while the task runs, so a click
			// cannot start a second task.
			confDevBtn.setText("");
			confDevBtn.setOnClickListener(null);
			confDevBtn.getBackground().setAlpha(alphaValue);
			textConnect.setText("正在自动连接至摄像机WiFi...");
			// 显示进度条
			mProgressBar.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			android.util.Log.d("test", "doInBackground");
			String status = AP_CONNECTED_ERROR;
			if (isFirstCheckAPExist) {
				isFirstCheckAPExist = false;
			}

			// If the phone is already on the camera network, no configuration is added.
			if (checkAPConnected(params[0])) {
				status = AP_CONNECTE_SUCCESS;
			} else {
				// Every allowed set is cleared and then only KeyMgmt.NONE is set, which describes
				// an open network with no password.
				WifiConfiguration conf = new WifiConfiguration();
				conf.allowedAuthAlgorithms.clear();
				conf.allowedGroupCiphers.clear();
				conf.allowedKeyManagement.clear();
				conf.allowedPairwiseCiphers.clear();
				conf.allowedProtocols.clear();

				// The SSID is wrapped in double quotes on every version (CAM01 becomes "CAM01");
				// unquoted, Android reads it as hex.
				conf.SSID = "\"" + params[0] + "\"";
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				int networkId = wifiManager.addNetwork(conf);
				// disableOthers true makes the camera network the only enabled one;
				// saveConfiguration and reconnect follow so the phone actually switches.
				boolean enable = wifiManager.enableNetwork(networkId, true);
				wifiManager.saveConfiguration();
				wifiManager.reconnect();
				try {
					// Fixed 30-second wait on the background thread before rechecking. Success
					// needs both a true return from enableNetwork and a matching current SSID.
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (enable && checkAPConnected(params[0])) {
					status = AP_CONNECTE_SUCCESS;
				}
			}
			android.util.Log.d("test", status);
			return status;
		}

		/*
		 * 检查摄像机热点是否存在
		 */
		private boolean checkAPExist(String SSID) {
			try {
				android.util.Log.d("test", "1");
				wifiManager.startScan();
				android.util.Log.d("test", "2");
				List<ScanResult> list = wifiManager.getScanResults();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						ScanResult mScanResult = list.get(i);
						android.util.Log.d("test", "==SSID"
								+ mScanResult.SSID);
						if (mScanResult.SSID.equals(SSID)) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		private boolean sdkVersion() {
			return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
		}

		/*
		 * 检查手机是否连接上摄像机的热点
		 */
		private boolean checkAPConnected(String SSID) {
			// getSSID returns the name in quotes, e.g. "\"CAM01\"", so contains still matches the
			// bare ID CAM01. Any SSID that contains the ID also matches, e.g. CAM012. An
			// exception, such as a null WifiInfo, yields false.
			try {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String nowSSID = wifiInfo.getSSID();
				if (nowSSID != null && nowSSID.contains(SSID)) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(String status) {
			// Skips all UI work once onDestroy has run.
			if (destroyed) {
				return;
			}
			if (status.equals(AP_CONNECTE_SUCCESS)) {
				confDevBtn.getBackground().setAlpha(255);
				confDevBtn.setText("我已经连接上摄像机的WiFi");
				textConnect.setText("您的摄像机已连至摄像机wifi，可进行下一步");
				// 隐藏进度条
				mProgressBar.setVisibility(View.GONE);
				// Forwards the extras plus oldWifiId and oldWifiStatus so the next screen knows
				// the Wi-Fi state from before this flow.
				confDevBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("account", account);
						intent.putExtra("loginSession", loginSession);
						intent.putExtra("CAMERA_ID", cameraIdStr);
						intent.putExtra("CAMERA_CODE", cameraCodeStr);
						intent.putExtra("oldWifiId", oldWifiId);
						intent.putExtra("oldWifiStatus", oldWifiStatus);
						intent.putExtra("camera_type", cameraType);
						isLinkedCameraWifi = true;
						intent.setClass(getApplicationContext(),
								CameraWIFIConfActivity.class);
						startActivity(intent);
					}
				});
			} else if (retryCount < MAX_RETRY_COUNT) {
				// 重试
				try {
					// This one-second pause runs on the main thread, since onPostExecute runs
					// there.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				retryCount++;
				APConnectTask mAPConnectTask = new APConnectTask();
				mAPConnectTask.execute(cameraIdStr, cameraCodeStr);
			} else if (status.equals(AP_NOTEXIST)) {
				textConnect
						.setText("摄像机热点不存在，请确认指示灯闪烁或摄像机语音提示响");
				// 隐藏进度条
				mProgressBar.setVisibility(View.GONE);
				confDevBtn.setText("重新搜索");
				confDevBtn.getBackground().setAlpha(255);

				confDevBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A manual retry resets the counter, so the new round again allows five
						// attempts.
						retryCount = 1;
						APConnectTask mAPConnectTask = new APConnectTask();
						mAPConnectTask.execute(cameraIdStr, cameraCodeStr);
					}
				});
			} else if (status.equals(AP_CONNECTED_ERROR)) {
				// Shown once the retries are used up without a match on the camera SSID.
				textConnect.setText("连接设备失败，请确认手机WLAN功能开启，重启设备后重新搜索");
				// 隐藏进度条
				mProgressBar.setVisibility(View.GONE);
				confDevBtn.setText("重新搜索");
				confDevBtn.getBackground().setAlpha(255);
				confDevBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same reset as the other retry button: a fresh five-attempt round.
						retryCount = 1;
						APConnectTask mAPConnectTask = new APConnectTask();
						mAPConnectTask.execute(cameraIdStr, cameraCodeStr);
					}
				});
			}
			super.onPostExecute(status);
		}
	}
}
