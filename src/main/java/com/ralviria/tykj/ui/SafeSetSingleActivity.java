/*
 * Shows and toggles the motion-detection alarm for one Terminal passed in the launching Intent. On
 * start it requests the current alarm flag and sensitivity through a SoapTask, and onSuccess sets
 * the switch image, shows or hides the two settings rows and fills the sensitivity label. Tapping
 * the switch sends the opposite flag, and a successful reply flips the local state. The static
 * Windows.sensitivity carries the sensitivity to SafeSensitivityActivity and back. Result codes 2
 * or 11 open a re-login dialog whose background result returns through handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

public class SafeSetSingleActivity extends BasicActivity implements View.OnClickListener,SoapTaskListener{
	private ImageButton btn_back;
	private ImageButton btn_safe;
	private RelativeLayout rl_safe_set;
	private RelativeLayout rl_safe_sensitivity;
	private TextView txt_safe_sensitivity;	
	/**
	 * Same object as this, kept so anonymous classes and callbacks can pass the activity as a
	 * Context.
	 */
	private SafeSetSingleActivity mActivity;
	private Terminal terminal;
	/**
	 * Request ids passed to SoapTask and handed back to the callbacks; onSuccess branches on the
	 * method name, not on these ids.
	 */
	private final int REQUEST_GET_ALARMFLAG = 0;
	private final int REQUEST_SET_ALARMFLAG = 1;
	/**
	 * Only one request is in flight at a time, because both request builders cancel this task
	 * before replacing it.
	 */
	private SoapTask task;
	/**
	 * Created on the main thread in onCreate, so messages posted from the re-login thread are
	 * handled on the UI thread.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_set_single);
		initValue();
		initHandler();
		initView();
	}
	private void initValue() {
		// Throws if the activity is started without extras; the Terminal under key terminal is
		// required, and enterOtherActivity passes it on under the same key.
		terminal=(Terminal) getIntent().getExtras().get("terminal");
		mActivity=this;
		// Clears the shared value so onResume does not apply a sensitivity left from an earlier
		// screen; it becomes non-null only when the sensitivity row is tapped.
		Windows.sensitivity=null;
	}
		
	private void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 16690://重新登录结果
					CustomProgress.hideProgressDialog();
					// msg.obj is the int from WsUtil.reLogin, boxed by the background thread in
					// reLogin; 0 counts as success, and any other value sends the user to
					// LoginActivity and closes this screen.
					int result=(Integer)msg.obj;
					if (result==0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(SafeSetSingleActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
	}
	private void initView() {
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		btn_safe=(ImageButton) findViewById(R.id.btn_safe);
		rl_safe_set=(RelativeLayout) findViewById(R.id.rl_safe_set);
		rl_safe_sensitivity=(RelativeLayout) findViewById(R.id.rl_safe_sensitivity);
		txt_safe_sensitivity=(TextView) findViewById(R.id.txt_safe_sensitivity);
		
		btn_back.setOnClickListener(this);
		btn_safe.setOnClickListener(this);
		rl_safe_set.setOnClickListener(this);
		rl_safe_sensitivity.setOnClickListener(this);
		// Fires the first status request only after the views exist, since onSuccess writes to
		// them.
		getAlarmFlag(REQUEST_GET_ALARMFLAG);
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Non-null only after the sensitivity row was opened, so returning from
		// SafeSensitivityActivity copies the value it left here into the terminal and the label.
		if (Windows.sensitivity!=null) {
			terminal.setSensitivity(Windows.sensitivity);
			setSensitivityMsg(Windows.sensitivity);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.rl_safe_set:
			enterOtherActivity(AlarmPolicyListActivity.class);
			break;
		case R.id.btn_safe:
			// Sends the opposite of the current local state: open sends 0, closed sends 1; the
			// local state itself changes only in onSuccess.
			if (terminal.isSafeSetOpen()) {
				setAlarmFlag(REQUEST_SET_ALARMFLAG,"0");
			} else {
				setAlarmFlag(REQUEST_SET_ALARMFLAG,"1");
			}			
			break;
		case R.id.rl_safe_sensitivity:
			// Seeds the shared value before leaving so SafeSensitivityActivity starts from the
			// current setting and onResume picks up any change on return.
			Windows.sensitivity=terminal.getSensitivity();
			enterOtherActivity(SafeSensitivityActivity.class);
			break;
		default:
			break;
		}
	}
	private void enterOtherActivity(Class clazz){
		Intent intent=new Intent(mActivity,clazz);
		intent.putExtra("terminal", terminal);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 获取报警开关
	 */
	private void getAlarmFlag(final int requestId) {
		// Each parameter is wrapped as an object with value and type fields and nested under
		// getAlarmReq; the whole object is serialised to a string and sent as the second task
		// argument.
		JSONObject params=null;
		try {
			params=new JSONObject();
			JSONObject Account=new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession=new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID=new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject ChannelNo=new JSONObject();
			ChannelNo.put("value", "0");
			ChannelNo.put("type", "string");
			JSONObject AlarmType=new JSONObject();
			AlarmType.put("value", "1");//1 表示动态侦测
			AlarmType.put("type", "string");
			JSONObject DIDONo=new JSONObject();
			DIDONo.put("value", "0");
			DIDONo.put("type", "string");
			
			JSONObject getAlarmReq=new JSONObject();
			getAlarmReq.put("Account", Account);
			getAlarmReq.put("LoginSession", LoginSession);
			getAlarmReq.put("DevID", DevID);
			getAlarmReq.put("ChannelNo", ChannelNo);
			getAlarmReq.put("AlarmType", AlarmType);
			getAlarmReq.put("DIDONo", DIDONo);
			params.put("getAlarmReq", getAlarmReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog is shown before the task starts and is hidden in onSuccess, in
		// onFailed or in the onSuccess catch block.
		CustomProgress.show(mActivity, "正在加载", false, null);
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("getAlarm", this, requestId);
		task.execute(new String[]{"getAlarm",params.toString()});
	}
	
	/**
	 * Builds the same wrapped-parameter shape as getAlarmFlag, plus AlarmFlag carrying the string
	 * chosen in onClick.
	 */
	private void setAlarmFlag(final int requestId,String alarmFlag){
		JSONObject params=null;
		try {
			params=new JSONObject();
			JSONObject Account=new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession=new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID=new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject AlarmType=new JSONObject();
			AlarmType.put("value", "1");//1 表示动态侦测
			AlarmType.put("type", "string");
			JSONObject ChannelNo=new JSONObject();
			ChannelNo.put("value", "0");
			ChannelNo.put("type", "string");
			JSONObject AlarmFlag=new JSONObject();
			AlarmFlag.put("value", alarmFlag);//1开 0关  
			AlarmFlag.put("type", "string");
			JSONObject DIDONo=new JSONObject();
			DIDONo.put("value", "0");
			DIDONo.put("type", "string");
			
			JSONObject setAlarmReq=new JSONObject();
			setAlarmReq.put("Account", Account);
			setAlarmReq.put("LoginSession", LoginSession);
			setAlarmReq.put("DevID", DevID);
			setAlarmReq.put("AlarmType", AlarmType);
			setAlarmReq.put("ChannelNo", ChannelNo);
			setAlarmReq.put("AlarmFlag", AlarmFlag);
			setAlarmReq.put("DIDONo", DIDONo);
			params.put("setAlarmReq", setAlarmReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}
		if (task!=null) {
			task.cancel(true);		
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task=new SoapTask("setAlarm", this, requestId);
		task.execute(new String[]{"setAlarm",params.toString()});
	}
	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// Only the progress dialog is cleared; the switch and rows keep their previous state.
		CustomProgress.hideProgressDialog();
	
	}
	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		try {
			// A missing key or wrong type here or below throws, and the catch at the end only
			// hides the progress dialog.
			JSONObject Body=json.getJSONObject("Body");
			if (methodName.equals("getAlarm")) {
				CustomProgress.hideProgressDialog();
				JSONObject getAlarmRes=Body.getJSONObject("getAlarmRes");
				int res=getAlarmRes.getInt("Result");
				String alarmFlag=getAlarmRes.optString("AlarmFlag");
				String sensitivity=getAlarmRes.optString("Sensitivity");
				if (res==0) {//获取成功
					// Any flag other than 0, including the empty string optString returns when the
					// field is absent, is treated as open.
					if (alarmFlag.equals("0")) {//表示关闭安全防护
						terminal.setIsSafeSetOpen(false);
						rl_safe_set.setVisibility(View.GONE);
						rl_safe_sensitivity.setVisibility(View.GONE);
						btn_safe.setBackgroundResource(R.drawable.switch_off);
					} else {
						terminal.setIsSafeSetOpen(true);
						rl_safe_set.setVisibility(View.VISIBLE);
						rl_safe_sensitivity.setVisibility(View.VISIBLE);
						btn_safe.setBackgroundResource(R.drawable.switch_on);
					}
					// The terminal keeps the raw value, which may be empty, while only the label
					// falls back to 3 below.
					terminal.setSensitivity(sensitivity);
					if (sensitivity==null||sensitivity.equals("")) {
						sensitivity="3";//默认值
					}
					setSensitivityMsg(sensitivity);
					if (sensitivity.equals("")) {
						
					}
				}
				else if(res==2||res==11){
					//控制用户被踢下线
					reLogin();
				}
				else {//获取报警状态失败
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}						
			}
			else if (methodName.equals("setAlarm")) {
				CustomProgress.hideProgressDialog();
				JSONObject setAlarmRes=Body.getJSONObject("setAlarmRes");
				int res=setAlarmRes.getInt("Result");
				if (res==0) {
					// The request sent the opposite of this state, so a success flips it: open
					// becomes closed and closed becomes open. This relies on the state not
					// changing between send and reply.
					if (terminal.isSafeSetOpen()) {
						rl_safe_set.setVisibility(View.GONE);
						rl_safe_sensitivity.setVisibility(View.GONE);
						btn_safe.setBackgroundResource(R.drawable.switch_off);
						terminal.setIsSafeSetOpen(false);
						Toast.makeText(mActivity, terminal.getDevName()+"已关闭动态侦测！", Toast.LENGTH_SHORT).show();
					} else {
						rl_safe_set.setVisibility(View.VISIBLE);
						rl_safe_sensitivity.setVisibility(View.VISIBLE);
						btn_safe.setBackgroundResource(R.drawable.switch_on);
						terminal.setIsSafeSetOpen(true);
						Toast.makeText(mActivity, terminal.getDevName()+"已开启动态侦测！", Toast.LENGTH_SHORT).show();
					}
				}else if(res==2||res==11){
					//控制用户被踢下线
					reLogin();
				}
				else {//设置报警状态失败
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
		}
	
	}
	private String[] sensitivitys=new String[]{"低","较低","中","较高","高"};
	/**
	 * Maps the server value to a label in reverse order: 5 gives sensitivitys[0], 4 gives [1], 3
	 * gives [2], 2 gives [3], and any other string, such as 1, gives [4]. A null argument would
	 * throw, so callers check or default it first.
	 */
	private void setSensitivityMsg(String sensitivity) {
		if (sensitivity.equals("5")) {
			txt_safe_sensitivity.setText(sensitivitys[0]);
		} else if (sensitivity.equals("4")) {
			txt_safe_sensitivity.setText(sensitivitys[1]);
		} else if (sensitivity.equals("3")) {
			txt_safe_sensitivity.setText(sensitivitys[2]);
		} else if (sensitivity.equals("2")) {
			txt_safe_sensitivity.setText(sensitivitys[3]);
		}
		else {
			txt_safe_sensitivity.setText(sensitivitys[4]);
		}
	}
	
	/**
	 * The dialog cannot be dismissed by touching outside it. On confirm, the re-login call runs on
	 * a new thread and its result is posted with what 16690, the value handleMessage switches on.
	 * Cancelling does nothing.
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
			
			@Override
			public void confirmCallback() {
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread(){
					public void run() {
						super.run();
						int res=WsUtil.reLogin();
						Message message=handler.obtainMessage();
						message.what=16690;
						message.obj=res;
						handler.sendMessage(message);
					};
				}.start();
				
			}
			
			@Override
			public void cancelCallback() {
				
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		// Uses the same close animation as the back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_safe_set_single, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
