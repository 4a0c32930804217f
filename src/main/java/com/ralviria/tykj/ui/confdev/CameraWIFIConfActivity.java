/*
 * Lists the Wi-Fi networks a camera reports and lets the user pick one for the linking screen.
 * onCreate reads the camera and account extras, builds the views and starts a QueryCameraWifiTask.
 * Pulling the refreshable view posts message 1 to the handler, which starts another task. Each
 * task clears the shared wifiList before its request, posts XML in the background, and on success
 * puts its parsed rows into wifiList and installs a fresh WifiAdapter. Tapping a row either asks
 * for a password or goes straight to gotoConfig, which forwards every received extra plus the
 * chosen network. A close broadcast finishes the screen.
 */
package com.ralviria.tykj.ui.confdev;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.util.XmlUtils;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CameraWIFIConfActivity extends BaseActivity {
	private ImageButton bckBtn;
	private ListView wifiListView;
	private String cameraIdStr;
	private String cameraCodeStr;
	private String account;// 用户账号
	private String loginSession;
	private CloseReceiver closeReceiver;
	private ProgressBar loadingBar;
	private HttpClient httpclient;
	private RelativeLayout relativeNoWifi;
	private TextView textHelp;
	/**
	 * The list comes from one XML POST to the camera's fixed address on its own network (the
	 * system property camera.address may point it elsewhere), so the phone must already be on
	 * the camera's own network for any query to succeed.
	 */
	private final String httpUrl = "http://" + System.getProperty("camera.address", "192.168.0.1:8888") + "/wifi";
	/**
	 * Result codes returned by doInBackground; onPostExecute treats a result ending in "0" as
	 * success and anything else as failure.
	 */
	private final String GET_WIFILIST_SUCCESS = "0";
	private final String GET_WIFILIST_ERROR = "1";
	/**
	 * The defaults here match the getIntExtra defaults in initData; both values are passed
	 * unchanged to CameraLinkingActivity.
	 */
	private int oldWifiId = -1;
	private int oldWifiStatus = 1;
	// adapter
	private List wifiList = new ArrayList();
	private WifiManager wifiManager;
	private MediaPlayer mediaPlayerVolume;
	private String cameraType;// 摄像机类型
	private RefreshableView refreshLayout;
	/**
	 * Becomes true on the first pull-to-refresh and never goes back, so later tasks skip showing
	 * the loading bar.
	 */
	private boolean flag = false;
	private boolean isconnect = false;

	/**
	 * A Handler built without a looper binds to the thread that creates the activity, so the task
	 * started for message 1 is executed on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				relativeNoWifi.setVisibility(View.GONE);
				// Marks that a pull refresh has happened, which hides the loading bar in every
				// later onPreExecute.
				flag = true;
				QueryCameraWifiTask task = new QueryCameraWifiTask();
				task.execute();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_wificonf);
		closeReceiver = new CloseReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.ralviria.CloseReceiver");
		intentFilter.addAction("com.ralviria.CloseReceiverPart");
		// Registered before anything else can send the close actions; onDestroy unregisters it.
		registerReceiver(closeReceiver, intentFilter);
		// Extras are read before any row can be tapped, so gotoConfig always forwards the values
		// this screen was started with.
		initData();
		initView();
		QueryCameraWifiTask task = new QueryCameraWifiTask();
		task.execute();
		// MediaPlayer.create can return null, and start then throws; the catch leaves the field
		// null so onDestroy skips release.
		try {
			mediaPlayerVolume = MediaPlayer.create(CameraWIFIConfActivity.this,
					R.raw.check_wifi);
			mediaPlayerVolume.start();
		} catch (Exception e) {
			mediaPlayerVolume = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on return from the linking screen, so a returning user
		// sees an empty list until a refresh. The task started in onCreate finishes later and
		// replaces wifiList, so the first result still appears.
		if (wifiList != null) {
			wifiList.clear();
		}
		WifiAdapter adapter = new WifiAdapter();
		wifiListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		if (mediaPlayerVolume != null) {
			mediaPlayerVolume.release();
			mediaPlayerVolume = null;
		}

	}

	@Override
	public void onBackPressed() {
		// The confirm button's callback is empty and keeps the user here; the cancel button
		// broadcasts the close action, which finishes this activity and any other receiver
		// registered for it.
		ConfirmUtil.shortAlert2(CameraWIFIConfActivity.this, false, "提示",
				"确定退出摄像机wifi网络配置？", new AlertCallback() {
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

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		loginSession = intent.getStringExtra("loginSession");
		cameraIdStr = intent.getStringExtra("CAMERA_ID");
		cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
		oldWifiId = intent.getIntExtra("oldWifiId", -1);
		oldWifiStatus = intent.getIntExtra("oldWifiStatus", 1);
		cameraType = intent.getStringExtra("camera_type");

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		bckBtn = (ImageButton) findViewById(R.id.btn_bck_network);
		bckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		loadingBar = (ProgressBar) findViewById(R.id.progress_network);
		loadingBar.setVisibility(View.GONE);
		relativeNoWifi = (RelativeLayout) findViewById(R.id.relative_nowifi);
		relativeNoWifi.setVisibility(View.GONE);
		textHelp = (TextView) findViewById(R.id.text_help);
		textHelp.setVisibility(View.VISIBLE);
		wifiListView = (ListView) findViewById(R.id.listview_wifi);
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				final ViewHolder viewHolder = (ViewHolder) view.getTag();
				final TextView textName = (TextView) view
						.findViewById(R.id.wifi_name);

				// "无" is the label convertWifiSecurity gives for code 0, so only open networks
				// skip the password dialog.
				if (!viewHolder.security.getText().toString().equals("无")) {

					final AlertDialog dialog = new AlertDialog.Builder(
							CameraWIFIConfActivity.this).create();
					dialog.show();
					Window window = dialog.getWindow();
					// Clearing this flag lets the soft keyboard appear for the EditText in a
					// dialog whose content is set directly on its window.
					window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					window.setContentView(R.layout.wifi_confirm_dialog_new);
					TextView text = (TextView) window.findViewById(R.id.text);
					text.setText(textName.getText().toString());
					Button positiveBtn_new = (Button) window
							.findViewById(R.id.positiveBtn_new);
					Button negativeBtn_new = (Button) window
							.findViewById(R.id.negativeBtn_new);
					final EditText pwdEt = (EditText) window
							.findViewById(R.id.pwd_inp_new);
					pwdEt.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								pwdEt.setHint("");
							} else {
								pwdEt.setHint("请输入WIFI密码");
							}
						}
					});
					positiveBtn_new.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							final String pwd = pwdEt.getText().toString()
									.trim();

							// Whitespace-only input counts as empty: a toast is shown and the
							// dialog stays open.
							if (pwdEt.getText().toString().trim().equals("")) {
								Toast.makeText(getApplicationContext(),
										"请输入WIFI密码", Toast.LENGTH_SHORT).show();

							} else {
								dialog.dismiss();

								// Passes the numeric security code from the hidden securityId
								// view, not the display label.
								gotoConfig(viewHolder.name.getText()
										.toString(), pwd,
										viewHolder.securityId.getText()
												.toString());
							}
						}
					});
					negativeBtn_new.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				} else {
					// Open networks go straight to configuration with an empty password.
					gotoConfig(viewHolder.name.getText().toString(), "",
							viewHolder.securityId.getText().toString());
				}

			}
		});

		refreshLayout = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshLayout.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}, 0);

	}

	/**
	 * 跳转配置界面
	 * 
	 * @param SSID
	 * @param Password
	 * @param Security
	 */
	private void gotoConfig(String SSID, String Password, String Security) {

		// 跳转到无线连接界面
		Intent intent = new Intent();
		intent.putExtra("SSID", SSID);
		intent.putExtra("Password", Password);
		intent.putExtra("Security", Security);
		intent.putExtra("CAMERA_ID", cameraIdStr);
		intent.putExtra("CAMERA_CODE", cameraCodeStr);
		intent.putExtra("oldWifiId", oldWifiId);
		intent.putExtra("oldWifiStatus", oldWifiStatus);
		intent.putExtra("account", account);
		intent.putExtra("loginSession", loginSession);
		intent.putExtra("camera_type", cameraType);
		intent.setClass(getApplicationContext(), CameraLinkingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 转换wifi安全类型
	 * 
	 * @param status
	 * @return
	 */
	private String convertWifiSecurity(int status) {
		String sercurity = "";
		// Maps the camera's numeric security code to a label, e.g. 3 gives "WPA-PSK /WPA2-PSK"; 5
		// and any unlisted code give the same label.
		switch (status) {
		case 0:
			sercurity = "无";
			break;
		case 1:
			sercurity = "WEP";
			break;
		case 2:
			sercurity = "WPA-PSK";
			break;
		case 3:
			sercurity = "WPA-PSK /WPA2-PSK";
			break;
		case 4:
			sercurity = "WPA2-PSK";
			break;
		case 5:
			sercurity = "其它";
			break;
		default:
			sercurity = "其它";
		}
		return sercurity;
	}

	/**
	 * wifi列表项视图缓存
	 */
	private class ViewHolder {
		TextView name, security;
		TextView securityId;
		TextView signal;
		ImageView signalImg;
	}

	/**
	 * 初始化wifi适配器
	 */
	private class WifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiList != null ? wifiList.size() : 0;
		}

		@Override
		public Map<String, Object> getItem(int index) {
			return (Map<String, Object>) wifiList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CameraWIFIConfActivity.this)
						.inflate(R.layout.wifi_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.wifi_name);
				viewHolder.security = (TextView) convertView
						.findViewById(R.id.security);
				viewHolder.securityId = (TextView) convertView
						.findViewById(R.id.security_id);
				viewHolder.signal = (TextView) convertView.findViewById(R.id.signal);
				viewHolder.signalImg = (ImageView) convertView
						.findViewById(R.id.signal_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> wifiInfo = (Map<String, Object>) wifiList
					.get(position);
			// Each row map needs SSID, Security and Signal entries, and Security must parse as an
			// int, or getView throws.
			viewHolder.name.setText(wifiInfo.get("SSID").toString());
			viewHolder.security.setText(convertWifiSecurity(Integer
					.valueOf(wifiInfo.get("Security").toString())));
			// Keeps the raw code in the row so the click handler can read it back from the
			// ViewHolder.
			viewHolder.securityId.setText(wifiInfo.get("Security").toString());
			viewHolder.signal.setText(wifiInfo.get("Signal").toString());

			return convertView;
		}

	}

	/**
	 * 查询wifi网络列表task
	 * 
	 */
	private class QueryCameraWifiTask extends
			AsyncTask<String, Integer, String> {

		/**
		 * Filled by doInBackground and read by onPostExecute; each task has its own, so a late
		 * task cannot leak rows into another's result.
		 */
		private List parsedList;

		@Override
		protected void onPreExecute() {
			// Empties the current list and refreshes the adapter so old rows vanish while the new
			// request runs.
			if (wifiList != null) {
				wifiList.clear();
			}
			if (wifiListView.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) wifiListView.getAdapter()).notifyDataSetChanged();
			}
			relativeNoWifi.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			if (!flag){
				loadingBar.setVisibility(View.VISIBLE);
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = GET_WIFILIST_ERROR;
			HttpClient client = null;
			try {
				Thread.sleep(1000);

				String reqStr = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
						+ "<GET_WIFI_REQ>" + "</GET_WIFI_REQ>";
				HttpPost httpRequest = new HttpPost(httpUrl);

				StringEntity myEntity;
				myEntity = new StringEntity(reqStr, "UTF-8");
				httpRequest.addHeader("Content-Type", "text/xml");
				httpRequest.setEntity(myEntity);
				httpclient = client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(httpRequest);
				// Any status other than 200 is reported as failure without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.d("strResult", strResult);
					Map<String, Object> msgMap = XmlUtils.Dom2Map(strResult);
					// A reply without a Result entry throws here; the catch-all leaves result as
					// the error code.
					msgMap.get("Result").toString();
					// Keeps the parsed list for onPostExecute, which puts it in the field
					// before building the adapter, so the adapter reads these rows.
					// One network comes back as a single map, several as a list.
					Object ssids = msgMap.get("WifiSSID");
					parsedList = ssids instanceof Map ? new ArrayList<Object>(Arrays.asList(ssids))
							: (ArrayList<Map<String, Object>>) ssids;
					Log.d("wifiList", parsedList.size() + "");
					// An empty list stays a failure, which shows the no-Wi-Fi panel instead of an
					// empty list.
					if (parsedList != null && parsedList.size() > 0) {
						result = GET_WIFILIST_SUCCESS;
					}
				} else {
					result = GET_WIFILIST_ERROR;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shuts down the client's connections whether the request succeeded, failed or
				// threw.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}

			Log.d("wifiList", result);

			return result;
		}

		protected void onPostExecute(String result) {

			loadingBar.setVisibility(View.INVISIBLE);
			if (result.endsWith(GET_WIFILIST_SUCCESS)) {
				// Replaces the shared reference rather than copying, so the new adapter and later
				// clears act on this task's list.
				wifiList = parsedList;
				WifiAdapter adapter = new WifiAdapter();
				wifiListView.setAdapter(adapter);
				relativeNoWifi.setVisibility(View.GONE);
				textHelp.setVisibility(View.VISIBLE);
				refreshLayout.finishRefreshing();
			} else {
				// Refreshing is ended on both paths so the pull view does not stay in its
				// refreshing state.
				refreshLayout.finishRefreshing();
				relativeNoWifi.setVisibility(View.VISIBLE);
				textHelp.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

	}

	// 广播接收器
	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the full and the partial close actions finish this screen.
			if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
				finish();
			}
			if (intent.getAction().equals("com.ralviria.CloseReceiverPart")) {
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
