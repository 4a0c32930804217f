/*
 * Drives a registration screen where the user enters a phone account, a password twice and an SMS
 * verification code. Button clicks build JSON parameters and start a SoapTask, with this activity
 * as the listener. onSuccess branches on the method name to handle the replies to the code request
 * and to the registration request. A successful code request starts a 60-second countdown. In that
 * countdown a Timer posts a message each second to the Handler, which updates the button, and both
 * share the count field. onDestroy stops the timer and clears pending messages.
 */
package com.ralviria.tykj.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.util.CheckInputUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BasicActivity implements View.OnClickListener, SoapTaskListener {
	
	/**
	 * Passed to SoapTask as request ids, but onSuccess and onFailed branch on the method name, so
	 * the ids are not read in this class.
	 */
	private final int REGISTER = 0x00;
	private final int GET_PASSKEY = 0x01;
	
	private ImageButton btnBack;
	private EditText editAccountResetPass;
	private EditText editPassFirst;
	private EditText editPassAgain;
	private EditText editPasskey;
	private Button btnPasskey;
	private Button btnResetPass;
	private LinearLayout successBeforeRl;
	private LinearLayout successAfterRl;

	private SoapTask soapTask;

	// 获取短信验证码
	private String account;
	private Handler handler;
	/**
	 * Seconds left in the code countdown, where 0 means no countdown is running. timerGetCode sets
	 * it to 60 and each handler tick lowers it by one.
	 */
	private int count = 0;// 倒数位数
	/**
	 * Replaced each time a countdown starts. The old one is cancelled first so that only one timer
	 * posts ticks.
	 */
	private Timer timer;
	private TimerTask timerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		// The handler must exist before timerGetCode or onDestroy use it. Creating it in onCreate
		// binds it to the main thread, where the button can be changed.
		initHandler();
		initView();
	}
	
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		editAccountResetPass = (EditText) findViewById(R.id.edit_account_resetpass);
		editPassFirst = (EditText) findViewById(R.id.edit_pass_first);
		editPassAgain = (EditText) findViewById(R.id.edit_pass_again);
		editPasskey = (EditText) findViewById(R.id.edit_passkey);
		btnPasskey = (Button) findViewById(R.id.btn_passkey);
		btnResetPass = (Button) findViewById(R.id.btn_resetpass);
		successBeforeRl = (LinearLayout) findViewById(R.id.success_before_rl);
		successAfterRl = (LinearLayout) findViewById(R.id.success_after_rl);

		btnBack.setOnClickListener(this);
		btnPasskey.setOnClickListener(this);
		btnResetPass.setOnClickListener(this);
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// One tick per second from timerGetCode. For example, count starts at 60 and
					// the first tick shows "59s"; the 60th tick reaches 0, cancels the timer and
					// restores the enabled button.
					case 0x4099:
						count--;
						if (count > 0) {
							btnPasskey.setText(count + "s后重新获取");
						} else {
							if (timer != null) {
								timer.cancel();
							}
								btnPasskey.setEnabled(true);
								btnPasskey.setBackgroundResource(R.drawable.shape_btn_normal);
							btnPasskey.setText("获取验证码");
							// A late tick after reaching zero would push count below 0, and this
							// resets it.
							count = 0;
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// Every failed request, whichever method it was, hides the progress dialog and shows the
		// same timeout message.
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		try {
			// Replies have the shape Body, then the method's "Res" object, then an integer Result.
			// The methodName is the string given to the SoapTask constructor.
			JSONObject jsonBody = json.getJSONObject("Body");
			if (methodName.equals("getTelPassword")) {// 获取短信验证码
				JSONObject rootObj = jsonBody.getJSONObject("getTelPasswordRes");
				int result = rootObj.getInt("Result");
				if (result == 0) {// 获取成功
					// The button is disabled and the countdown starts only when the user confirms
					// this dialog, not when the reply arrives.
					ConfirmUtil.shortAlertSingle(RegisterActivity.this, false, "提示", "验证码已经发送到您手机上请查收！", new AlertCallback() {
						@Override
						public void confirmCallback() {
								btnPasskey.setEnabled(false);
								btnPasskey.setBackgroundResource(R.drawable.shape_btn_normal_grey);
							timerGetCode();
						}
						@Override
						public void cancelCallback() {}
					});
				} else if (result == 2) {// 帐号已存在
					showToast("帐号已存在！", Toast.LENGTH_SHORT);
				} else  {
					showToast("获取验证码失败！", Toast.LENGTH_SHORT);
				}
			} else if (methodName.equals("userRegister")) {// 注册
				JSONObject rootObj = jsonBody.getJSONObject("userRegisterRes");
				int result = rootObj.getInt("Result");
				// Result 0 closes the screen after confirmation. Results 1, 2 and 4 show specific
				// toasts.
				if (result == 0) {// 注册成功
					ConfirmUtil.shortAlertSingle(RegisterActivity.this, false, "提示", "注册成功！", new AlertCallback() {
						@Override
						public void confirmCallback() {
							finish();
							overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
						}
						@Override
						public void cancelCallback() {}
					});
				} else if (result == 1) {// 用户已经注册
					showToast("用户已经注册！", Toast.LENGTH_SHORT);
				} else if (result == 2) {// 验证码错误
					showToast("短信验证码错误！", Toast.LENGTH_SHORT);
				} else if (result == 4) {// 无法开通该业务
					showToast("该用户无法开通该业务！", Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CustomProgress.hideProgressDialog();
		}
	}

	/**
	 * 倒计时获取短信验证码
	 */
	private void timerGetCode() {
		// Cancelling the old timer and dropping queued ticks keeps a restarted countdown from
		// getting stale decrements.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(0x4099);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0x4099);
			}
		};
		timer = new Timer();
		// The first tick comes after one second and then one comes every second. The TimerTask
		// runs on the timer's thread, so it only posts a message and never touches views.
		timer.schedule(timerTask, 1000, 1000);
		count = 60;
		btnPasskey.setText(count + "s后重新获取");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:// 返回
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
				break;
			case R.id.btn_passkey:// 获取短信验证码
				// Requesting a code needs only a non-empty account; its format is not checked
				// here.
				if (editAccountResetPass.getText().toString().trim().equals("")) {
					showToast("请输入帐号", Toast.LENGTH_SHORT);
					return;
				}
				getTelPassword(GET_PASSKEY);
				break;
			case R.id.btn_resetpass:// 注册
				// 验证输入条件
				editAccountResetPass.clearFocus();
				editPassFirst.clearFocus();
				editPassAgain.clearFocus();
				editPasskey.clearFocus();
				if (editAccountResetPass.getText().toString().trim().equals("")) {
					showToast("请输入帐号", Toast.LENGTH_SHORT);
					return;
				}
				if (editPassFirst.getText().toString().trim().equals("")) {
					showToast("新密码不能为空！", Toast.LENGTH_SHORT);
					return;
				}
				// Length is measured after trimming, so "abc12345" passes at exactly 8 characters.
				if (editPassFirst.getText().toString().trim().length() < 8) {
					showToast("密码长度不少于8个字符！", Toast.LENGTH_SHORT);
					return;
				}
				// 判断是否包含非法字符
				String tempStr = editPassFirst.getText().toString().trim();
				// Each character is passed to CheckInputUtil.filterStr, and the first one it flags
				// rejects the password.
				for (int i = 0; i < tempStr.length(); i++) {
					if (CheckInputUtil.filterStr(tempStr.charAt(i))) {
						showToast("密码含有非法字符，特殊字符允许包括（,.~!@#%*()?）11种特殊符号！", Toast.LENGTH_LONG);
						return;
					}
				}
				// These three checks share one message. Each rejects the whole trimmed password
				// when its CheckInputUtil predicate returns true.
				if (CheckInputUtil.isNumber(editPassFirst.getText().toString().trim())) {
					showToast("密码必须包含数字和字母！", Toast.LENGTH_SHORT);
					return;
				}
				if (CheckInputUtil.isChar(editPassFirst.getText().toString().trim())) {
					showToast("密码必须包含数字和字母！", Toast.LENGTH_SHORT);
					return;
				}
				if (CheckInputUtil.isSpecialChar(editPassFirst.getText().toString().trim())) {
					showToast("密码必须包含数字和字母！", Toast.LENGTH_SHORT);
					return;
				}
				if (editPassAgain.getText().toString().trim().equals("")) {
					showToast("第二次输入的新密码不能为空！", Toast.LENGTH_SHORT);
					return;
				}
				// Both entries are compared after trimming, and the trimmed first entry is what
				// userRegister sends.
				if (!editPassAgain.getText().toString().trim().equals(editPassFirst.getText().toString().trim())) {
					showToast("第二次输入的密码与第一次输入的密码不匹配！", Toast.LENGTH_SHORT);
					return;
				}
				if (editPasskey.getText().toString().trim().equals("")) {
					showToast("验证码不能为空！", Toast.LENGTH_SHORT);
					return;
				}
				userRegister(REGISTER);
				break;
		}
	}

	/**
	 * 用户注册
	 * @param requestId
	 */
	private void userRegister(int requestId) {
		// The dialog is hidden again in onSuccess or onFailed once the task reports back.
		CustomProgress.show(RegisterActivity.this, "正在加载", false, null);
		JSONObject params = null;
		try {
			params = new JSONObject();
			// Each parameter is wrapped as a value and type pair, nested under "userRegisterReq"
			// as MobileTel, Password and SmsKey.
			JSONObject mobileTel = new JSONObject();
			mobileTel.put("value", editAccountResetPass.getText().toString().trim());
			mobileTel.put("type", "string");
			
			JSONObject password = new JSONObject(); 
			password.put("value", editPassFirst.getText().toString().trim());
			password.put("type", "string");
			
			JSONObject smsKey = new JSONObject(); 
			smsKey.put("value", editPasskey.getText().toString().trim());
			smsKey.put("type", "string");
			
			JSONObject getUserRegister = new JSONObject();
			getUserRegister.put("MobileTel", mobileTel);
			getUserRegister.put("Password", password);
			getUserRegister.put("SmsKey", smsKey);
			params.put("userRegisterReq", getUserRegister);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(RegisterActivity.this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The same method name goes to the constructor and to execute; onSuccess matches on it to
		// choose the reply branch.
		soapTask = new SoapTask("userRegister", RegisterActivity.this, requestId);
		soapTask.execute(new String[] { "userRegister", params.toString() });
	}
	
	/**
	 * 获取短信验证码
	 * @param requestId
	 */
	private void getTelPassword(int requestId) {
		CustomProgress.show(RegisterActivity.this, "正在加载", false, null);
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject mobileTel = new JSONObject();
			mobileTel.put("value", editAccountResetPass.getText().toString().trim());
			mobileTel.put("type", "string");
			
			JSONObject type = new JSONObject();
			// Sent as an int-typed value of 3 beside the account.
			type.put("value", 3);
			type.put("type", "int");
			
			JSONObject getTelPasswordReq = new JSONObject();
			getTelPasswordReq.put("MobileTel", mobileTel);
			getTelPasswordReq.put("Type", type);
			params.put("getTelPasswordReq", getTelPasswordReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(RegisterActivity.this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		soapTask = new SoapTask("getTelPassword", RegisterActivity.this, requestId);
		soapTask.execute(new String[] { "getTelPassword", params.toString() });
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so that no ticks reach the handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(0x4099);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The system back key behaves like btn_back, finishing with the same transition animation.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_register, menu);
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
