/*
 * Final step of camera setup, where the user may name the new camera. A rename sound plays when
 * the screen shows, and the confirm button checks the name's weighted length. An empty name
 * finishes at once; any other name is sent as a setDevName request through SoapTask while a
 * progress dialog shows. This activity is the task's listener: success ends setup, and failure
 * shows a toast and keeps the screen open for a retry. Ending setup, here or from the back dialog,
 * broadcasts the close action so listening setup screens finish too.
 */
package com.ralviria.tykj.ui.confdev;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

public class CameraConfCompleteActivity extends BasicActivity implements
		SoapTaskListener {

	private String account;
	private String loginSession;
	private boolean isSuccess;
	private String cameraIdStr;
	private String cameraCodeStr;
	private EditText editSuccess;
	private Button btnSuccess;
	private MediaPlayer mediaPlayerVolume = null;
	private SoapTask task;
	private String name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_conf_complete);
		initData();
		initView();
		
		//播放声音
		try{
			// The player is created here but started in onStart, so the prompt also replays when
			// the user returns to this screen. A failed create leaves the field null, which the
			// catch in onStart and the null check in onDestroy both handle.
			mediaPlayerVolume = MediaPlayer.create(this,
					R.raw.rename);
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
			mediaPlayerVolume.start();
		}catch(Exception e){
			mediaPlayerVolume = null;
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayerVolume != null){
			mediaPlayerVolume.release();
			mediaPlayerVolume = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The buttons carry swapped roles: the negative one, labelled as confirm, broadcasts the
		// close action and then finishes this screen, while the positive one only dismisses the
		// dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确定要退出安装吗").setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intentClose = new Intent();
								intentClose.setAction("com.ralviria.CloseReceiver");
								sendBroadcast(intentClose);
								finish();
							}
						}).setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).create();
		
		dialog.show();
	}

	private void initData() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		loginSession = intent.getStringExtra("loginSession");
		isSuccess = intent.getBooleanExtra("isSuccess", true);
		cameraIdStr = intent.getStringExtra("CAMERA_ID");
		cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
	}

	private void initView() {
		editSuccess = (EditText) findViewById(R.id.editadd_success);
		editSuccess.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared while the field has focus and restored when focus leaves.
				if(hasFocus){
					editSuccess.setHint("");
				}else{
					editSuccess.setHint("请输入摄像机名称");
				}
			}
		});
		btnSuccess = (Button) findViewById(R.id.btn_camera_success);
		btnSuccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is trimmed first, so an all-space entry counts as empty and skips
				// renaming. Under the weighted length, 6 Chinese characters give 12 and pass,
				// while 7 give 14 and are rejected, which also clears the field.
				name = editSuccess.getText().toString().trim();
				if(String_length(name)>12){
					Toast.makeText(CameraConfCompleteActivity.this, "摄像机名称不能超过6个中文字符或者12个英文字符", Toast.LENGTH_LONG).show();
					editSuccess.setText("");
					editSuccess.setHint("");
				}else{
					if (name == null || "".equals(name)) {
						finishConfig();
					} else {
						setCameraName();
					}
				}
			}
		});
		
	}

	/**
	 * 设置摄像机名称
	 */
	private void setCameraName() {
		try{
			// Every field is a value/type pair; ChannelNo is sent as the text "0" tagged as int,
			// and NewName carries the trimmed name.
			JSONObject params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", account);
			Account.put("type", "string");

			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", loginSession);
			LoginSession.put("type", "string");

			JSONObject DevID = new JSONObject();
			DevID.put("value", cameraIdStr);
			DevID.put("type", "string");

			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", "0");
			ChannelNo.put("type", "int");

			JSONObject NewName = new JSONObject();
			NewName.put("value", name);
			NewName.put("type", "string");

			JSONObject setDevNameReq = new JSONObject();

			setDevNameReq.put("Account", Account);
			setDevNameReq.put("LoginSession", LoginSession);
			setDevNameReq.put("DevID", DevID);
			setDevNameReq.put("ChannelNo", ChannelNo);
			setDevNameReq.put("NewName", NewName);

			params.put("setDevNameReq", setDevNameReq);

			// A task from an earlier tap is cancelled before a new one replaces it.
			if (task != null) {
				task.cancel(true);
			}

			CustomProgress.show(this, "正在加载", false, null);

			// This activity is passed as the listener, with method name setDevName and request id
			// 0, and the task receives the method name plus the JSON text.
			task = new SoapTask("setDevName", this, 0);

			task.execute(new String[] { "setDevName", params.toString() });
		}catch(Exception e){
			CustomProgress.hideProgressDialog();
		}
	}

	/**
	 * Hides the progress dialog and leaves the entered name in place, so the user can tap again to
	 * retry.
	 */
	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		Toast.makeText(CameraConfCompleteActivity.this, "设置失败,请稍后重试！",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		finishConfig();
	}

	/**
	 * Broadcasts the close action for any setup screens registered for it, then finishes this one
	 * directly.
	 */
	private void finishConfig() {
		Intent intentClose = new Intent();
		intentClose.setAction("com.ralviria.CloseReceiver");
		sendBroadcast(intentClose);
		finish();
	}
	/**
	 * 计算名称长度：每个中文字符算2个，其他字符算1个
	 */
	public int String_length(String value) {
		// Example: for "ab摄像" the total is 1+1+2+2 = 6. Only characters from U+4E00 to U+9FA5
		// count 2. Text is split by char, so a character outside the basic plane counts once per
		// surrogate, giving 2.
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		/* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
		for (int i = 0; i < value.length(); i++) {
			/* 获取一个字符 */
			String temp = value.substring(i, i + 1);
			/* 判断是否为中文字符 */
			if (temp.matches(chinese)) {
				/* 中文字符长度为2 */
				valueLength += 2;
			} else {
				/* 其他字符长度为1 */
				valueLength += 1;
			}
		}
		return valueLength;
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
