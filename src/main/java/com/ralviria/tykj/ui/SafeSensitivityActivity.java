/*
 * Lets the user change the alarm sensitivity of one terminal, passed in through the launching
 * Intent, by dragging a vertical seek bar with five levels. Each accepted drag sends a setAlarm
 * SOAP request built by setSensitivity. onSuccess or onFailed then either keeps the new level or
 * snaps the bar back to the last confirmed one. The fields sensitivity and oldSensitivity hold the
 * pending and the confirmed level, and the isFirst and isScroll flags stop bar moves made in code
 * from firing another request. Result codes 2 and 11 lead through reLogin to a background
 * re-login, whose outcome comes back through the Handler.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.freamwork.view.ResponseOnTouch;
import com.ralviria.tykj.freamwork.view.VerticalSeekBar;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.ArrayList;

import org.json.JSONObject;

public class SafeSensitivityActivity extends BasicActivity implements SoapTaskListener{
	private SafeSensitivityActivity mActivity;
	private Terminal terminal;
	private ImageButton btn_back;
	private VerticalSeekBar myVerticalSeekBar;
	/**
	 * Request id handed to SoapTask and returned in the listener callbacks; this is the only kind
	 * of request this screen sends.
	 */
	private final int REQUEST_SET_SENSITIVITY=0;
	/**
	 * Labels for the seek bar's five sections, ordered from lowest to highest.
	 */
	private ArrayList<String> volume_sections=new ArrayList<String>();
	/**
	 * Level sent in the latest request, as the string form of the bar's volume; it runs ahead of
	 * oldSensitivity until the server confirms it.
	 */
	private String sensitivity;
	/**
	 * Last level the server accepted, or the starting level; every failure path copies it back
	 * into sensitivity and Windows.sensitivity.
	 */
	private String oldSensitivity;
	private SoapTask task;
	private boolean isScroll=true;//滑动条滑动时，是否响应onTouch标志,由于当网络请求失败时延迟设置滑动条位置时候，也回响应到onTouch,导致再次触发请求，所以做此标志判断
	private boolean isFirst=true;//初始化时 滑动条变化也回触发onTouch响应，此标志标识是否是第一次
	/**
	 * Receives the background re-login result on the main thread, so the toasts and the switch to
	 * the login screen run on the UI thread.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_sensitivity);
		initValue();
		initHandler();
		initView();
	}
	
	private void initValue(){
		mActivity=this;
		volume_sections.add("低");
		volume_sections.add("较低");
		volume_sections.add("中");
		volume_sections.add("较高");
		volume_sections.add("高");
		// The extras must carry a Terminal under "terminal"; without it the getSensitivity call
		// below throws a NullPointerException.
		terminal=(Terminal) getIntent().getExtras().get("terminal");
		// A terminal with no stored sensitivity starts at "3", which puts the bar at progress 50.
		sensitivity=terminal.getSensitivity()!=null?terminal.getSensitivity():"3";
		oldSensitivity=sensitivity;
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Posted only by the thread started in reLogin, with the int result of
				// WsUtil.reLogin in obj.
				case 16691:// 掉线重连
					CustomProgress.hideProgressDialog();
					int result = (Integer) msg.obj;
					// Zero means the session was restored and the user stays on this screen; any
					// other value opens the login screen and closes this one.
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "请求失败",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

	}
	
	private void initView(){
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		myVerticalSeekBar = (VerticalSeekBar) findViewById(R.id.myVerticalSeekBar);
		myVerticalSeekBar.initData(volume_sections);
		// Runs before the touch listener is attached, so this first positioning cannot send a
		// request.
		setVerticalSeekBarProgress(sensitivity);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		
		myVerticalSeekBar.setResponseOnTouch(new ResponseOnTouch() {
			@Override
			public void onTouchResponse(int volume) {
				// A request goes out only once initView has finished and only when the move was
				// not a rollback made by a failure path.
				if(!isFirst&&isScroll){
					sensitivity=volume+"";
					setSensitivity(REQUEST_SET_SENSITIVITY, sensitivity);
				}
				// Re-arms the flag after every callback, so one ignored rollback move is followed
				// by normal handling of the next drag.
				isScroll=true;
			}
		});
		
		// Set again now that the listener is attached; isFirst is still true, so any callback this
		// fires is ignored.
		setVerticalSeekBarProgress(sensitivity);
		isFirst=false;
	}
	
	/**
	 * Maps the level string to progress in reverse order, in steps of 25: "5" gives 0, "4" 25, "3"
	 * 50, "2" 75, and "1" or any other string 100.
	 */
	private void setVerticalSeekBarProgress(String flag){
		if(flag.equals("5")){
			myVerticalSeekBar.setProgress(0);
		}else if(flag.equals("4")){
			myVerticalSeekBar.setProgress(25);
		}else if(flag.equals("3")){
			myVerticalSeekBar.setProgress(50);
		}else if(flag.equals("2")){
			myVerticalSeekBar.setProgress(75);
		}else{
			myVerticalSeekBar.setProgress(100);
		}
	}

	
	//设置安全度
	private void setSensitivity( int requestId,String Sensitivity){
		// Wraps each parameter as an object with "value" and "type" keys, all typed "string", and
		// nests them under "setAlarmReq". The JSON text becomes the second argument to
		// SoapTask.execute.
		JSONObject object2=null;
		JSONObject object=null;
		try {
			object=new JSONObject();
			object2=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("value", Windows.account);
			json.put("type", "string");
			object2.put("Account", json);
			json=new JSONObject();
			json.put("value", Windows.loginSession);
			json.put("type", "string");
			object2.put("LoginSession", json);
			json=new JSONObject();
			json.put("value", terminal.getDevID());
			json.put("type", "string");
			object2.put("DevID", json);
			// AlarmType, ChannelNo, AlarmFlag and DIDONo are fixed, so only the device and the
			// Sensitivity value change from one call to the next.
			json=new JSONObject();
			json.put("value", "1");
			json.put("type", "string");
			object2.put("AlarmType", json);
			json=new JSONObject();
			json.put("value", "0");
			json.put("type", "string");
			object2.put("ChannelNo", json);
			json=new JSONObject();
			json.put("value", "1");
			json.put("type", "string");
			object2.put("AlarmFlag", json);
			json=new JSONObject();
			json.put("value", Sensitivity);
			json.put("type", "string");
			object2.put("Sensitivity", json);//守望参数
			json=new JSONObject();
			json.put("value", "0");
			json.put("type", "string");
			object2.put("DIDONo", json);//输入开关量
			
			object.put("setAlarmReq", object2);	
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther,
					Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}
		// Asks a request still in flight to stop before the newer level is sent.
		if (task != null) {
			task.cancel(true);
		}
		// The progress dialog stays up until onSuccess or onFailed hides it.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setAlarm", mActivity,requestId);
		task.execute("setAlarm", object.toString());
	}

	
	/**
	 * Rolls back to the confirmed level. isScroll is cleared first so the bar callback fired by
	 * this reset does not send the old level again.
	 */
	@Override
	public void onFailed(String msg, String methodName,int requestId) {
		isScroll=false;
		sensitivity=oldSensitivity;
		Windows.sensitivity=sensitivity;
		setVerticalSeekBarProgress(sensitivity);
		CustomProgress.hideProgressDialog();
	}

	@Override
	public void onSuccess(JSONObject json, String methodName,int requestId) {
		try {
			JSONObject body = json.getJSONObject("Body");
			if (methodName.equals("setAlarm")) {
				CustomProgress.hideProgressDialog();
				int result=body.getJSONObject("setAlarmRes").getInt("Result");
				// Zero confirms the change: the pending level becomes the confirmed one and is
				// published in Windows.sensitivity.
				if(result==0){
					oldSensitivity=sensitivity;
					Windows.sensitivity=sensitivity;
				}else if(result==2||result==11){
					isScroll=false;
					sensitivity=oldSensitivity;
					Windows.sensitivity=sensitivity;
					setVerticalSeekBarProgress(sensitivity);
					reLogin();
				}else{
					isScroll=false;
					sensitivity=oldSensitivity;
					Windows.sensitivity=sensitivity;
					setVerticalSeekBarProgress(sensitivity);
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// A reply missing Body, setAlarmRes or Result also rolls back, without any message.
			isScroll=false;
			sensitivity=oldSensitivity;
			Windows.sensitivity=sensitivity;
			setVerticalSeekBarProgress(sensitivity);
			CustomProgress.hideProgressDialog();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	
	/**
	 * Shows a single-button alert. On confirm, WsUtil.reLogin runs off the main thread and its int
	 * result is posted to handler with what 16691. Cancel does nothing, so the bar stays at the
	 * rolled-back level.
	 */
	private void reLogin(){
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
			@Override
			public void confirmCallback() {
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread(){
					@Override
					public void run() {
						super.run();
						int result = WsUtil.reLogin();
						// obtainMessage ties the message to handler, so handleMessage runs on the
						// main thread that created the handler.
						Message message = handler.obtainMessage();
						message.what = 16691;
						message.obj = result;
						handler.sendMessage(message);
					}	
				}.start();	
			}
			
			@Override
			public void cancelCallback() {
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_safe_sensitivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
