/*
 * Runs the sign-in screen. initValue reads the remembered account, password and logout flag from
 * LocalStorageUtil, and initView puts them into the form. The login button checks that both fields
 * are filled and calls doLogin, which sends a userLoginHXReq JSON request through a SoapTask with
 * this activity as listener. The reply arrives in onSuccess or onFailed. onSuccess branches on the
 * server's Result code: on success it copies session data into the static Windows fields,
 * LocalStorageUtil and SharedPreferenceUtils, then starts push and IndexActivity; other codes lead
 * to toasts, the failure dialog or the forced password-change prompt.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.ClientApplication;
import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.push.library.BroadcastReceiverService;
import com.ralviria.tykj.push.library.JsictService;
import com.ralviria.tykj.push.library.Message;
import com.ralviria.tykj.util.CheckInputUtil;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.VersionUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.widget.dialog.DialogCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every control in the form and as the callback target of the
 * SoapTask started in doLogin.
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener,
		SoapTaskListener {

	private ImageButton btnBack;
	private EditText editAccount;
	private EditText editPass;
	private ImageButton btnAccountClear;
	private ImageButton btnPassSee;
	private Button btnLoginIn;

	private Handler handler;
	/**
	 * Remembered credentials loaded by initValue; password is also the baseline that onRestart
	 * compares against the stored value.
	 */
	private String account;
	private String password;
	/**
	 * Holds the stored "logout" marker; a successful login writes "0" under that key.
	 */
	private String logout;
	private DialogCommon dialogCommon;
	/**
	 * Request id passed to SoapTask and echoed back to the callbacks; onSuccess branches on the
	 * method name, not on this id.
	 */
	private final int LOGININ = 0;

	private SoapTask soapTask;

	// 是否显示密码
	private boolean showPass = false;
	/**
	 * Set true just before a user-started login and reset to false in onFailed.
	 */
	private boolean isClickLogin = false;
	private TextView txtForgetPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// initValue must run before initView, because initView writes account and password into
		// the edit fields.
		initValue();
		initHandler();
		initView();
	}

	/**
	 * 初始化推送
	 */
	private void initPush() {
		// Called only after a successful login: it initialises the push service, then registers a
		// notification with its icon and BroadcastReceiverService as the receiver.
		JsictService.init(getApplicationContext());
		Message msg = new Message(getClass(), getApplicationContext(),
				R.drawable.push_message_icon, BroadcastReceiverService.class);
		msg.pushNote();
		Log.e("=======message======", "initPush成功 ");
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void initValue() {
		account = LocalStorageUtil.getItem(this, "remberLoginId");
		password = LocalStorageUtil.getItem(this, "remberPassword");
		logout = LocalStorageUtil.getItem(this, "logout");
	}

	/**
	 * Looks up the views, fills in the remembered credentials and routes every click to onClick.
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		editAccount = (EditText) findViewById(R.id.edit_account);
		editPass = (EditText) findViewById(R.id.edit_pass);
		btnAccountClear = (ImageButton) findViewById(R.id.btn_account_clear);
		btnPassSee = (ImageButton) findViewById(R.id.btn_pass_see);
		btnLoginIn = (Button) findViewById(R.id.btn_loginIn);
		txtForgetPass = (TextView) findViewById(R.id.txt_forgetPass);

		editAccount.setText(account);
		editPass.setText(password);

		btnBack.setOnClickListener(this);
		btnAccountClear.setOnClickListener(this);
		btnPassSee.setOnClickListener(this);
		btnLoginIn.setOnClickListener(this);
		txtForgetPass.setOnClickListener(this);

		// 帐号输入监听
		editAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Shows the account clear button only while the field has focus and non-blank text;
			// losing focus always hides it.
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (editAccount.getText().toString().trim().equals("")) {
						// input账号框的叉叉
						btnAccountClear.setVisibility(View.GONE);
					} else {
						btnAccountClear.setVisibility(View.VISIBLE);
					}
				} else {
					btnAccountClear.setVisibility(View.GONE);
				}
			}
		});

		// Keeps the clear button in step with the text while typing; only afterTextChanged acts,
		// because it reads the whole field after each edit.
		editAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if (editAccount.getText().toString().trim().equals("")) {
					// input账号框的叉叉
					btnAccountClear.setVisibility(View.GONE);
				} else {
					btnAccountClear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The two buttons swap roles with isLocked: when not locked, confirm ("forget password") opens
	 * ResetPasswordActivity and cancel means retry; when locked, cancel (labelled reset) opens
	 * ResetPasswordActivity and confirm only closes the dialog. Either way the trimmed account is
	 * passed along and the dialog cannot be dismissed by back.
	 */
	private void showPasswordErrorDialog(int failureNum, final boolean isLocked) {
		dialogCommon = new DialogCommon(LoginActivity.this);
		dialogCommon
				.setOnCancelClickListener(new DialogCommon.OnCancelClickListener() {
					public void onCancel() {
						dialogCommon.dismiss();
						// 帐号被锁定时，点击取消进入重置界面
						if (isLocked) {
							Intent intent = new Intent(context,
									ResetPasswordActivity.class);
							intent.putExtra("account", editAccount.getText()
									.toString().trim());
							startActivity(intent);
						}
					}
				});
		dialogCommon
				.setOnConfirmClickListener(new DialogCommon.OnConfirmClickListener() {
					public void onConfirm() {
						dialogCommon.dismiss();
						// 帐号未锁定时，点击确定进入重置界面
						if (!isLocked) {
							Intent intent = new Intent(context,
									ResetPasswordActivity.class);
							intent.putExtra("account", editAccount.getText()
									.toString().trim());
							startActivity(intent);
						}
					}
				});
		dialogCommon.setCancelable(false);
		dialogCommon.show();
		if (!isLocked) {
			dialogCommon.setConfirm(getString(R.string.login_forget_password));
			dialogCommon
					.setCancel(getString(R.string.login_input_password_retry));

			// Below three failures a plain error is shown; from three on, the remaining attempts 5
			// - failureNum replace every "0" in the tip string, e.g. failureNum 3 gives "2" and
			// failureNum 4 gives "1".
			if (failureNum < 3) {
				dialogCommon
						.setDialogTip(getString(R.string.login_password_error));
			} else {
				String error_tip = getString(R.string.login_password_error_tip);
				String result_tip = error_tip.replace("0",
						String.valueOf(5 - failureNum));
				dialogCommon.setDialogTip(result_tip);
			}
		} else {
			dialogCommon
					.setConfirm(getString(R.string.login_account_locked_cancel));
			dialogCommon
					.setCancel(getString(R.string.login_account_locked_reset));
			dialogCommon
					.setDialogTitle(getString(R.string.login_account_locked));
			dialogCommon
					.setDialogTip(getString(R.string.login_account_locked_next));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		// Empties both fields and restores their hints; the eye icon and input type are set to
		// match the current showPass, which itself is not changed here.
		case R.id.btn_account_clear:
			if (!showPass) {
				btnPassSee.setBackgroundResource(R.drawable.password_hide);
				editPass.setInputType(0x00000081);
			} else {
				btnPassSee.setBackgroundResource(R.drawable.password_see);
				editPass.setInputType(0x00000090);
			}
			editAccount.setText("");
			editAccount.setHint(R.string.hint_account);
			editPass.setText("");
			editPass.setHint(R.string.hint_password);
			break;
		case R.id.btn_pass_see:
			// Flips showPass and applies the matching eye icon and input type to the password
			// field, using the same two input-type values as the clear button.
			if (!showPass) {
				btnPassSee.setBackgroundResource(R.drawable.password_see);
				editPass.setInputType(0x00000090);
				showPass = true;
			} else {
				btnPassSee.setBackgroundResource(R.drawable.password_hide);
				editPass.setInputType(0x00000081);
				showPass = false;
			}
			break;
		case R.id.btn_loginIn:
			// Both fields must be non-blank after trimming; focus is cleared before the request is
			// sent.
			if (editAccount.getText().toString().trim().equals("")) {
				showToast("用户名不能为空！", Toast.LENGTH_SHORT);
			} else if (editPass.getText().toString().trim().equals("")) {
				showToast("密码不能为空！", Toast.LENGTH_SHORT);
			} else {
				editAccount.clearFocus();
				editPass.clearFocus();
				isClickLogin = true;
				doLogin(LOGININ);
			}
			break;
		case R.id.txt_forgetPass:
			// Opens the reset screen with whatever account is currently typed, even if it is
			// empty.
			Intent intentResetPass = new Intent(LoginActivity.this,
					ResetPasswordActivity.class);
			intentResetPass.putExtra("account", editAccount.getText()
					.toString().trim());
			startActivity(intentResetPass);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	private void doAutoLogin() {
		if (logout.equals("0") && !account.equals("")
				&& !password.equals("")) {
			try {
				Thread.sleep(300);
				doLogin(LOGININ);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, which onSuccess or onFailed hides. Each field is
	 * wrapped as a {value, type:"string"} pair: Imsi is always sent empty, ClientType is always
	 * "1" and ProductType comes from Windows. If building the JSON throws, the timeout message is
	 * toasted and no request is made.
	 */
	private void doLogin(int requestId) {
		CustomProgress.show(this, "正在登录", false, null);
		JSONObject object = null;
		try {
			object = new JSONObject();
			JSONObject accountItem = new JSONObject();
			accountItem.put("value", editAccount.getText().toString().trim());
			accountItem.put("type", "string");

			JSONObject passwordItem = new JSONObject();
			passwordItem.put("value", editPass.getText().toString().trim());
			passwordItem.put("type", "string");

			JSONObject versionItem = new JSONObject();
			versionItem.put("value", VersionUtil.getVerName(this));
			versionItem.put("type", "string");

			JSONObject imsiItem = new JSONObject();
			imsiItem.put("value", "");
			imsiItem.put("type", "string");

			JSONObject clientTypeItem = new JSONObject();
			clientTypeItem.put("value", "1");
			clientTypeItem.put("type", "string");

			JSONObject productTypeItem = new JSONObject();
			productTypeItem.put("value", Windows.productType);
			productTypeItem.put("type", "string");

			JSONObject userLoginHXReq = new JSONObject();
			userLoginHXReq.put("Account", accountItem);
			userLoginHXReq.put("Password", passwordItem);
			userLoginHXReq.put("Version", versionItem);
			userLoginHXReq.put("Imsi", imsiItem);
			userLoginHXReq.put("ClientType", clientTypeItem);
			userLoginHXReq.put("ProductType", productTypeItem);

			object.put("userLoginHXReq", userLoginHXReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The task is told the method name "userLoginHX" and receives that name and the serialized
		// request as its two parameters; a new task is created on every call.
		soapTask = new SoapTask("userLoginHX", this, requestId);
		soapTask.execute(new String[] { "userLoginHX",
				object.toString() });
	}

	/**
	 * Finishes after starting IndexActivity, so back from the index does not return to this
	 * screen.
	 */
	private void enterNext() {
		Intent intentEntercom = new Intent(LoginActivity.this,
				IndexActivity.class);
		startActivity(intentEntercom);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	public void onFailed(String errorInfo, String methodName, int requestId) {
		// Any transport failure hides the progress dialog and shows the same timeout message,
		// whatever the errorInfo.
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
		isClickLogin = false;
	}

	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		try {
			// The reply is read as Body → userLoginHXRes → Result; a missing key throws
			// JSONException, which is caught at the end and abandons the rest of the handling.
			JSONObject bodyJson = json.getJSONObject("Body");
			if (methodName.equals("userLoginHX")) {
				JSONObject userLoginHXRes = bodyJson
						.getJSONObject("userLoginHXRes");
				int result = userLoginHXRes.getInt("Result");
				if (result == 0) {
					String UserType = userLoginHXRes.getString("UserType");
					// Even with Result 0, UserType "2" or "3" is reported as a nonexistent user
					// and nothing is stored.
					if (UserType.equals("2") || UserType.equals("3")) {
						showToast("用户不存在！", Toast.LENGTH_SHORT);
					} else {
						// 限制密码强度
						if (editPass.length() < 8) {
							// 小于8位
							enterResetPass();
							return;
						} else {
							if (CheckInputUtil.isNumber(editPass.getText()
									.toString().trim())) {
								// 数字
								enterResetPass();
								return;
							}
							if (CheckInputUtil.isChar(editPass.getText()
									.toString().trim())) {
								// 大小写
								enterResetPass();
								return;
							}
							if (CheckInputUtil.isSpecialChar(editPass.getText()
									.toString().trim())) {
								// 特殊字符
								enterResetPass();
								return;
							}
						}

						// Reached only if the password is at least 8 characters and none of the
						// three CheckInputUtil checks returned true; otherwise enterResetPass runs
						// and no session data is stored.
						Windows.gifFlag = 0;
						Windows.loginSession = userLoginHXRes
								.getString("LoginSession");
						Windows.account = userLoginHXRes.getString("Account");
						Windows.password = editPass.getText().toString().trim();
						Windows.modPasswordFlag = 0;
						Windows.pushFlag = userLoginHXRes
								.getString("tykjMsgPushFlag");
						// Mobile and AliasLoginName use optString, so missing keys do not abort
						// the login; the other fields use getString and throw if absent.
						Windows.mobile = userLoginHXRes.optString("Mobile");
						Windows.userType = userLoginHXRes.getString("UserType");
						Windows.directionalFlowFlag = "1";
						Windows.first = true;
						Windows.showlist = false;
						Windows.voiceBaseUrl = userLoginHXRes
								.getString("VoiceBaseUrl");
						Windows.fullVoicePushBaseUrl = userLoginHXRes
								.getString("FullVoicePushBaseUrl");
						Windows.fullVoicePlayBaseUrl = userLoginHXRes
								.getString("FullVoicePlayBaseUrl");
						Windows.dayCaptureFlag = userLoginHXRes
								.getString("DayCaptureFlag");
						Windows.aliasLoginName = userLoginHXRes.optString("AliasLoginName");

						// These keys are the ones initValue reads on the next launch, so the form
						// comes back prefilled; logout "0" is stored under its own key.
						LocalStorageUtil.setItem(this, "remberLoginIdFlag", "1");
						LocalStorageUtil.setItem(this, "remberLoginId", editAccount
								.getText().toString().trim());
						LocalStorageUtil
								.setItem(this, "remberPasswordFlag", "1");
						LocalStorageUtil.setItem(this, "remberPassword",
								editPass.getText().toString().trim());
						LocalStorageUtil.setItem(this, "logout", "0");

						// Mirrors the session values under separate SharedPreferenceUtils keys.
						SharedPreferenceUtils.saveData(context,
								"key_phone_number",
								userLoginHXRes.optString("Mobile"));
						SharedPreferenceUtils.saveData(context,
								"key_account", editAccount.getText().toString().trim());
						SharedPreferenceUtils.saveData(context,
								"key_password", editPass.getText().toString().trim());
						SharedPreferenceUtils.saveData(context,
								"key_login_session", userLoginHXRes
										.getString("LoginSession"));
						SharedPreferenceUtils.saveData(context,
								"key_alias_login_name", userLoginHXRes
								.optString("AliasLoginName"));
						SharedPreferenceUtils.saveData(context,
								"key_tykj_msg_push_flag",
								userLoginHXRes.getString("tykjMsgPushFlag"));
						SharedPreferenceUtils.saveData(context,
								"key_day_capture_flag",
								userLoginHXRes.getString("DayCaptureFlag"));
						SharedPreferenceUtils.saveData(context,
								"key_user_type",
								userLoginHXRes.getString("UserType"));
						// Push is initialised before leaving, and enterNext then finishes this
						// activity.
						initPush();
						enterNext();
					}
				} else if (result == 1) {
					showToast("用户名不存在！", Toast.LENGTH_SHORT);
				} else if (result == 2) {
					// Result 2 (wrong password): FailureNum defaults to 0 when absent, which
					// selects the plain error tip; the password field is cleared for the retry.
					int failureNum = userLoginHXRes.optInt("FailureNum");
					showPasswordErrorDialog(failureNum, false);
					editPass.setText("");
				} else if (result == 3) {
					showToast("客户端版本过低，请升级最新版本！", Toast.LENGTH_SHORT);
				} else if (result == 4) {
					// Result 4 only shows the message; the form is left unchanged.
					showToast("检测到您的账号在多个终端登录，存在被盗风险，系统已为您冻结，如需帮助请致电：4000000000", Toast.LENGTH_SHORT);
				} else if (result == 5) {
					// Result 5 opens the dialog in its locked form, where the failure count is not
					// used.
					showPasswordErrorDialog(0, true);
					editPass.setText("");
				} else if (result == 6) {
					// Result 6 goes straight to the forced password-change prompt.
					enterResetPass();
				} else {
					// Any Result code other than 0–6 falls back to the timeout message.
					showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 强制修改密码
	 */
	private void enterResetPass() {
		// Single-button alert that cannot be dismissed by back; confirming opens
		// ResetPasswordActivity with the current account, and cancelCallback does nothing.
		ConfirmUtil.shortAlertSingle(this, false, "温馨提示",
				"您的密码过于简单，为了您的账号安全，请修改密码！", new AlertCallback() {
					@Override
					public void confirmCallback() {
						Intent intentResetPass = new Intent(LoginActivity.this,
								ResetPasswordActivity.class);
						intentResetPass.putExtra("account", editAccount
								.getText().toString().trim());
						startActivity(intentResetPass);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

					@Override
					public void cancelCallback() {
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// back from a password reset of the remembered account: fill in the new password
		String remembered = LocalStorageUtil.getItem(this, "remberPassword");
		// The stored value is read again on every restart; the field is overwritten only when it
		// differs from the cached password, so otherwise what the user typed is kept.
		if (!remembered.equals(password)) {
			password = remembered;
			editPass.setText(password);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not simply close the screen: confirming finishes this activity and then asks
		// ClientApplication to exit.
		ConfirmUtil.shortAlert(this, false, null, "确定要退出吗？", new AlertCallback() {
			@Override
			public void confirmCallback() {
				LoginActivity.this.finish();
				ClientApplication.getInstance().exit();
			}

			@Override
			public void cancelCallback() {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
