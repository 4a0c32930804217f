/*
 * Shows the signed-in user's login alias and bound phone number, taken from the shared static
 * fields of Windows, and lets the user edit both, open the password screen, or log out. An edit is
 * committed when its field loses focus. The focus listener validates the text and, if it differs
 * from the stored value, builds a nested JSON request and starts a SoapTask with this activity as
 * listener. onSuccess and onFailed branch on the method name to update Windows, restore the field,
 * or call reLogin. reLogin runs WsUtil.reLogin on a worker thread and posts the result back
 * through handler.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralviria.tykj.ClientApplication;
import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

public class MyInfoActivity extends BasicActivity implements View.OnClickListener,
		SoapTaskListener {

	/**
	 * Set in onCreate and used by onTouchEvent to hide the soft keyboard.
	 */
	InputMethodManager manager;

	private ImageButton btn_back;
	private EditText edit_aliasName, edit_bind_tel;
	private RelativeLayout rl_modPass, rl_login_out;

	/**
	 * Holds the most recent request; the alias and phone requests cancel it before replacing it.
	 */
	private SoapTask task;

	/**
	 * Passed through SoapTask to the listener callbacks; onSuccess and onFailed dispatch on the
	 * method name, not on these codes.
	 */
	private final int LOGININOUT = 0, REQUEST_SETALIASNAME = 1,
			REQUEST_MODITY_TEL = 2;

	/**
	 * Refers to this activity, so anonymous listeners and callbacks have a context for toasts,
	 * dialogs and intents.
	 */
	private MyInfoActivity mActivity;

	private Handler handler;

	/**
	 * Hold the trimmed value sent in the last alias or phone request; on result 0, onSuccess
	 * copies them into Windows, so they must be set before the request starts.
	 */
	private String aliasName, bindTel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);

		// 获取InputMethodManager，隐藏软键盘
		manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));

		// mActivity is assigned first because the handler and the listeners wired in initView use
		// it as their context.
		initValue();
		initHandler();
		initView();
	}

	private void initValue() {
		mActivity = this;
	}

	private void initHandler() {
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread even though
		// the reLogin worker thread is what posts the message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 16693:// 重新登录的结果
					CustomProgress.hideProgressDialog();
					// msg.obj is the boxed int from WsUtil.reLogin; 0 keeps the user here, and any
					// other value opens LoginActivity and finishes this screen.
					int b = (Integer) msg.obj;
					if (b == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(MyInfoActivity.this,
								LoginActivity.class);
						startActivity(intent);
						MyInfoActivity.this.finish();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		edit_aliasName = (EditText) findViewById(R.id.edit_aliasName);
		edit_bind_tel = (EditText) findViewById(R.id.edit_bind_tel);
		rl_modPass = (RelativeLayout) findViewById(R.id.rl_modPass);
		rl_login_out = (RelativeLayout) findViewById(R.id.rl_login_out);

		// These Windows values are also the baseline that the focus listeners compare against and
		// restore on an empty, invalid or failed edit.
		edit_aliasName.setText(Windows.aliasLoginName);
		edit_bind_tel.setText(Windows.mobile);
		
		edit_aliasName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus leaves the field; for example, " bob " trims to "bob", and
				// if Windows.aliasLoginName is already "bob" no request is sent.
				if (!hasFocus) {
					aliasName = edit_aliasName.getText().toString().trim();
					if (aliasName.equals("")) {
						showToast("登录昵称不能为空", Toast.LENGTH_SHORT);
						edit_aliasName.setText(Windows.aliasLoginName);
					} else if (!Windows.aliasLoginName.equals(aliasName)) {
						setAliasLoginName(REQUEST_SETALIASNAME, aliasName);
					}
				}
			}
		});
		
		edit_bind_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					bindTel = edit_bind_tel.getText().toString().trim();
					if (bindTel.equals("")) {
						showToast("手机号码不能为空", Toast.LENGTH_SHORT);
						edit_bind_tel.setText(Windows.mobile);
					} else if (bindTel.length() != 11) {
						showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
						edit_bind_tel.setText(Windows.mobile);
					} else if (!Windows.mobile.equals(bindTel)) {
						modifyUserInfo(REQUEST_MODITY_TEL, bindTel);
					}
				}
			}
		});

		btn_back.setOnClickListener(this);
		rl_modPass.setOnClickListener(this);
		rl_login_out.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_back:
			// Matches onBackPressed, including the exit animation.
			this.finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;

		case R.id.rl_modPass:
			enterActivity(ModPasswordActivity.class);
			break;

		case R.id.rl_login_out:

			// Logout runs only from the confirm button; cancel leaves everything unchanged.
			AlertCallback alertCallback = new AlertCallback() {

				@Override
				public void confirmCallback() {
					doLoginout(LOGININOUT);
				}

				@Override
				public void cancelCallback() {
				}
			};
			ConfirmUtil.shortAlert(mActivity, false, null, "确定要退出登录？",
					alertCallback);

			break;

		default:
			break;
		}

	}

	/**
	 * 进入Activity简便方法，默认有动画
	 * 
	 * @param cls
	 */
	private void enterActivity(Class<?> cls) {
		// Opens the target screen on top of this one without finishing it.
		Intent it = new Intent(mActivity, cls);
		startActivity(it);
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 修改登录昵称
	 * 
	 * @param request
	 * @param aliasName
	 */
	private void setAliasLoginName(int request, String aliasName) {
		// Each parameter is wrapped as {"value": ..., "type": "string"} under a key, and these are
		// grouped inside "setAliasLoginNameReq", which also carries the stored account, session
		// and password.
		JSONObject jsonObject;

		try {

			jsonObject = new JSONObject();
			JSONObject jsonObject_account = new JSONObject();
			jsonObject_account.put("value", Windows.account);
			jsonObject_account.put("type", "string");

			JSONObject jsonObject_loginSession = new JSONObject();
			jsonObject_loginSession.put("value", Windows.loginSession);
			jsonObject_loginSession.put("type", "string");

			JSONObject jsonObject_password = new JSONObject();
			jsonObject_password.put("value", Windows.password);
			jsonObject_password.put("type", "string");

			JSONObject jsonObject_aliasLoginName = new JSONObject();
			jsonObject_aliasLoginName.put("value", aliasName);
			jsonObject_aliasLoginName.put("type", "string");

			JSONObject jsonObject_setAliasLoginNameReq = new JSONObject();
			jsonObject_setAliasLoginNameReq.put("Account", jsonObject_account);
			jsonObject_setAliasLoginNameReq.put("LoginSession",
					jsonObject_loginSession);
			jsonObject_setAliasLoginNameReq.put("Password", jsonObject_password);
			jsonObject_setAliasLoginNameReq.put("AliasLoginName",
					jsonObject_aliasLoginName);

			jsonObject.put("setAliasLoginNameReq", jsonObject_setAliasLoginNameReq);

		} catch (Exception e) {
			// If building the JSON fails, a toast is shown and no request or progress dialog is
			// started.
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Cancelled before the field is overwritten so that the earlier alias or phone request
		// does not keep running alongside the new one.
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		// The method name given here comes back as methodName in onSuccess and onFailed, which use
		// it to pick the response key and the field to update.
		task = new SoapTask("setAliasLoginName", this, request);
		task.execute("setAliasLoginName", jsonObject.toString());

	}

	/**
	 * Uses the same envelope as setAliasLoginName, but sends account, session and the new number
	 * as "Phone" inside "modifyUserInfoReq".
	 */
	private void modifyUserInfo(int request, String bindTel) {

		JSONObject jsonObject;

		try {

			jsonObject = new JSONObject();
			JSONObject jsonObject_account = new JSONObject();
			jsonObject_account.put("value", Windows.account);
			jsonObject_account.put("type", "string");

			JSONObject jsonObject_loginSession = new JSONObject();
			jsonObject_loginSession.put("value", Windows.loginSession);
			jsonObject_loginSession.put("type", "string");

			JSONObject jsonObject_bindTel = new JSONObject();
			jsonObject_bindTel.put("value", bindTel);
			jsonObject_bindTel.put("type", "string");

			JSONObject jsonObject_modifyUserInfoReq = new JSONObject();
			jsonObject_modifyUserInfoReq.put("Account", jsonObject_account);
			jsonObject_modifyUserInfoReq.put("LoginSession",
					jsonObject_loginSession);
			jsonObject_modifyUserInfoReq.put("Phone", jsonObject_bindTel);

			jsonObject.put("modifyUserInfoReq", jsonObject_modifyUserInfoReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("modifyUserInfo", this, request);
		task.execute("modifyUserInfo", jsonObject.toString());
	}

	/**
	 * 退出登录
	 * 
	 * @param request
	 */
	private void doLoginout(int request) {

		// The progress dialog is shown before the JSON is built; it is hidden in onSuccess or
		// onFailed.
		CustomProgress.show(mActivity, "正在退出登录", false, null);

		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject();

			JSONObject jsonObject_account = new JSONObject();
			jsonObject_account.put("value", Windows.account);
			jsonObject_account.put("type", "string");

			JSONObject jsonObject_loginSession = new JSONObject();
			jsonObject_loginSession.put("value", Windows.loginSession);
			jsonObject_loginSession.put("type", "string");

			JSONObject jsonObject_loginOut = new JSONObject();
			jsonObject_loginOut.put("Account", jsonObject_account);
			jsonObject_loginOut.put("LoginSession", jsonObject_loginSession);

			jsonObject.put("userLogoutReq", jsonObject_loginOut);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The response is handled in the "userLogout" branch of onSuccess.
		task = new SoapTask("userLogout", this, request);
		task.execute("userLogout", jsonObject.toString());
	}

	@Override
	public void onFailed(String msg, String methodName, int request) {
		// Restores the field that belongs to the failed method, so the screen shows the last value
		// the server accepted; a failed logout only hides progress and shows a toast.
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
		if (methodName.equals("modifyUserInfo")) {
			edit_bind_tel.setText(Windows.mobile);
		} else if (methodName.equals("setAliasLoginName")) {
			edit_aliasName.setText(Windows.aliasLoginName);
		}
	}

	@Override
	public void onSuccess(JSONObject JSONArray, String methodName, int request) {
		try {
			// Responses are read as Body, then "<method>Res", then the integer Result; a missing
			// key or wrong type falls through to the catch below.
			JSONObject map = (JSONObject) JSONArray.getJSONObject("Body");

			if (methodName.equals("userLogout")) {

				CustomProgress.hideProgressDialog();

				map = map.getJSONObject("userLogoutRes");

				int result = map.getInt("Result");

				// On 0 the session fields in Windows are cleared and the "logout" flag is stored
				// as "1". LoginActivity is then opened, and both this screen and IndexActivity are
				// closed. Results 1 and 2 only show a toast.
				if (result == 0) {// 退出成功

					if (Windows.userType.equals("1")) {

					}

					Windows.changeFragment = 0;
					Windows.indexFlag = 1;
					Windows.hasNewImageOrRecord = false;
					Windows.account = "";
					Windows.loginSession = "";
					Windows.searchinfo = "";

					// 保存logout状态
					LocalStorageUtil.setItem(mActivity, "logout", "1");
					Intent i = new Intent(mActivity, LoginActivity.class);
					startActivity(i);

					if (mActivity != null) {
						mActivity.finish();
						ClientApplication.getInstance()
								.removeOtherSingleActivity(IndexActivity.class);
					}

				} else if (result == 1) {
					Toast.makeText(mActivity, "用户名不存在!", Toast.LENGTH_SHORT)
							.show();
				} else if (result == 2) {
					Toast.makeText(mActivity, "Session已过期!", Toast.LENGTH_SHORT)
					.show();
				}

			} else if (methodName.equals("modifyUserInfo")) {

				CustomProgress.hideProgressDialog();

				map = map.getJSONObject("modifyUserInfoRes");

				int result = map.getInt("Result");

				// On 0 the new number becomes the baseline; on 2 or 11 the typed number stays in
				// the field while reLogin asks the user to log in again; any other code restores
				// the old number.
				if (result == 0) {
					Windows.mobile = bindTel;
					showToast("绑定手机号码修改成功！", Toast.LENGTH_SHORT);
					edit_bind_tel.clearFocus();
				} else if (result == 2 || result == 11) {// 需要重新登录
					reLogin();
				} else {
					edit_bind_tel.setText(Windows.mobile);
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}

			} else if (methodName.equals("setAliasLoginName")) {

				CustomProgress.hideProgressDialog();

				map = map.getJSONObject("setAliasLoginNameRes");

				int result = map.getInt("Result");

				if (result == 0) {
					Windows.aliasLoginName = aliasName;
					showToast("登录昵称修改成功！", Toast.LENGTH_SHORT);
					edit_aliasName.clearFocus();
				} else if (result == 2 || result == 11) {// 需要重新登录
					reLogin();
				} else if (result == 4) {
					edit_aliasName.setText(Windows.aliasLoginName);
					showToast("该登录昵称已存在，请重新设置~", Toast.LENGTH_SHORT);
				} else {
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}

			}

		} catch (Exception e) {
			// Hides progress so that a malformed response does not leave the dialog open.
			CustomProgress.hideProgressDialog();
			showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Shows a single-button alert; only confirming it starts the background relogin, whose result
	 * reaches the handler case above.
	 */
	private void reLogin() {
		AlertCallback alertCallback = new AlertCallback() {

			@Override
			public void confirmCallback() {
				// 重新登录
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread() {
					public void run() {
						super.run();
						// WsUtil.reLogin runs on this worker thread, not the UI thread; its int
						// result is boxed into the message object that the handler unboxes.
						int b = WsUtil.reLogin();
						Message mes = handler.obtainMessage();
						mes.what = 16693;
						mes.obj = b;
						handler.sendMessage(mes);
					}
				}.start();

			}

			@Override
			public void cancelCallback() {
			}
		};
		ConfirmUtil
				.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！",
						alertCallback);
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back button.
		this.finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reaches here only for touches that no child view consumed. Clearing focus from both
		// fields fires their focus listeners, so tapping empty space commits a pending edit.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				edit_aliasName.clearFocus();
				edit_bind_tel.clearFocus();
			}
		}
		return super.onTouchEvent(event);
	}
}
