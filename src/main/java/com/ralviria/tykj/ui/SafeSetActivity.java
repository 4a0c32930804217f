/*
 * Lists every terminal in Windows.terminalList through CameraSafeAdapter and works out whether
 * each one's alarm is switched on. initViewData walks the list one terminal at a time.
 * getAlarmFlag sends a getAlarm SOAP request for the terminal at item_loop, and onSuccess records
 * the flag, advances the index and calls getAlarmFlag again, so only one request is open at a
 * time. Offline terminals are marked off without a request. Once the index passes the end, the
 * adapter is refreshed and the progress dialog is closed.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.adapter.CameraSafeAdapter;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

public class SafeSetActivity extends BasicActivity implements View.OnClickListener,SoapTaskListener{
	private SafeSetActivity mActivity;
	private SoapTask task;
	private ImageButton btn_back;
	private ImageView img_safe_po;
	private ListView lv_cameraSafe;
	private CameraSafeAdapter adapter;
	/**
	 * Index into Windows.terminalList of the terminal whose request is in flight; onSuccess writes
	 * the reply to the entry at this index.
	 */
	private int item_loop;
	private Handler handler;
	private TextView txt_remark_top,txt_no_camera;
	/**
	 * Request id of the first getAlarm call; later calls in the walk pass 0 directly, which is the
	 * same value.
	 */
	private final int GETALARMFLAG=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_set);
		initValue();
		initView();
	}
	
	private void initValue() {
		mActivity=this;
	}
	
	private void initView() {
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		img_safe_po=(ImageView) findViewById(R.id.img_safe_po);
		txt_remark_top=(TextView) findViewById(R.id.txt_remark_top);
		txt_no_camera=(TextView) findViewById(R.id.txt_no_camera);
		lv_cameraSafe=(ListView) findViewById(R.id.lv_cameraSafe);
		
		btn_back.setOnClickListener(this);
		img_safe_po.setOnClickListener(this);
		
		adapter=new CameraSafeAdapter(Windows.terminalList, mActivity);
		lv_cameraSafe.setAdapter(adapter);
		
		initViewData();
	}
	
	private void initViewData(){		
		// Restarts the walk at the first terminal.
		item_loop=0;
		// With an empty list only the no-camera message is shown, no request is sent and the
		// progress dialog never opens.
		if(Windows.terminalList.size()==0){
			txt_remark_top.setVisibility(View.GONE);
			txt_no_camera.setVisibility(View.VISIBLE);
		}else{
			txt_remark_top.setVisibility(View.VISIBLE);
			txt_no_camera.setVisibility(View.GONE);
			CustomProgress.show(mActivity, "正在加载", false, null);
			getAlarmFlag(GETALARMFLAG);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Ends the walk once item_loop reaches the list size. With three terminals, indexes 0, 1 and 2
	 * are handled, and the call with 3 refreshes the adapter and hides the progress dialog.
	 */
	private void getAlarmFlag(int requestId){//获得安全度
		if(item_loop>=Windows.terminalList.size()){
			adapter.notifyDataSetChanged();
			CustomProgress.hideProgressDialog();
			return;
		}
		
		// Any flag other than "Y" marks the terminal off and moves on at once through a direct
		// recursive call, with no network round trip.
		if(!Windows.terminalList.get(item_loop).getOnlineFlag().equals("Y")){//不在线
			Windows.terminalList.get(item_loop).setIsSafeSetOpen(false);
			item_loop++;
			getAlarmFlag(0);
			return;
		}
		
		String devId = Windows.terminalList.get(item_loop).getDevID();
		JSONObject object2=null;
		JSONObject object=null;
		// Uses the same value and type wrapping as the other alarm requests, nested under
		// "getAlarmReq"; only DevID changes between terminals.
		try {
			object=new JSONObject();
			object2=new JSONObject();
			JSONObject json=new JSONObject();
			json.put("value", Windows.account);
			json.put("type", "string");
			object2.put("Account", json);
			json=new JSONObject();
			json.put("value", Windows.loginSession);
			json.put("type", "string");
			object2.put("LoginSession", json);
			json=new JSONObject();
			json.put("value", devId);
			json.put("type", "string");
			object2.put("DevID", json);
			json=new JSONObject();
			json.put("value", "0");
			json.put("type", "string");
			object2.put("ChannelNo", json);
			json=new JSONObject();
			json.put("value", "1");
			json.put("type", "string");
			object2.put("AlarmType", json);
			json=new JSONObject();
			json.put("value", "0");
			json.put("type", "string");
			object2.put("DIDONo", json);//输入开关量
			
			object.put("getAlarmReq", object2);	
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther,
					Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}
		
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("getAlarm", mActivity,requestId);
		task.execute("getAlarm", object.toString());
	}

	/**
	 * Hides the progress dialog and shows the generic error. item_loop is not advanced and no
	 * further call is made, so terminals after this one keep their current flags.
	 */
	@Override
	public void onFailed(String msg, String methodName,int requestId) {		
		CustomProgress.hideProgressDialog();
		Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(JSONObject json, String methodName,int requestId) {
		try {
			JSONObject body = json.getJSONObject("Body");
			if (methodName.equals("getAlarm")) {
				JSONObject data=body.getJSONObject("getAlarmRes");
				int result=data.getInt("Result");
				// optString gives an empty string when AlarmFlag is missing, and that counts as
				// on, since only "0" means off.
				String alarmFlag=data.optString("AlarmFlag");
				if(result==0){
					if(alarmFlag.equals("0")){
						Windows.terminalList.get(item_loop).setIsSafeSetOpen(false);
					}else{
						Windows.terminalList.get(item_loop).setIsSafeSetOpen(true);
					}
					item_loop++;
					getAlarmFlag(0);
				}else if(result==2||result==11){
					CustomProgress.hideProgressDialog();
					Toast.makeText(mActivity, "您的账户已在其他手机或平板上登录，请重新登录！",
							Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					item_loop++;
					getAlarmFlag(0);
				}
			}
		} catch (Exception e) {
			// A malformed reply stops the walk but still refreshes the adapter with the flags
			// gathered so far.
			e.printStackTrace();
			CustomProgress.hideProgressDialog();
			adapter.notifyDataSetChanged();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hides the dialog and stops the pending request before the activity closes.
		CustomProgress.hideProgressDialog();
		if (task != null) {
			task.cancel(true);
		}
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_safe_set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
