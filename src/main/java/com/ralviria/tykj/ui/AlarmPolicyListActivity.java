/*
 * On create, reads the camera from the intent, attaches an adapter over the policies list, and
 * sends a getAlarm SOAP request behind a progress dialog. The reply arrives through onSuccess or
 * onFailed, and both hide the dialog first. On success the list is cleared and refilled in place,
 * so the adapter created once only needs notifyDataSetChanged. Result 2 or 11 sends the user to
 * login; any other nonzero result shows a toast and leaves the list unchanged.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.AlarmPolicy;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.adapter.AlarmPoliceAdapter;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警时间: the alarm policies of one camera (extra "terminal"), one row per weekday and time range,
 * as getAlarm reports them under AlarmPolicyList.AlarmPolicy (an array, or an object for one).
 */
public class AlarmPolicyListActivity extends BasicActivity implements SoapTaskListener {

	private Terminal terminal;
	private TextView txtNoPolicy;
	private ListView lvAlarmPolice;
	/**
	 * This list is passed to the adapter at creation and afterwards is only cleared and refilled,
	 * never replaced.
	 */
	private List<AlarmPolicy> policies = new ArrayList<AlarmPolicy>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_policy_list);
		// The caller must put a Terminal under the "terminal" extra, because getAlarm reads its
		// DevID immediately.
		terminal = (Terminal) getIntent().getExtras().get("terminal");
		txtNoPolicy = (TextView) findViewById(R.id.txt_no_policy);
		lvAlarmPolice = (ListView) findViewById(R.id.lv_alarm_police);
		lvAlarmPolice.setAdapter(new AlarmPoliceAdapter(this, policies, null));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		getAlarm();
	}

	private void getAlarm() {
		JSONObject params = new JSONObject();
		try {
			JSONObject req = new JSONObject();
			// Each field is sent as a pair of value and type, with type "string", even for the
			// numeric-looking ChannelNo, AlarmType and DIDONo.
			req.put("Account", new JSONObject().put("value", Windows.account).put("type", "string"));
			req.put("LoginSession", new JSONObject().put("value", Windows.loginSession).put("type", "string"));
			req.put("DevID", new JSONObject().put("value", terminal.getDevID()).put("type", "string"));
			req.put("ChannelNo", new JSONObject().put("value", "0").put("type", "string"));
			req.put("AlarmType", new JSONObject().put("value", "1").put("type", "string"));
			req.put("DIDONo", new JSONObject().put("value", "0").put("type", "string"));
			params.put("getAlarmReq", req);
		} catch (Exception e) {
			// If building the request fails, nothing is sent and no progress dialog has been shown
			// yet, so there is nothing to undo.
			return;
		}
		CustomProgress.show(this, "正在加载", false, null);
		// Request id 0 is the only id used, so the callbacks never need to tell requests apart.
		new SoapTask("getAlarm", this, 0).execute("getAlarm", params.toString());
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		// The reply is expected to hold Body.getAlarmRes; optJSONObject returns null when a key is
		// missing.
		JSONObject data = json.optJSONObject("Body").optJSONObject("getAlarmRes");
		// A missing Result reads as -1, which falls into the generic error branch.
		int result = data.optInt("Result", -1);
		// Per the message shown, codes 2 and 11 both mean the session was taken by a login
		// elsewhere, so this screen is replaced by LoginActivity.
		if (result == 2 || result == 11) {
			Toast.makeText(this, "您的账户已在其他手机或平板上登录，请重新登录！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		} else if (result != 0) {
			Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			return;
		}
		// The list is cleared only after a zero result, so an error reply keeps the rows already
		// shown.
		policies.clear();
		JSONObject list = data.optJSONObject("AlarmPolicyList");
		JSONArray items = list == null ? null : list.optJSONArray("AlarmPolicy");
		// A single policy arrives as an object instead of an array, so it is wrapped in a
		// one-element array and handled by the same loop. For example,
		// {"AlarmPolicy":{"Week":"1",...}} yields one row.
		if (items == null && list != null && list.optJSONObject("AlarmPolicy") != null) {
			items = new JSONArray().put(list.optJSONObject("AlarmPolicy"));
		}
		// The null test inside the loop condition skips the loop when there is no list, which
		// leaves policies empty.
		for (int i = 0; items != null && i < items.length(); i++) {
			AlarmPolicy policy = new AlarmPolicy();
			// Missing keys become empty strings through optString, so no row is skipped for
			// lacking a field.
			policy.setWeek(items.optJSONObject(i).optString("Week"));
			policy.setStartTime(items.optJSONObject(i).optString("StartTime"));
			policy.setEndTime(items.optJSONObject(i).optString("EndTime"));
			policies.add(policy);
		}
		((AlarmPoliceAdapter) lvAlarmPolice.getAdapter()).notifyDataSetChanged();
		// The no-policy text appears only when the refreshed list is empty, including when the
		// reply held no AlarmPolicyList.
		txtNoPolicy.setVisibility(policies.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		// Every transport failure shows the same generic message and leaves the current list as it
		// was.
		Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
	}
}
