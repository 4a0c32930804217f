/*
 * Collects a feedback text and a contact number, checks that neither is blank, and sends both as a
 * "suggestion" SOAP call through SoapTask, with this activity receiving the result through
 * onSuccess or onFailed. A progress dialog is shown before the request and hidden in onFailed and
 * in onSuccess. When the result is 0, the form is swapped for a success panel and the screen
 * closes two seconds later. When the result is 2 or 11, the user is asked to log in again:
 * WsUtil.reLogin runs on a background thread and posts its result to the handler created in
 * initHandler.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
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
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * 用户提交意见
 * 
 */
public class CommentActivity extends BasicActivity implements
		SoapTaskListener {
	
	private ImageButton btn_back;
	
	/**
	 * Holds this activity so that anonymous listeners and callbacks can use it as the Context,
	 * where a bare this would mean the inner class.
	 */
	private CommentActivity mActivity;
	
	private EditText edit_comment, edit_tel;
	
	private Button btn_submit;
	
	private LinearLayout success_after_rl, success_before_rl;
	
	/**
	 * The request in flight; doComments cancels it before starting another, so a repeated submit
	 * replaces the earlier request.
	 */
	private SoapTask task;
	
	private Handler handler;
	
	/**
	 * Passed to SoapTask as the request id, but the callbacks branch on methodName, not on this
	 * value.
	 */
	private final int SUGGESTION_REQUEST = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// initHandler runs before initView, so handler exists before the submit button, and
		// through it reLogin, can be reached.
		initValue();
		initHandler();
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	private void initValue(){
		mActivity = this;
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		success_after_rl = (LinearLayout) findViewById(R.id.success_after_rl);
		success_before_rl = (LinearLayout) findViewById(R.id.success_before_rl);
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		// Pre-fills the contact field from Windows.mobile; the user can still edit it.
		edit_tel.setText(Windows.mobile);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// trim makes whitespace-only input count as empty; the comment is checked first,
				// so when both fields are empty only the comment prompt shows.
				if (edit_comment.getText().toString().trim().equals("")){
					showToast("请输入提交意见！", Toast.LENGTH_SHORT);
				} else if (edit_tel.getText().toString().trim().equals("")){
					showToast("请输入联系方式！", Toast.LENGTH_SHORT);
				} else {
					doComments(SUGGESTION_REQUEST);
				}
			}
		});
	}
	
	/**
	 * 提交意见
	 * @param requestCode
	 */
	private void doComments(int requestCode){
		// Each field is wrapped as {"value": ..., "type": "string"} under suggestionReq; for
		// example, a contact of "123" becomes MobileTel {"value":"123","type":"string"}. The
		// suggestion text is sent untrimmed, even though validation trims it.
		JSONObject params = null;
		try {
			params= new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject Suggestion = new JSONObject();
			Suggestion.put("value", edit_comment.getText()
					.toString());
			Suggestion.put("type", "string");
			JSONObject SuggestionType = new JSONObject();
			SuggestionType.put("value", "1");
			SuggestionType.put("type", "string");
			JSONObject ClientType = new JSONObject();
			ClientType.put("value", "2");
			ClientType.put("type", "string");
			JSONObject ClientVersion = new JSONObject();
			ClientVersion.put("value", "");
			ClientVersion.put("type", "string");
			JSONObject MobileTel = new JSONObject();
			MobileTel.put("value", edit_tel.getText().toString());
			MobileTel.put("type", "string");
			
			JSONObject reqrcds = new JSONObject();
			reqrcds.put("Account", Account);
			reqrcds.put("LoginSession", LoginSession);
			reqrcds.put("Suggestion", Suggestion);
			reqrcds.put("SuggestionType", SuggestionType);
			reqrcds.put("ClientType", ClientType);
			reqrcds.put("ClientVersion", ClientVersion);
			reqrcds.put("MobileTel", MobileTel);
			params.put("suggestionReq", reqrcds);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("suggestion", this, requestCode);
		// The task receives the method name and the serialized parameters as its two arguments.
		task.execute(new String[] { "suggestion", params.toString() });
	}

	@Override
	public void onFailed(String result, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(JSONObject result, String methodName, int requestId) {
		try {
			// The reply is read as Body.suggestionRes.Result; a missing key throws, and the catch
			// below shows the generic failure message.
			JSONObject jsonObj = result.getJSONObject("Body");
			// Replies for any other method name are ignored, and they do not hide the progress
			// dialog.
			if (methodName.equals("suggestion")) { 
				CustomProgress.hideProgressDialog();
				JSONObject res = jsonObj.getJSONObject("suggestionRes");
				int Result = res.getInt("Result");
				if (Result == 0){
					showToast("您的宝贵意见或建议已成功反馈!", Toast.LENGTH_SHORT);
					success_before_rl.setVisibility(View.GONE);
					success_after_rl.setVisibility(View.VISIBLE);
					// The close is posted 2000 ms later, so the success panel stays on screen for
					// about two seconds.
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
							overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);		
						}
					}, 2000);
				} else if (Result == 2 || Result == 11){
					reLogin();
				} else {
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
			showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
		}
	}
	
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 重新登录结果
					case 16674:
							CustomProgress.hideProgressDialog();
							int result = (Integer) msg.obj;
							// On 0 the user stays on this form to submit again; any other value
							// opens LoginActivity on top of it.
							if (result == 0) {
								Toast.makeText(mActivity, "登录成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity, "请求失败",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(mActivity,
										LoginActivity.class);
								startActivity(intent);
							}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Confirming shows a progress dialog and calls WsUtil.reLogin on a new thread. The result
	 * comes back through handler, so the toast and the activity start happen in handleMessage.
	 * Cancelling does nothing and leaves the form as it was.
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示",
				"您的账户已在其他手机或平板上登录，请重新登录！",
				new AlertCallback() {

					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录", false, null);
						new Thread() {
							@Override
							public void run() {
								super.run();
								int result = WsUtil.reLogin();
								Message message = handler.obtainMessage();
								message.what = 16674;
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
	public void onBackPressed() {
		// Back closes with the same exit animation as the on-screen back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
