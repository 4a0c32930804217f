/*
 * Sends a camera's new Wi-Fi network to the server through setWifi. onCreate takes the Terminal
 * and the chosen Wifissid from the extras, shows the network name and security type, and hides the
 * password box for an open network. The set button checks the password and calls setWifi. Its
 * reply closes the screen on success, or sends the user to login when the session is lost.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Wifissid;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * 设置WIFI: moves an online camera (extra "terminal") to the network picked in CameraWifiActivity
 * (extra "wifissid") through setWifi, the counterpart of queryWifi, with the fields the camera's
 * own SET_WIFI_REQ takes (SSID, Security code, Password; "" for an open network).
 */
public class WifiSetActivity extends BasicActivity implements SoapTaskListener {

	/**
	 * Indexed by the network's security code; index 5 (其它) also covers any code outside 0..5.
	 */
	private static final String[] SECURITY = {"无", "WEP", "WPA-PSK", "WPA-PSK /WPA2-PSK", "WPA2-PSK", "其它"};

	private Terminal terminal;
	private Wifissid wifissid;
	private EditText editPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_set);
		terminal = (Terminal) getIntent().getExtras().get("terminal");
		wifissid = (Wifissid) getIntent().getExtras().get("wifissid");
		editPwd = (EditText) findViewById(R.id.edit_wifi_pwd);
		((TextView) findViewById(R.id.txt_wifi_name)).setText(wifissid.getSsid());
		// For example, security 3 shows WPA-PSK /WPA2-PSK, while -1 or 9 fall back to 其它.
		int security = wifissid.getSecurity();
		((TextView) findViewById(R.id.txt_security)).setText("安全性："
				+ (security >= 0 && security < SECURITY.length ? SECURITY[security] : SECURITY[5]));
		// Code 0 is the open network: the password field is hidden and the click handler sends "".
		if (security == 0) {
			editPwd.setVisibility(View.GONE);
		}
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		((Button) findViewById(R.id.btn_wifi_set)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For code 0 any text left in the hidden field is ignored; other codes send the
				// trimmed entry.
				String pwd = wifissid.getSecurity() == 0 ? "" : editPwd.getText().toString().trim();
				// A secured network with an empty password is stopped here, before any request is
				// made.
				if (wifissid.getSecurity() != 0 && pwd.equals("")) {
					Toast.makeText(context, "请输入WIFI密码", Toast.LENGTH_SHORT).show();
					return;
				}
				setWifi(pwd);
			}
		});
	}

	private void setWifi(String pwd) {
		JSONObject params = new JSONObject();
		try {
			JSONObject req = new JSONObject();
			req.put("Account", new JSONObject().put("value", Windows.account).put("type", "string"));
			req.put("LoginSession", new JSONObject().put("value", Windows.loginSession).put("type", "string"));
			req.put("DevID", new JSONObject().put("value", terminal.getDevID()).put("type", "string"));
			req.put("SSID", new JSONObject().put("value", wifissid.getSsid()).put("type", "string"));
			// Security is the only int-typed field; the code goes out as the Wifissid reports it.
			req.put("Security", new JSONObject().put("value", wifissid.getSecurity()).put("type", "int"));
			req.put("Password", new JSONObject().put("value", pwd).put("type", "string"));
			params.put("setWifiReq", req);
		} catch (Exception e) {
			// A JSON error sends nothing and shows no dialog.
			return;
		}
		CustomProgress.show(this, "正在设置", false, null);
		new SoapTask("setWifi", this, 0).execute("setWifi", params.toString());
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		// A missing Result reads as -1 and falls through to the generic message.
		int result = json.optJSONObject("Body").optJSONObject("setWifiRes").optInt("Result", -1);
		if (result == 0) {
			Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
			finish();
		} else if (result == 2 || result == 11) {
			Toast.makeText(this, "您的账户已在其他手机或平板上登录，请重新登录！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// Hides the dialog before telling the user the request failed.
		CustomProgress.hideProgressDialog();
		Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
	}
}
