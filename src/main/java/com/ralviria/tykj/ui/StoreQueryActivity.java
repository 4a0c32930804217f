/*
 * Queries the memory card of one camera as soon as the screen opens. It then shows the card state
 * and, for a detected card, its total and free space. queryStoreCapcaity sends the account and
 * session from Windows together with the terminal's DevID. onSuccess maps the Result code to a
 * state text, or returns the user to login when the code is 2 or 11.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * 存储卡: the memory card state of one camera (extra "terminal") from queryStoreCapcaity, whose
 * Result is the card state (100..104) and TotalSize/FreeSize the sizes in M.
 */
public class StoreQueryActivity extends BasicActivity implements SoapTaskListener {

	private Terminal terminal;
	private TextView txtStoreStatus, txtStoreTotal, txtStoreFree;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_query);
		// The extra is required; the terminal's DevID is read when the query is built.
		terminal = (Terminal) getIntent().getExtras().get("terminal");
		txtStoreStatus = (TextView) findViewById(R.id.txt_store_status);
		txtStoreTotal = (TextView) findViewById(R.id.txt_store_total);
		txtStoreFree = (TextView) findViewById(R.id.txt_store_free);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		// Called last, after the text views are found, because the reply writes to them.
		queryStoreCapcaity();
	}

	private void queryStoreCapcaity() {
		JSONObject params = new JSONObject();
		try {
			JSONObject req = new JSONObject();
			req.put("Account", new JSONObject().put("value", Windows.account).put("type", "string"));
			req.put("LoginSession", new JSONObject().put("value", Windows.loginSession).put("type", "string"));
			req.put("DevID", new JSONObject().put("value", terminal.getDevID()).put("type", "string"));
			params.put("queryStoreCapcaityReq", req);
		} catch (Exception e) {
			// A JSON error drops the query quietly, before any progress dialog is shown.
			return;
		}
		CustomProgress.show(this, "正在加载", false, null);
		new SoapTask("queryStoreCapcaity", this, 0).execute("queryStoreCapcaity", params.toString());
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		try {
			// getJSONObject and getInt throw when Body, the Res object or Result is missing, and
			// the catch below handles that.
			JSONObject data = json.getJSONObject("Body").getJSONObject("queryStoreCapcaityRes");
			int code = data.getInt("Result");
			// Codes 2 and 11 count as a lost login: the login screen opens and this screen closes.
			if (code == 2 || code == 11) {
				Toast.makeText(this, "您的账户已在其他手机或平板上登录，请重新登录！", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				return;
			}
			String status;
			// Any code outside 101..104, including 100, reads as no card detected.
			if (code == 101) {
				status = "存储卡正常";
			} else if (code == 102) {
				status = "未格式化";
			} else if (code == 103) {
				status = "存储卡异常";
			} else if (code == 104) {
				status = "存储卡已满";
			} else {
				status = "未检测到存储卡";
			}
			txtStoreStatus.setText(status);
			// Sizes are filled only for 101..104; for any other code the size views keep their
			// layout text.
			if (code > 100 && code <= 104) {
				txtStoreTotal.setText("总容量：" + calcSpace(data.optInt("TotalSize")));
				txtStoreFree.setText("可用容量：" + calcSpace(data.optInt("FreeSize")));
			}
		} catch (Exception e) {
			// Covers missing or malformed reply fields, which show the generic message.
			Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
	}

	/** Sizes are in M; above 1024 they are shown in G with two decimals. */
	private String calcSpace(int size) {
		// For example, 2048 shows 2.00G, while 1024 stays 1024M because the test is strictly
		// greater; 512 shows 512M.
		return size > 1024 ? String.format("%.2fG", size / 1024f) : size + "M";
	}
}
