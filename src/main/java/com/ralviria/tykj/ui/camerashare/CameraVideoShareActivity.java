/*
 * Manages the sharing of one camera: it checks whether a share is running, starts one, changes its
 * end time or stops it. Each request runs on its own thread through WsUtil and posts exactly one
 * message to the handler. The handler hides the progress dialog and updates the screen on the main
 * thread. The share field holds the running share, and only showShare sets it. It decides whether
 * a newly picked duration is sent at once or kept for the next share. Result 2 or 11 broadcasts
 * com.ralviria.closeShare and closes the screen.
 */
package com.ralviria.tykj.ui.camerashare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.ShareHandlerInfo;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.model.ShareEntity;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.ShareTimeSelectActivity;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.util.ToastUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

/**
 * 分享摄像机: shows whether the camera (extra "deviceId") is shared, shares it for the duration
 * chosen in ShareTimeSelectActivity, changes the duration of a running share and stops it.
 */
public class CameraVideoShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the time picker, checked in onActivityResult.
	 */
	private static final int SELECT_TIME = 1;

	/**
	 * Copied from Windows and the intent once in onCreate, then read by the worker threads.
	 */
	private String account, loginSession, deviceId;
	/** The running share, null while the camera is not shared. */
	private ShareEntity share;
	/** Row chosen in ShareTimeSelectActivity, for TimeUtil.getEndTimeByIndex. */
	private int timeIndex;
	/**
	 * Duration labels from R.array.share_times, indexed by timeIndex. timeIndex starts at 0, so
	 * the first label shows until the user picks another.
	 */
	private String[] times;

	private TextView txt_share_state, txt_share_url, txt_share_time;
	private EditText edit_share_title, edit_share_summary;
	private Button btn_share, btn_cancel_share;

	/**
	 * Created on the main thread, so handleMessage runs there and may update views. Every result
	 * from the worker threads ends up here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first for every message, because each request shows the dialog and posts
			// exactly one message.
			CustomProgress.hideProgressDialog();
			switch (msg.what) {
			// Both query and save answer with the share entity, so the screen is rebuilt from the
			// server's copy.
			case ShareHandlerInfo.QUERY_SHARE_OK:
			case ShareHandlerInfo.SAVE_SHARE_OK:
				showShare((ShareEntity) msg.obj);
				break;
			// An empty query result and a stopped share both put the screen into the not-shared
			// state.
			case ShareHandlerInfo.QUERY_SHARE_NULL:
				showShare(null);
				break;
			case ShareHandlerInfo.CANCEL_SHARE_OK:
				showShare(null);
				ToastUtils.showToast(CameraVideoShareActivity.this, "已停止分享");
				break;
			// The changed duration is shown by querying again, because resetShare returns only a
			// code.
			case ShareHandlerInfo.RESET_SHARE_OK:
				queryShare();
				break;
			case ShareHandlerInfo.QUERY_SHARE_ERROR:
				ToastUtils.showToast(CameraVideoShareActivity.this, WebserviceURL.TimeOutMsg);
				break;
			case ShareHandlerInfo.SAVE_SHARE_ERROR:
				ToastUtils.showToast(CameraVideoShareActivity.this, "分享失败");
				break;
			case ShareHandlerInfo.RESET_SHARE_ERROR:
				ToastUtils.showToast(CameraVideoShareActivity.this, "修改分享时长失败");
				break;
			case ShareHandlerInfo.CANCEL__SHARE_ERROR:
				ToastUtils.showToast(CameraVideoShareActivity.this, "停止分享失败");
				break;
			// Both lost-login results end the screen; only the toast text differs.
			case ShareHandlerInfo.LOGININ_TIMEOUT:
			case ShareHandlerInfo.LOGININ_ON_OTHER:
				ToastUtils.showToast(CameraVideoShareActivity.this,
						msg.what == ShareHandlerInfo.LOGININ_TIMEOUT ? "登录超时" : "您的账户已在其他手机或平板上登录，请重新登录!");
				// 通知实时视频页面一起关闭
				sendBroadcast(new Intent("com.ralviria.closeShare"));
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_video_share);
		account = Windows.account;
		loginSession = Windows.loginSession;
		deviceId = getIntent().getStringExtra("deviceId");
		times = getResources().getStringArray(R.array.share_times);

		txt_share_state = (TextView) findViewById(R.id.txt_share_state);
		txt_share_url = (TextView) findViewById(R.id.txt_share_url);
		txt_share_time = (TextView) findViewById(R.id.txt_share_time);
		edit_share_title = (EditText) findViewById(R.id.edit_share_title);
		edit_share_summary = (EditText) findViewById(R.id.edit_share_summary);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_cancel_share = (Button) findViewById(R.id.btn_cancel_share);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);
		findViewById(R.id.rl_share_time).setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_cancel_share.setOnClickListener(this);
		// Shows the label for index 0 before the user picks a duration.
		txt_share_time.setText(times[timeIndex]);

		// The first query decides which of the share and stop buttons is visible.
		queryShare();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_share_time:
			Intent intent = new Intent(this, ShareTimeSelectActivity.class);
			intent.putExtra("position", timeIndex);
			// The current index is passed so the picker can mark it; the choice comes back to
			// onActivityResult.
			startActivityForResult(intent, SELECT_TIME);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_share:
			saveShare();
			break;
		case R.id.btn_cancel_share:
			cancelShare();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_TIME && resultCode == RESULT_OK && data != null) {
			// A missing position reads as 0, the first duration.
			timeIndex = data.getIntExtra("position", 0);
			txt_share_time.setText(times[timeIndex]);
			// While a share is running, the new duration is sent at once; otherwise it is only
			// kept for the next saveShare.
			if (share != null) {
				resetShare();
			}
		}
	}

	private void showShare(ShareEntity share) {
		// The only place share is set, so it always matches what the screen shows.
		this.share = share;
		if (share == null) {
			txt_share_state.setText(R.string.share_off);
			txt_share_url.setVisibility(View.GONE);
			btn_share.setVisibility(View.VISIBLE);
			btn_cancel_share.setVisibility(View.GONE);
		} else {
			// Shows the end time from the server through parseTime1. The title and summary boxes
			// are refilled from the share, which replaces any text typed there.
			txt_share_state.setText("分享中，截止到" + TimeUtil.parseTime1(share.getEndTime()));
			txt_share_url.setText(share.getFullShareUrl());
			txt_share_url.setVisibility(View.VISIBLE);
			edit_share_title.setText(share.getTitle());
			edit_share_summary.setText(share.getSummary());
			btn_share.setVisibility(View.GONE);
			btn_cancel_share.setVisibility(View.VISIBLE);
		}
	}

	private void queryShare() {
		CustomProgress.show(this, "正在加载", false, null);
		// Runs on a worker thread because the WsUtil calls wait for the server; the thread only
		// posts messages and never touches views.
		new Thread() {
			@Override
			public void run() {
				ShareEntity s = WsUtil.queryShare(account, loginSession, deviceId);
				// A null from WsUtil is treated as a failed call; otherwise the result code is
				// checked for a lost login first.
				if (s == null) {
					send(ShareHandlerInfo.QUERY_SHARE_ERROR, null);
				} else if (!loginLost(s.getResult())) {
					// A reply with no records means no share is running; for example,
					// TotalRecordNum 0 shows the not-shared state.
					send(s.getTotalRecordNum() == 0 ? ShareHandlerInfo.QUERY_SHARE_NULL : ShareHandlerInfo.QUERY_SHARE_OK, s);
				}
			}
		}.start();
	}

	private void saveShare() {
		// The text is read on the main thread before the worker starts.
		final String title = edit_share_title.getText().toString();
		final String summary = edit_share_summary.getText().toString();
		CustomProgress.show(this, "正在分享", false, null);
		new Thread() {
			@Override
			public void run() {
				// The share runs from TimeUtil's start time to the end time for the chosen
				// duration index, and the last argument is sent as an empty string.
				ShareEntity s = WsUtil.saveShare(account, loginSession, deviceId, TimeUtil.getShareStartTime(),
						TimeUtil.getEndTimeByIndex(timeIndex), title, summary, "");
				if (s == null) {
					send(ShareHandlerInfo.SAVE_SHARE_ERROR, null);
				} else if (!loginLost(s.getResult())) {
					send(ShareHandlerInfo.SAVE_SHARE_OK, s);
				}
			}
		}.start();
	}

	private void resetShare() {
		final String title = edit_share_title.getText().toString();
		final String summary = edit_share_summary.getText().toString();
		CustomProgress.show(this, "正在修改", false, null);
		new Thread() {
			@Override
			public void run() {
				// Sends the same fields as saveShare. Result 0 counts as success; any code other
				// than 2 or 11 counts as failure.
				int res = WsUtil.resetShare(account, loginSession, deviceId, TimeUtil.getShareStartTime(),
						TimeUtil.getEndTimeByIndex(timeIndex), title, summary, "");
				if (!loginLost(res)) {
					send(res == 0 ? ShareHandlerInfo.RESET_SHARE_OK : ShareHandlerInfo.RESET_SHARE_ERROR, null);
				}
			}
		}.start();
	}

	private void cancelShare() {
		CustomProgress.show(this, "正在停止分享", false, null);
		new Thread() {
			@Override
			public void run() {
				// Result 0 means the share stopped; 2 and 11 are handled by loginLost; any other
				// code shows the stop-failure toast.
				int res = WsUtil.cancelShare(account, loginSession, deviceId);
				if (!loginLost(res)) {
					send(res == 0 ? ShareHandlerInfo.CANCEL_SHARE_OK : ShareHandlerInfo.CANCEL__SHARE_ERROR, null);
				}
			}
		}.start();
	}

	/** Result 2 (session timed out) or 11 (logged in elsewhere) ends the screen. */
	private boolean loginLost(int result) {
		if (result == 2) {
			send(ShareHandlerInfo.LOGININ_TIMEOUT, null);
		} else if (result == 11) {
			send(ShareHandlerInfo.LOGININ_ON_OTHER, null);
		}
		// True tells the caller that a message was already posted, so it must not post another.
		return result == 2 || result == 11;
	}

	private void send(int what, Object obj) {
		// obtainMessage takes a message from the pool and sets its what and obj.
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
