/*
 * Shows a camera terminal's cloud recording settings and lets the user switch cloud storage on or
 * off, see the remaining days, renew, open cloud playback or read the help page. Values come from
 * the launching intent and are read before the views are set up. Switch taps build JSON parameters
 * from the shared Windows.account and Windows.loginSession and send them through a SoapTask. The
 * reply comes back to onSuccess, which branches on the method name and updates the terminal, the
 * switch and Windows.terminal. Result codes 2 or 11 start a relogin whose outcome returns through
 * the handler.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * 云服务设置活动类
 */
public class CloudSetActivity extends BasicActivity implements View.OnClickListener,SoapTaskListener{

	private CloudSetActivity mActivity;
	private Terminal terminal;
	private ImageButton btn_back,btn_cloud_open;
	private TextView txt_camera_name;
	private TextView txt_cloud_deadline;
	private Button btn_buy_continue;
	private RelativeLayout rl_cloud_look,rl_cloud_service_explain,rl_buy_continue;
	private LinearLayout rl_deadLine;
	private Handler handler;
	private final int REQUEST_SETYUNSPACE=0;//请求设置云空间
	private final int REQUEST_DELYUNSPACE=1;//请求删除云空间
	private final int QUERY_CLOUD_STORAGE=2;//查询云存储剩余到期时间
	/**
	 * Holds the request currently in flight; each request method cancels the earlier task before
	 * replacing it, so a newer tap supersedes an older one.
	 */
	private SoapTask task;
	private boolean isFromHisToCloudSet=false;//是否由历史云录像进来的
	private int userYunSpace;//用户云空间
	private int dayOrderBefore;//订购的时间
	/**
	 * Decides whether a switch tap closes storage (with confirmation) or opens it, and is kept in
	 * step with the switch drawable after every successful reply.
	 */
	private boolean cloudFlag;//true是打开,false是关闭

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_set);
		// Order matters: initValue fills terminal and cloudFlag, which initView reads to set the
		// name and the initial switch state.
		initValue();
		initHandler();
		initView();
		// dayOrderBefore is 0 when the extra is absent, which hides both the deadline row and the
		// renewal row; a value such as 30 is shown as the text "30".
		if(dayOrderBefore==0){
			rl_deadLine.setVisibility(View.GONE);
			rl_buy_continue.setVisibility(View.GONE);
		}else{
			txt_cloud_deadline.setText(""+dayOrderBefore);
		}
		
	}

	private void initValue() {
		mActivity=CloudSetActivity.this;
		Intent intent=getIntent();
		// getExtras returns null when the intent carries no extras, so this line throws; the
		// "terminal" extra must also be present or the flag check below throws.
		terminal=(Terminal) intent.getExtras().get("terminal");
		isFromHisToCloudSet=(boolean) intent.getExtras().getBoolean("isFromHisToCloudSet",false);
		// Defaults to 0 when absent; this is the value sent as StorageSpace when cloud storage is
		// opened and passed on to the purchase screen.
		userYunSpace=intent.getExtras().getInt("userYunSpace");
		dayOrderBefore=intent.getExtras().getInt("dayOrderBefore",0);
		// Only the string "1" counts as open; any other flag value, "0" included, starts with the
		// switch off.
		if(terminal.getEopenestoreflag().equals("1")){
			cloudFlag=true;
		}else{
			cloudFlag=false;
		}
		
	}

	private void initView() {
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		txt_camera_name=(TextView) findViewById(R.id.txt_camera_name);
		txt_cloud_deadline=(TextView) findViewById(R.id.txt_cloud_deadline);
		btn_buy_continue=(Button) findViewById(R.id.btn_buy_continue);
		rl_cloud_look=(RelativeLayout) findViewById(R.id.rl_cloud_look);
		btn_cloud_open=(ImageButton) findViewById(R.id.btn_cloud_open);
		rl_cloud_service_explain=(RelativeLayout) findViewById(R.id.rl_cloud_service_explain);
		rl_deadLine=(LinearLayout) findViewById(R.id.rl_deadLine);
		rl_buy_continue=(RelativeLayout) findViewById(R.id.rl_buy_continue);
		
		txt_camera_name.setText(terminal.getDevName());
		if(cloudFlag){
			btn_cloud_open.setBackgroundResource(R.drawable.switch_on);
			rl_cloud_look.setVisibility(View.VISIBLE);
		}else{
			btn_cloud_open.setBackgroundResource(R.drawable.switch_off);
			rl_cloud_look.setVisibility(View.GONE);
		}

		btn_back.setOnClickListener(this);
		btn_buy_continue.setOnClickListener(this);
		rl_cloud_look.setOnClickListener(this);
		btn_cloud_open.setOnClickListener(this);
		rl_cloud_service_explain.setOnClickListener(this);
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		// The Handler is built in onCreate without a Looper argument, so it runs on the main
		// thread; the relogin worker thread posts to it so the toast and activity switch happen
		// there.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16694://重新登录结果
					CustomProgress.hideProgressDialog();
					// msg.obj is the Integer from WsUtil.reLogin; 0 only shows a toast, and any
					// other value opens LoginActivity and closes this screen.
					int result_relogin=(Integer) msg.obj;
					switch (result_relogin) {
					case 0:
						//已登录
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
						break;
					default:
						//需重新请求
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(CloudSetActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						break;
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//判断是否由历史云录像activity进来的
			if(isFromHisToCloudSet){
				Windows.isCloudFinishToHis=true;
				Windows.terminal=terminal;				
			}
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.btn_buy_continue:
			//续费按钮
			enterOtherActivity(CloudBuyActivity.class,true);
			break;
		case R.id.rl_cloud_look:
			//判断是否由历史云录像activity进来的
			if(isFromHisToCloudSet){
				//返回到历史云录像行结束
				Windows.isCloudFinishToHis=true;
				Windows.terminal=terminal;
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}else{
				//通知历史云录像做相应的改变
				Windows.isCloudToHis=true;
				//进入到历史云录像界面
				enterOtherActivity(HisVideoActivity.class,false);
			}
			break;
		case R.id.btn_cloud_open:
			// Closing asks for confirmation first because the message warns that all cloud files
			// are deleted; opening is sent at once without a dialog.
			if(cloudFlag){
				ConfirmUtil.shortAlert(mActivity, false, null, "关闭云存储，将会删除所有云存储文件，确定关闭吗？", new AlertCallback() {
					
					@Override
					public void confirmCallback() {
						delYunSpace(REQUEST_DELYUNSPACE);
						
					}
					
					@Override
					public void cancelCallback() {
					}
				});
			}else{
				//申请开通云服务
				setYunSpace(REQUEST_SETYUNSPACE);
			}
			break;
			
		case R.id.rl_cloud_service_explain:
			//云服务说明
			Intent intent=new Intent(mActivity,HelpActivity.class);
			intent.putExtra("helpType", "8");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
		
	}
	
		/**
		 * 进入其它界面
		 * @param cls 需要进入的类
		 * @param isBuy 是否是购买界面
		 */
	private void enterOtherActivity(Class cls,boolean isBuy) {
		Intent intent=new Intent(mActivity,cls);
		// The purchase screen receives the terminal under "key_terminal" and every other screen
		// under "terminal".
		intent.putExtra(isBuy ? "key_terminal" : "terminal", terminal);
		// Only the purchase screen gets the space value and the remaining time, under its keys.
		if(isBuy){
			intent.putExtra("key_cloud_space_type", userYunSpace);
			intent.putExtra("key_cloud_left_day", dayOrderBefore);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}

	/**
	 * 删除云空间
	 */
	private void delYunSpace(int requestType) {
		// Builds {"delYunSpaceReq":{"Account":{...},"LoginSession":{...},"DevID":{...}}}, each
		// inner object holding a value and a type; if building fails, a toast is shown and nothing
		// is sent.
		JSONObject param=null;
		JSONObject account=null;
		JSONObject loginSession=null;
		JSONObject devID=null;
		try {
			param=new JSONObject();
			account=new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			loginSession=new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			devID=new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			JSONObject id=new JSONObject();
			id.put("Account", account);
			id.put("LoginSession", loginSession);
			id.put("DevID", devID);
			param.put("delYunSpaceReq", id);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if(task!=null){
			task.cancel(true);
		}
		// The progress dialog shown here is hidden only in onSuccess or onFailed.
		CustomProgress.show(mActivity,"正在加载", false, null);
		// The method name is passed to both the task and execute; onSuccess branches on this exact
		// string, so it must stay "delYunSpace".
		task=new SoapTask("delYunSpace", this,requestType);
		task.execute("delYunSpace",param.toString());
		
	}

	/**
	 * 设置云空间
	 */
	private void setYunSpace(int requestType) {
		JSONObject param=null;
		try {
			param=new JSONObject();
			JSONObject account=new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			JSONObject loginSession=new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			JSONObject devID=new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			JSONObject storageSpace=new JSONObject();
			// The space goes out as an int value, so a userYunSpace of 5 becomes
			// {"value":5,"type":"int"}.
			storageSpace.put("value", userYunSpace);
			storageSpace.put("type", "int");
			JSONObject id=new JSONObject();
			id.put("Account", account);
			id.put("LoginSession", loginSession);
			id.put("DevID", devID);
			id.put("StorageSpace", storageSpace);
			param.put("setYunSpaceReq", id);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if(task!=null){
			task.cancel(true);
		}
		CustomProgress.show(mActivity,"正在加载", false, null);
		task=new SoapTask("setYunSpace", this,requestType);
		task.execute("setYunSpace",param.toString());
		
	}
	
	/**
	 * 查询云存储
	 */
	private void queryCloudStorageDay(int requestType) {
		JSONObject param=null;
		try {
			param=new JSONObject();
			JSONObject account=new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			JSONObject loginSession=new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			JSONObject devID=new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			JSONObject id=new JSONObject();
			id.put("Account", account);
			id.put("LoginSession", loginSession);
			id.put("DevID", devID);
			param.put("queryCloudStorageDayReq", id);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if(task!=null){
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task=new SoapTask("queryCloudStorageDay", this,requestType,true);
		task.execute("queryCloudStorageDay",param.toString());
		
	}
	@Override
	public void onFailed(String error, String mothodName, int requestType) {
		CustomProgress.hideProgressDialog();
		
	}

	/**
	 * 请求成功时的回调
	 */
	@Override
	public void onSuccess(JSONObject result, String mothodName,int requestType) {
		try {
			// Expects {"Body":{"<method>Res":{"Result":n}}}; a missing key throws, and the catch
			// at the end just hides the progress dialog.
			JSONObject body=result.getJSONObject("Body");
			if(mothodName.equals("setYunSpace")){
				CustomProgress.hideProgressDialog();
				JSONObject res=body.getJSONObject("setYunSpaceRes");
				int returnCode=res.getInt("Result");
				// On code 0 the terminal flag, stored space, switch, cloudFlag and
				// Windows.terminal are all updated together so every reader sees storage as open.
				if(returnCode==0){
					//开通成功
					showToast("云录像开通成功！", Toast.LENGTH_SHORT);
					//设置对应的字段
					terminal.setEopenestoreflag("1");
					// The space is stored as a string, so 5 becomes "5".
					terminal.setEstorgeSpace(""+userYunSpace);
					btn_cloud_open.setBackgroundResource(R.drawable.switch_on);
					rl_cloud_look.setVisibility(View.VISIBLE);
					cloudFlag=true;
					Windows.terminal=terminal;
				}else if(returnCode==2||returnCode==11){//重新登录
					reLogin();
				}else{
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}else if(mothodName.equals("delYunSpace")){
				JSONObject res=body.getJSONObject("delYunSpaceRes");
				int returnCode=res.getInt("Result");
				// Here each branch hides the progress dialog itself, so a successful close and
				// both failure paths all dismiss it.
				if(returnCode==0){
					CustomProgress.hideProgressDialog();
					//关闭成功
					showToast("云录像关闭成功！", Toast.LENGTH_SHORT);
					//设置对应的字段
					terminal.setEopenestoreflag("0");
					btn_cloud_open.setBackgroundResource(R.drawable.switch_off);
					rl_cloud_look.setVisibility(View.GONE);
					cloudFlag=false;
					Windows.terminal=terminal;
				}else if(returnCode==2||returnCode==11){//重新登录
					CustomProgress.hideProgressDialog();
					reLogin();
				}else{
					CustomProgress.hideProgressDialog();
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}else if(mothodName.equals("queryCloudStorageDay")){
				//查询云存储剩余时间
				CustomProgress.hideProgressDialog();
				JSONObject res=body.getJSONObject("queryCloudStorageDayRes");
				int returnCode=res.getInt("Result");
				int day=res.getInt("Day");
				if(returnCode==0){
					dayOrderBefore=day;
					txt_cloud_deadline.setText(""+day);
					if(dayOrderBefore==0){
						rl_deadLine.setVisibility(View.GONE);
						rl_buy_continue.setVisibility(View.GONE);
					}
				}else{
					CustomProgress.hideProgressDialog();
				}
			}
		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
		}
	}
	
	/**
	 * 重新登录
	 */
	private void reLogin() {
		// A single-button alert; confirming shows a progress dialog and runs WsUtil.reLogin on a
		// new thread, which hands its result to the handler with what 16694.
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
			
			@Override
			public void confirmCallback() {
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread(){
					public void run() {
						super.run();
						int result=WsUtil.reLogin();
						Message msg=handler.obtainMessage();
						msg.what=16694;
						msg.obj=result;
						handler.sendMessage(msg);
					};
				}.start();
			}
			
			@Override
			public void cancelCallback() {
			}
		});
	}

	@Override
	public void onBackPressed() {
		//判断是否由历史云录像activity进来的
		if(isFromHisToCloudSet){
			Windows.isCloudFinishToHis=true;
			Windows.terminal=terminal;				
		}
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cloud_set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
