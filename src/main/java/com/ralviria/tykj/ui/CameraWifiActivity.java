/*
 * Shows the Wi-Fi networks reported by one camera terminal and lets the user reload them by
 * pulling down. Tapping an entry opens WifiSetActivity with that network. Each onResume shows a
 * progress dialog and calls getWiFi, which sends a queryWifi SoapTask with this activity as the
 * listener. onSuccess and onFailed then end any refresh animation, rebuild the shared wifiList and
 * set a fresh WifiAdapter, keeping the no-Wi-Fi header when nothing was parsed. A Result of 2 or
 * 11 leads to reLogin, whose background thread reports back through the handler.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Wifissid;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.adapter.WifiAdapter;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像机WIFI
 */
public class CameraWifiActivity extends BasicActivity implements
		SoapTaskListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**
	 * Set to this in initValue. It is the Context for toasts, dialogs, header inflation and every
	 * adapter built here.
	 */
	private CameraWifiActivity mActivity;
	private ImageButton btnBack;
	private PullToRefreshListView lvWifi;

	private WifiAdapter adapter;

	/**
	 * Read from the "terminal" extra. Its DevID goes into every query, and the object is passed on
	 * to WifiSetActivity.
	 */
	private Terminal terminal;
	// 任务
	private SoapTask task;

	// 请求查询Wifi接口
	private final int REQUEST_QUERYWIFI = 0;
	// 请求查询Wifi接口(刷新当前数据)
	private final int REFRESH_QUERYWIFI = 1;
	/**
	 * Inner ListView of lvWifi. Header views are added to and removed from this view, not from the
	 * pull-to-refresh wrapper.
	 */
	private ListView refreshableView;
	/**
	 * Header shown when there is no network to list. It is added as not selectable, so taps on it
	 * do not open WifiSetActivity.
	 */
	private View mHeadView;
	private Handler handler;

	/**
	 * Filled by the parse methods and wrapped by every WifiAdapter made here. It is cleared before
	 * each Result 0 response is parsed.
	 */
	List<Wifissid> wifiList = new ArrayList<>();

	/**
	 * initValue must run before initView, because initView inflates the header with mActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_wifi);
		initValue();
		initHandler();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, such as coming back from WifiSetActivity, not
		// only on first start. The dialog is hidden in onSuccess or onFailed.
		CustomProgress.show(mActivity, "正在加载", false, null);
		getWiFi(REQUEST_QUERYWIFI);
	}

	private void initValue() {
		mActivity = this;
		// getExtras() must be non-null here, so starting this screen without extras fails on this
		// line.
		terminal = (Terminal) getIntent().getExtras().get("terminal");
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only the relogin result code sent from reLogin is handled; other messages go
				// straight to the default handling.
				switch (msg.what) {
				// 重新登录的结果
				case 16649:
					CustomProgress.hideProgressDialog();
					// obj holds the int returned by WsUtil.reLogin, boxed when reLogin sent the
					// message.
					int result = (Integer) msg.obj;
					// Zero counts as a successful login; any other value opens LoginActivity.
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "请求失败",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(CameraWifiActivity.this,
								LoginActivity.class);
						CameraWifiActivity.this.startActivity(intent);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		lvWifi = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.lv_wifi);
		// The back button and the system back key both finish with the same hcy transition.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		// The header is inflated with a null parent, so it is given list layout params that fill
		// the width and wrap the height.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mHeadView = LayoutInflater.from(mActivity).inflate(R.layout.item_nowifi,
				null);
		mHeadView.setLayoutParams(layoutParams);

		refreshableView = lvWifi.getRefreshableView();// 需要从ListView获得
		// The header is added before any adapter is set, so it shows while the first query is
		// still running.
		refreshableView.addHeaderView(mHeadView, null, false);
		initRefreshListView();

	}

	private void initRefreshListView() {

		// 从上往下（下拉刷新）
		lvWifi.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshMode();
		lvWifi.setOnRefreshListener(this);

		lvWifi.setOnItemClickListener(this);

	}

	/**
	 * getLoadingLayoutProxy(true, false) selects only the start (pull-down) layout, and (false,
	 * true) selects only the end (load-more) layout.
	 */
	private void setRefreshMode() {
		/**
		 * 下拉刷新
		 */
		ILoadingLayout startLabels = lvWifi.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新…");
		startLabels.setRefreshingLabel("正在刷新…");
		startLabels.setReleaseLabel("松开刷新…");
		/**
		 * 加载更多
		 */
		ILoadingLayout endLabels = lvWifi.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多…");
		endLabels.setRefreshingLabel("正在加载…");
		endLabels.setReleaseLabel("松开加载…");
	}

	/**
	 * WS-查询Wifi
	 */
	private void getWiFi(int requestId) {
		// Every field is wrapped as an object holding a value and a type of "string", e.g.
		// {"queryWifiReq":{"Account":{"value":...,"type":"string"},"LoginSession":{...},"DevID":{...}}}.
		// requestId is handed back unchanged to onSuccess or onFailed.
		JSONObject params = null;
		try {
			JSONObject Account = null;
			JSONObject LoginSession = null;
			JSONObject DevID = null;
			JSONObject queryWifiReq = null;

			params = new JSONObject();
			Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");

			LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");

			DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");

			queryWifiReq = new JSONObject();
			queryWifiReq.put("Account", Account);
			queryWifiReq.put("LoginSession", LoginSession);
			queryWifiReq.put("DevID", DevID);

			params.put("queryWifiReq", queryWifiReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Cancels the earlier query, so a pull-down started while a load is running leaves only
		// the newest task active.
		if (task != null) {
			task.cancel(true);
		}
		// The method name given here comes back as methodName, and onSuccess acts only on
		// "queryWifi".
		task = new SoapTask("queryWifi", this, requestId);
		task.execute("queryWifi", params.toString());

	}

	/**
	 * 重新登录，确定按钮
	 */
	private void reLogin() {
		// Confirming shows a "logging in" dialog and runs WsUtil.reLogin on a new thread. The
		// result is posted to the handler under what 16649, which closes the dialog. Cancel does
		// nothing.
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

			@Override
			public void confirmCallback() {
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread() {
					public void run() {
						super.run();
						int result = WsUtil.reLogin();
						Message message = handler.obtainMessage();
						message.what = 16649;
						message.obj = result;
						handler.sendMessage(message);
					}
				}.start();
			};

			@Override
			public void cancelCallback() {
			}
		});
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// On a failure the list is rebuilt from whatever wifiList still holds, with the no-Wi-Fi
		// header shown.
		CustomProgress.hideProgressDialog();
		if (lvWifi.isRefreshing()) {
			lvWifi.onRefreshComplete();
		}
		initadapterWithHeadView();
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		try {
			// Expects Body.queryWifiRes with an int Result. A missing key throws, and the catch at
			// the end shows an empty list with the header.
			JSONObject body = json.getJSONObject("Body");
			JSONObject data = null;
			if (methodName.equals("queryWifi")) {
				CustomProgress.hideProgressDialog();
				data = body.getJSONObject("queryWifiRes");
				// Result 0 parses the networks, 2 or 11 asks the user to log in again, and any
				// other value clears the list. The first-load branch and the refresh branch below
				// take the same steps.
				int result = data.getInt("Result");

				//一次请求的返回
				if (requestId == REQUEST_QUERYWIFI) {
					if (lvWifi.isRefreshing()) {
						lvWifi.onRefreshComplete();
					}
					if (result == 0) {
						// WifiSSID may arrive as an array or as a single object, so the check
						// below tests for both before parsing. If WifiSSIDAll itself is absent,
						// optJSONObject gives null and the chained call throws into the catch.
						wifiList.clear();
						//没数据的情况
						if(data.optJSONObject("WifiSSIDAll").optJSONArray("WifiSSID") == null && data.optJSONObject("WifiSSIDAll").optJSONObject("WifiSSID") == null){
							//显示wifi头提示界面
							initadapterWithHeadView();
						}else{
							parseWifissidJson(data);
							// Parsing can still give nothing, e.g. an empty WifiSSID array, so the
							// list size picks between the header and the plain list.
							if(wifiList.size() == 0){
								initadapterWithHeadView();
							}else{
								initadapterData();
							}
						}
					}else if(result == 2 || result == 11){
						// The current list and adapter stay as they are while the relogin prompt
						// is shown.
						reLogin();
					}else{
						wifiList.clear();
						initadapterWithHeadView();
					}
				//二次刷新的返回
				}else if(requestId == REFRESH_QUERYWIFI){
					if (lvWifi.isRefreshing()) {
						lvWifi.onRefreshComplete();
					}
					if (result == 0) {
						wifiList.clear();
						//没数据的情况
						if(data.optJSONObject("WifiSSIDAll").optJSONArray("WifiSSID") == null && data.optJSONObject("WifiSSIDAll").optJSONObject("WifiSSID") == null){
							//显示wifi头提示界面
							initadapterWithHeadView();
						}else{
							parseWifissidJson(data);
							if(wifiList.size() == 0){
								initadapterWithHeadView();
							}else{
								initadapterData();
							}
						}
					}else if(result == 2 || result == 11){
						reLogin();
					}else{
						wifiList.clear();
						initadapterWithHeadView();
					}
				}
			}
		} catch (Exception e) {
			// A parse error or an unexpected shape ends the refresh, closes the dialog and shows
			// an empty list with the header.
			if (lvWifi.isRefreshing()) {
				lvWifi.onRefreshComplete();
			}
			CustomProgress.hideProgressDialog();
			wifiList.clear();

			initadapterWithHeadView();

		}

	}

	/**
	 * 有header
	 */
	private void initadapterWithHeadView() {
		//wifi头提示界面
		refreshableView.removeHeaderView(mHeadView);
		// Removing the header first keeps exactly one copy of it in the list.
		refreshableView.addHeaderView(mHeadView, null, false);
		// A new adapter is built for each result instead of notifying the old one.
		adapter = new WifiAdapter(mActivity, wifiList);
		lvWifi.setAdapter(adapter);

	}

	/**
	 * 没有header
	 */
	private void initadapterData() {
		// removeHeaderView only returns false when the header is absent, so this works whether or
		// not the header was showing.
		refreshableView.removeHeaderView(mHeadView);
		adapter = new WifiAdapter(mActivity, wifiList);
		lvWifi.setAdapter(adapter);
	}
	
	/**
	 * 访问json
	 * 
	 * @param jsonObject
	 */
	private void parseWifissidJson(JSONObject jsonObject) {

		try {
			// getJSONArray throws when WifiSSID is a single object, and the catch then parses it
			// as one entry. For example, one network arrives as {"WifiSSID":{...}} and two as
			// {"WifiSSID":[{...},{...}]}.
			JSONArray jsonArray = jsonObject.getJSONObject("WifiSSIDAll")
					.getJSONArray("WifiSSID");
			for (int n = 0; n < jsonArray.length(); n++) {
				JSONObject json = jsonArray.getJSONObject(n);
				parseWifissidMode(json);
			}
		} catch (Exception e) {
			//只有一个WifiSSID时返回的是对象
			try {
				parseWifissidMode(jsonObject.getJSONObject("WifiSSIDAll")
						.getJSONObject("WifiSSID"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * 访问Wifissid的json
	 * 
	 * @param json
	 */
	private void parseWifissidMode(JSONObject json) {
		try {
			// Missing fields default to an empty string or 0 through optString and optInt.
			Wifissid wifissid = new Wifissid();
			wifissid.setSsid(json.optString("SSID"));
			wifissid.setSecurity(json.optInt("Security"));
			wifissid.setSignal(json.optInt("Signal"));
			wifissid.setInUse(json.optInt("InUse"));
			wifiList.add(wifissid);
		} catch (Exception e) {
			// A failure drops every entry gathered so far, so the size check in onSuccess then
			// sees an empty list.
			wifiList.clear();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// REFRESH_QUERYWIFI routes the reply to the refresh branch, which ends the pull-down
		// animation. No progress dialog is opened here.
		getWiFi(REFRESH_QUERYWIFI);

	}

	/**
	 * Left empty; only pulling from the start is enabled.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position includes the header when it is present. Reading through the parent's adapter
		// accounts for that, where wifiList.get(position) would be off by one.
		Wifissid wifissid = (Wifissid) parent.getAdapter().getItem(position);
		Intent intent = new Intent(CameraWifiActivity.this,
				WifiSetActivity.class);
		// Both objects travel as intent extras, so Terminal and Wifissid must be Serializable or
		// Parcelable.
		intent.putExtra("terminal", terminal);
		intent.putExtra("wifissid", wifissid);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);

	}



	// 监听系统的返回键
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_camera_wifi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any further action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
