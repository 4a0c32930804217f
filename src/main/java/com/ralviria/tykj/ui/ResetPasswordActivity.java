/*
 * Resets an account password using an SMS code. One button asks getTelPassword to text a code to
 * the account; the other validates the two password entries and the code, then calls
 * resetPassword. Both requests go through call, which builds the typed JSON body and starts a
 * SoapTask. The replies come back to onSuccess and onFailed. After a successful reset, the new
 * password replaces the remembered login password and the in-memory session password when they
 * belong to the same account.
 */
package com.ralviria.tykj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.CheckInputUtil;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码：帐号（Intent 的 account）、短信验证码（getTelPassword）、两次新密码，提交 resetPassword。
 */
public class ResetPasswordActivity extends BasicActivity implements View.OnClickListener, SoapTaskListener {

	/**
	 * Read on every click and read again in onSuccess after a reset succeeds.
	 */
	private EditText editAccount;
	private EditText editPassFirst;
	private EditText editPassAgain;
	private EditText editPasskey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		editAccount = (EditText) findViewById(R.id.edit_account_resetpass);
		editPassFirst = (EditText) findViewById(R.id.edit_pass_first);
		editPassAgain = (EditText) findViewById(R.id.edit_pass_again);
		editPasskey = (EditText) findViewById(R.id.edit_passkey);
		// Prefills the account from the intent; without the extra the field stays empty.
		editAccount.setText(getIntent().getStringExtra("account"));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_passkey)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_resetpass)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both values are trimmed, so leading and trailing spaces never reach the server.
		String account = editAccount.getText().toString().trim();
		String pass = editPassFirst.getText().toString().trim();
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_passkey:
				if (account.equals("")) {
					showToast("请输入帐号", Toast.LENGTH_SHORT);
				} else {
					// The account is sent as MobileTel, and Type 2 goes with the code request.
					call("getTelPassword", new String[] { "MobileTel", account, "Type", "2" });
				}
				break;
			case R.id.btn_resetpass:
				if (account.equals("")) {
					showToast("请输入帐号", Toast.LENGTH_SHORT);
				} else if (pass.length() < 8) {
					showToast("密码长度不少于8个字符！", Toast.LENGTH_SHORT);
				} else if (CheckInputUtil.isNumber(pass) || CheckInputUtil.isChar(pass)
						|| CheckInputUtil.isSpecialChar(pass)) {
					// Shown when CheckInputUtil's isNumber, isChar or isSpecialChar accepts the
					// password.
					showToast("密码必须包含数字和字母！", Toast.LENGTH_SHORT);
				} else if (!pass.equals(editPassAgain.getText().toString().trim())) {
					showToast("第二次输入的密码与第一次输入的密码不匹配！", Toast.LENGTH_SHORT);
				} else if (editPasskey.getText().toString().trim().equals("")) {
					showToast("验证码不能为空！", Toast.LENGTH_SHORT);
				} else {
					// Sends the trimmed password, the same value onSuccess later stores.
					call("resetPassword", new String[] { "MobileTel", account, "Password", pass,
							"SmsKey", editPasskey.getText().toString().trim() });
				}
				break;
		}
	}

	/** fields: name, value, name, value … (Type is an int, the rest strings) */
	private void call(String method, String[] fields) {
		// fields must come in name, value pairs. Each pair becomes name: {value, type}, and only
		// the name Type is typed int. For example {"MobileTel","a","Type","2"} becomes
		// {"MobileTel":{"value":"a","type":"string"},"Type":{"value":"2","type":"int"}}.
		try {
			JSONObject req = new JSONObject();
			for (int i = 0; i < fields.length; i += 2) {
				JSONObject item = new JSONObject();
				item.put("value", fields[i + 1]);
				item.put("type", fields[i].equals("Type") ? "int" : "string");
				req.put(fields[i], item);
			}
			CustomProgress.show(this, "正在加载", false, null);
			// The body is wrapped as {method + "Req": req}, for example {"resetPasswordReq":
			// {...}}. The method name is also given to the task, so onSuccess can tell the two
			// replies apart.
			new SoapTask(method, this, 0).execute(method, new JSONObject().put(method + "Req", req).toString());
		} catch (JSONException e) {
			// A JSON build error shows the time-out message and sends nothing.
			showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		// A missing Result reads as -1, which counts as a failure in every branch below.
		int result = json.optJSONObject("Body").optJSONObject(methodName + "Res").optInt("Result", -1);
		if (methodName.equals("getTelPassword")) {
			// For the code request only Result 0 means the SMS was sent.
			showToast(result == 0 ? "验证码已经发送到您手机上请查收！" : "获取验证码失败！", Toast.LENGTH_SHORT);
		} else if (result == 0) {
			// the new password replaces the one remembered for this account (login screen, re-login)
			String account = editAccount.getText().toString().trim();
			String pass = editPassFirst.getText().toString().trim();
			// The stored password is replaced only when the reset account is the one remembered
			// for login.
			if (account.equals(LocalStorageUtil.getItem(this, "remberLoginId"))) {
				LocalStorageUtil.setItem(this, "remberPassword", pass);
			}
			// Keeps the in-memory credentials of the current session in step when the reset
			// account is the logged-in one.
			if (account.equals(Windows.account)) {
				Windows.password = pass;
			}
			showToast("密码重置成功！", Toast.LENGTH_SHORT);
			finish();
		} else {
			// Result 2 is reported as a wrong SMS code; every other non-zero code is reported as a
			// plain failure.
			showToast(result == 2 ? "短信验证码错误！" : "密码重置失败！", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onFailed(String error, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		// A transport failure from either request shows the same time-out message.
		showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
	}
}
