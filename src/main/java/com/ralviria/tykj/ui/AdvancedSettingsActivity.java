/*
 * Shows and changes one camera's advanced settings: its name, reboot, image inversion, microphone,
 * cloud recording, storage card, Wi-Fi and deletion. Each action builds a JSON request in which
 * every field is wrapped as a value/type pair. Every request carries the account and login session
 * from Windows and the camera's DevID. A SoapTask runs the request and calls back onSuccess or
 * onFailed with the method name. On open, an online camera starts a chain: storage query and
 * inversion query, then cloud days, then (when Day is 0) space types followed by microphone
 * status. An offline camera starts at the cloud days query. Changes made on sub-screens come back
 * through Windows.terminal in onResume.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.ClientApplication;
import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpace;
import com.ralviria.tykj.ui.confdev.AddCameraPreActivity;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and SoapTask listener. onSuccess and onFailed tell
 * responses apart by the method name string. Only the delYunSpace branch also reads the request
 * code.
 */
public class AdvancedSettingsActivity extends BasicActivity implements SoapTaskListener,View.OnClickListener
{	
	private ImageButton btnBack,btnAdImage,btnStoreFlag,btnUpdateFlag,btn_voice_set;
	private EditText editDevName;
	private RelativeLayout rlReboot,rl_ad,rlStoreQuery,rlCloud,rlCameraWifi,rlUpdateVersion,rl_delDev,rl_safe_set,rl_voice_set;
	private LinearLayout rl_out_line;
	private TextView txtStoreMes,txtStoreMesStrong,txt_cloud_msg,txtUpdateVersionStrong;
	
	/**
	 * Holds the latest request started by every builder except the storage query. Each builder
	 * calls cancel on it before replacing it, so a new action cancels whichever of these requests
	 * is still pending.
	 */
	private SoapTask task;
	/**
	 * Set to this in initValue and used as the Context for toasts, dialogs and progress from
	 * inside the anonymous listener and callback classes.
	 */
	private AdvancedSettingsActivity mActivity;
	/**
	 * Created in initHandler on the main thread. It receives the re-login result that the worker
	 * thread in reLogin posts.
	 */
	private Handler handler;
	
	/**
	 * Read from the launching intent. Responses change it in place (name, cloud flag, alarm and
	 * microphone state), and it is handed to every sub-screen and back to the caller.
	 */
	private Terminal terminal;
	/**
	 * When true, leaving through back or the back button returns terminal to the caller with
	 * RESULT_OK (-1).
	 */
	private boolean hisOpenCloud;
	
/**
 * Request codes travel with each SoapTask and come back in the callbacks. Only delYunSpace reads
 * its code, to choose between closing cloud recording and going on to delete the device.
 */
private final int REQUEST_LOCALSTORAGE = 0 ;
	
	private final int REQUEST_ADIMAGEUNVERSION = 1 ;  
	private final int REQUEST_QUERYYUNSPACE=2;//查询卖了多大空间
	private final int REQUEST_SETDEVNAME = 3;
	private final int REQUEST_REBOOT = 4;
	private final int REQUEST_IMAGEINVERSION = 5;
	
	private final int REQUEST_SETYUNSPACE = 6;//设置
	private final int REQUEST_DELYUNSPACE = 7;//删除
	private final int REQUEST_SETCAMERATOP = 8;

	private final int REQUEST_DELYUNBEFOREDELDEV = 9;
	private final int REQUEST_DELDEVICE = 10;
	
	private final int REQUEST_GET_ALARMFLAG = 11;
	private final int REQUEST_SET_ALARMFLAG = 12;
	
	private final int REQUEST_GET_MICROPHINESTATUES = 13;
	private final int REQUEST_SET_MICROPHINESTATUES = 14;
	
	private final int QUERY_CLOUD_STORAGE = 15; // 我云存储的空间
	
	/**
	 * Mirrors the inversion switch. The get reply sets it, a successful set reply flips it, and
	 * onClick always asks for the opposite of its current value.
	 */
	private boolean adImageFlag = false; // 倒转开关
	
	/**
	 * True when the camera's Eopenestoreflag is "1". Decides whether the cloud row reads 使用中 or
	 * 未使用 once the cloud space is known.
	 */
	private boolean cloudFlag = false;  // 云存储是否开启
	private boolean openTopFlag = false;  // 置顶是否开启
	private boolean  MicroPhoneStatus=false;   //麦克风开启状态
	
	/**
	 * The name captured when Enter was pressed. The setDevName reply copies this field, not the
	 * reply, into terminal, so it must hold the name that was sent.
	 */
	private String devName;
	/**
	 * Formats to two decimals with no forced leading digit. calcSpace only uses it for values
	 * above 1024, so the integer part is at least 1.
	 */
	DecimalFormat   df   =new   DecimalFormat("#.00"); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_settings);
		// initValue must run before initView, because initView and initShow read terminal at once.
		// initShow also starts the first requests, so the handler is created before any response
		// can trigger a re-login.
		initValue();
		initHandler();
		initView();
	}
	
	/**
	 * 初始化Handler
	 */
	private void initHandler(){
		// A Handler built with no Looper argument binds to the thread that creates it, here the
		// main thread. handleMessage can therefore touch views and start activities even though
		// the message comes from a worker thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 16644 is the what value that reLogin's worker thread posts; obj is the int
				// returned by WsUtil.reLogin.
				case 16644: // 重新登录结果
					CustomProgress.hideProgressDialog();
					int result = (Integer)msg.obj;
					// 0 means the session was renewed. Only a toast is shown; nothing here
					// re-sends the request that reported the session error.
					if(result == 0){
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
						
					}else{
						// Any non-zero result sends the user to LoginActivity and closes this
						// screen.
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(AdvancedSettingsActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 初始化数据
	 */
	private void initValue(){
		
		mActivity = this;
		// The intent must carry extras with a Terminal under "terminal"; a missing bundle or key
		// makes every later dereference of terminal fail.
		terminal = (Terminal)getIntent().getExtras().get("terminal");
		hisOpenCloud = getIntent().getBooleanExtra("hisOpenCloud", false);
		
		// Cleared so that onResume only reacts to a value written after this screen opened.
		// Without it, a Windows.terminal left from earlier would be applied on the first onResume,
		// which follows onCreate straight away.
		Windows.terminal = null;
		
	}
	
	/**
	 * 初始化View控件
	 */
	private void initView(){
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		editDevName = (EditText)findViewById(R.id.edit_devName);
		rlReboot = (RelativeLayout)findViewById(R.id.rl_reboot);
		rl_ad = (RelativeLayout)findViewById(R.id.rl_ad);
		btnAdImage = (ImageButton)findViewById(R.id.btn_adImage);	
		rlStoreQuery = (RelativeLayout)findViewById(R.id.rl_storeQuery);
		txtStoreMes = (TextView)findViewById(R.id.txt_storeMes);
		txtStoreMesStrong= (TextView)findViewById(R.id.txt_storeMes_strong);
		btnStoreFlag = (ImageButton)findViewById(R.id.btn_storeFlag);
		rlCloud = (RelativeLayout)findViewById(R.id.rl_cloud);
		txt_cloud_msg=(TextView)findViewById(R.id.txt_cloud_msg);
		rlCameraWifi = (RelativeLayout)findViewById(R.id.rl_cameraWifi);
		rlUpdateVersion = (RelativeLayout)findViewById(R.id.rl_updateVersion);
		txtUpdateVersionStrong = (TextView)findViewById(R.id.txt_updateVersion_strong);
		btnUpdateFlag = (ImageButton)findViewById(R.id.btn_updateFlag);
		rl_delDev = (RelativeLayout)findViewById(R.id.rl_delDev);
		rl_safe_set= (RelativeLayout)findViewById(R.id.rl_safe_set);
		rl_voice_set= (RelativeLayout)findViewById(R.id.rl_voice_set);
		btn_voice_set= (ImageButton)findViewById(R.id.btn_voice_set);
		rl_out_line = (LinearLayout)findViewById(R.id.rl_out_line);
		// The microphone row appears only when the flag is exactly "1"; any other value, including
		// empty, hides it.
		if(terminal.getMicroPhoneFlag().equals("1")){
			rl_voice_set.setVisibility(View.VISIBLE);
		}else{
			rl_voice_set.setVisibility(View.GONE);
		}
		
		// The name is saved through the keyboard's Enter key rather than a button. Validation
		// failures restore the stored name in the field.
		editDevName.setOnKeyListener(new View.OnKeyListener()
		{  
		    @Override  
		    public boolean onKey(View v, int keyCode, KeyEvent event)  
		    {  
		  
		        // Only the ACTION_DOWN of Enter is handled, so a single press sends at most one
		        // request; the matching ACTION_UP falls through to false.
		        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)  
		        {      
		        	devName = editDevName.getText().toString();

		        	// An empty name is refused, the old name is put back, and returning true
		        	// consumes the key.
		        	if(devName.equals("")){
						showToast("摄像机名称不能为空", Toast.LENGTH_SHORT);
						editDevName.setText(terminal.getDevName());
						return true;
		        	}
		        	// len counts characters in the CJK-range pattern as 2 and all others as 1.
		        	// Twelve such characters give 24 and pass; thirteen give 26 and are refused;
		        	// 24 Latin letters pass.
		        	if (len(devName) > 24) {
		        		showToast("摄像机名称不能超过12个中文字符或24个英文字符", Toast.LENGTH_SHORT);
		        		editDevName.setText(terminal.getDevName());
		        		return true;
					}
		        	// A request is sent only when the name differs from terminal's. After a
		        	// successful reply updates terminal, pressing Enter again sends nothing.
		        	if(!terminal.getDevName().equals(devName)){
		        		setDevName(REQUEST_SETDEVNAME,devName);
					}
		        }
		  
		        // Returning false leaves other keys, and the handled Enter, to the EditText's
		        // default handling.
		        return false;  
		    }  
		});
		
		btnBack.setOnClickListener(this);
		rlReboot.setOnClickListener(this);
		btnAdImage.setOnClickListener(this);
		rlCloud.setOnClickListener(this);
		rl_delDev.setOnClickListener(this);
		rlUpdateVersion.setOnClickListener(this);		
		rlStoreQuery.setOnClickListener(this);
		rlCameraWifi.setOnClickListener(this);
		rl_safe_set.setOnClickListener(this);
		btn_voice_set.setOnClickListener(this);		
		// Called last because it starts network requests whose replies update the widgets found
		// above.
		initShow();
	}
	
	/**
	 * 初始化显示数据
	 */
	private void initShow(){
		editDevName.setText(terminal.getDevName());
			// The cloud row stays visible only when EstoreFlag is "1"; otherwise cloudFlag keeps
			// its default false.
			if(!terminal.getEstoreFlag().equals("1")){
				rlCloud.setVisibility(View.GONE);
			}else{
				
				if(terminal.getEopenestoreflag().equals("1")){
					cloudFlag = true;
				}else{
					cloudFlag = false;					
				}		
			}
			// Placeholder texts until the queryStoreCapcaity reply maps its result code to a
			// status.
			txtStoreMesStrong.setText("未检测到存储卡");
			txtStoreMes.setText("存储卡");
		
		// 用户类型不为1时隐藏删除设备选项
		if (!Windows.userType.equals("1")) {
			rl_delDev.setVisibility(View.GONE);
		} else {
			rl_delDev.setVisibility(View.VISIBLE);
		}
		
		// A DVR context hides the cloud row even when the EstoreFlag check above showed it, and
		// also hides the Wi-Fi row.
		if(Windows.dvrSettings){
			rlCloud.setVisibility(View.GONE);
			rlCameraWifi.setVisibility(View.GONE);
		}else
		{
			rlCameraWifi.setVisibility(View.VISIBLE);
		}
		// No update is offered when latest is empty or equals the current version. For example,
		// version 2.1 with latest 2.1 hides the flag, while latest 2.2 shows it and clears the
		// text.
		if(terminal.getLatestVersion().equals("") || terminal.getLatestVersion().equals(terminal.getVersion())){
			btnUpdateFlag.setVisibility(View.GONE);
			txtUpdateVersionStrong.setText("已是最新版本");
		}else{
			btnUpdateFlag.setVisibility(View.VISIBLE);
			txtUpdateVersionStrong.setText("");
		}
		
		// The store flag shows only for an online camera whose status is non-empty and contains no
		// "1". For example, "0" shows it, while "1", "01" or "" hide it.
		if(terminal.getOnlineFlag().equals("Y") && !terminal.getLocalStoreStatus().equals("1") && !terminal.getLocalStoreStatus().equals("") && !terminal.getLocalStoreStatus().contains("1")){
			btnStoreFlag.setVisibility(View.VISIBLE);
		}else{
			btnStoreFlag.setVisibility(View.GONE);
		}
		// Offline cameras hide this block and send only the cloud query.
		if (!terminal.getOnlineFlag().equals("Y")) {
			
			rl_out_line.setVisibility(View.GONE);
			queryCloudStorageDay(QUERY_CLOUD_STORAGE);
		} else {
			
			// The order matters. The storage query cancels task without replacing it, so it must
			// start while task is still empty. If the inversion request were started first, this
			// call would cancel it.
			adqueryStoreCapcaity(REQUEST_LOCALSTORAGE);   // 查询存储卡状态
			// This reply is the next link in the load chain: its handler hides the progress and
			// starts the cloud days query.
			getAdImageInversionHX(REQUEST_ADIMAGEUNVERSION); // 查看图像反转
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A non-null Windows.terminal, cleared in initValue, is taken as data written while this
		// screen was in the background.
		if(Windows.terminal != null){
			// Any non-empty version there counts as a finished upgrade. The local version is set
			// to the latest version rather than copied from Windows.terminal.
			if(Windows.terminal.getVersion() != null && !Windows.terminal.getVersion().equals("")){
				terminal.setVersion(terminal.getLatestVersion());
				btnUpdateFlag.setVisibility(View.GONE);
				txtUpdateVersionStrong.setText("已是最新版本");
			}
			// Only a changed open-cloud flag is copied, and the cloud text is refreshed to match
			// it.
			if(!Windows.terminal.getEopenestoreflag().equals(terminal.getEopenestoreflag())){
				terminal.setEopenestoreflag(Windows.terminal.getEopenestoreflag());
				if(terminal.getEopenestoreflag().equals("1")){
					cloudFlag = true;
					txt_cloud_msg.setText("使用中");
				}else{
					cloudFlag = false;
					txt_cloud_msg.setText("未使用");
				}
			}
		}
		
	}
	
	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		if(hisOpenCloud){
			Intent intent = new Intent();
			intent.putExtra("terminal", terminal);
			// -1 is Activity.RESULT_OK. The caller receives terminal with whatever this screen
			// changed in it.
			setResult(-1, intent);
		}
		finish();
		// The transition is overridden after finish so that the exit uses this screen's own
		// animations; the back button case in onClick does the same.
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	
	/**
	 * 获取本地存储的可用空间
	 */
	private void adqueryStoreCapcaity(int requestCode){
		
		// Every builder follows one shape: each field is a {value, type} object, the fields sit
		// under a "<method>Req" key, and the JSON string goes to SoapTask as the second argument
		// after the method name.
		JSONObject params =null;
		try {
			
			params = new JSONObject();
			
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			
			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			
			JSONObject queryStoreCapcaityReq = new JSONObject();
			queryStoreCapcaityReq.put("Account", account);
			queryStoreCapcaityReq.put("LoginSession", loginSession);
			queryStoreCapcaityReq.put("DevID", devID);
			
			params.put("queryStoreCapcaityReq", queryStoreCapcaityReq);
			
		} catch (Exception e) {
			e.printStackTrace();
			// If the JSON cannot be built, the builders show the timeout message and return
			// without sending anything.
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The other requests share a single task field. Starting a new request cancels whatever
		// request was still running there. The storage query runs on its own task so it is not
		// cancelled by the requests that follow it.
		if(task != null){
			task.cancel(true);
		}
		
		SoapTask storeTask = new SoapTask("queryStoreCapcaity", AdvancedSettingsActivity.this, requestCode);	
		// Run on a local task that is never stored in task, so later builders cannot cancel it;
		// its reply still reaches onSuccess through this listener.
		storeTask.execute(new String[]{"queryStoreCapcaity", params.toString()});
		
	}
	
	/**
	 * 获取镜像倒转
	 */
	private void getAdImageInversionHX(int requestCode){
		
		JSONObject params =null;
		try {
			
			params = new JSONObject();
			
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			
			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			
			JSONObject channelNo = new JSONObject();
			channelNo.put("value", "0");
			channelNo.put("type", "string");
			
			JSONObject getImageInversionHXReq = new JSONObject();
			getImageInversionHXReq.put("Account", account);
			getImageInversionHXReq.put("LoginSession", loginSession);
			getImageInversionHXReq.put("DevID", devID);
			getImageInversionHXReq.put("ChannelNo", channelNo);
			
			params.put("getImageInversionHXReq", getImageInversionHXReq);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(task != null){
			task.cancel(true);
		}
		// The progress shown here is hidden by both outcomes of getImageInversionHX: in onSuccess
		// after the switch is set, and in onFailed.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("getImageInversionHX", AdvancedSettingsActivity.this, requestCode);	
		task.execute(new String[]{"getImageInversionHX", params.toString()});
		
	}
	
	/**
	 * 获取我拥有的云服务空间列表
	 */
	private void queryYunSpaceType(int requestCode){
		
		// No progress dialog is shown, and onFailed ignores this method, so a failure leaves the
		// cloud text unchanged. Its reply triggers the microphone query.
		JSONObject params =null;
		try {
			
			params = new JSONObject();
			
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			
			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			
			JSONObject queryYunSpaceTypeReq = new JSONObject();
			queryYunSpaceTypeReq.put("Account", account);
			queryYunSpaceTypeReq.put("LoginSession", loginSession);
			queryYunSpaceTypeReq.put("DevID", devID);
			
			params.put("queryYunSpaceTypeReq", queryYunSpaceTypeReq);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(task != null){
			task.cancel(true);
		}
		
		task = new SoapTask("queryYunSpaceType", AdvancedSettingsActivity.this, requestCode);	
		task.execute(new String[]{"queryYunSpaceType", params.toString()});
		
	}
	/**
	 * 获取我的云服务存储空间
	 */
	private void queryCloudStorageDay(int requestCode){
		
		// This is the entry point of the load chain for offline cameras, and it follows the
		// inversion reply for online ones. onFailed ignores it, so a failure ends the chain here.
		JSONObject params =null;
		try {
			
			params = new JSONObject();
			
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			
			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			
			JSONObject queryCloudStorageDayReq = new JSONObject();
			queryCloudStorageDayReq.put("Account", account);
			queryCloudStorageDayReq.put("LoginSession", loginSession);
			queryCloudStorageDayReq.put("DevID", devID);
			
			params.put("queryCloudStorageDayReq", queryCloudStorageDayReq);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(task != null){
			task.cancel(true);
		}
		
		task = new SoapTask("queryCloudStorageDay", AdvancedSettingsActivity.this, requestCode, true);	
		task.execute(new String[]{"queryCloudStorageDay", params.toString()});
		
	}
	
	//修改摄像机名称
	private void setDevName(int requestCode,String devName){
		
		JSONObject params =null;
		try {
			
			params = new JSONObject();
			
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			
			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			
			JSONObject channelNo = new JSONObject();
			int tempAccount = 0;
			// The channel is -1 only for a device type 2 opened in the DVR context, otherwise 0.
			// Unlike the string channels of the other requests, it is sent with type int.
			if(terminal.getDevType() == 2 && Windows.dvrSettings){
				tempAccount = -1;
			}
			channelNo.put("value", tempAccount);
			channelNo.put("type", "int");
			
			JSONObject newName = new JSONObject();
			newName.put("value", devName);
			newName.put("type", "string");
			
			JSONObject setDevNameReq = new JSONObject();
			setDevNameReq.put("Account", account);
			setDevNameReq.put("LoginSession", loginSession);
			setDevNameReq.put("DevID", devID);
			setDevNameReq.put("ChannelNo", channelNo);
			setDevNameReq.put("NewName", newName);
			
			params.put("setDevNameReq", setDevNameReq);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(task != null){
			task.cancel(true);
		}
		
		// The progress stays up until the setDevName branch of onSuccess, or the generic failure
		// branch of onFailed, hides it.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setDevName", AdvancedSettingsActivity.this, requestCode);	
		task.execute(new String[]{"setDevName", params.toString()});
		
	}
	
	//重启摄像机
		private void setReboot(int requestCode){
			
			JSONObject params =null;
			try {
				
				params = new JSONObject();
				
				JSONObject account = new JSONObject();
				account.put("value", Windows.account);
				account.put("type", "string");
				
				JSONObject loginSession = new JSONObject();
				loginSession.put("value", Windows.loginSession);
				loginSession.put("type", "string");
				
				JSONObject devID = new JSONObject();
				devID.put("value", terminal.getDevID());
				devID.put("type", "string");
				
				// The reboot request only needs the session and DevID. onClick asks for
				// confirmation and checks that the camera is online before calling this.
				JSONObject rebootReq = new JSONObject();
				rebootReq.put("Account", account);
				rebootReq.put("LoginSession", loginSession);
				rebootReq.put("DevID", devID);
				
				params.put("rebootReq", rebootReq);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(task != null){
				task.cancel(true);
			}
			
			CustomProgress.show(mActivity, "正在加载", false, null);
			task = new SoapTask("reboot", AdvancedSettingsActivity.this, requestCode);	
			task.execute(new String[]{"reboot", params.toString()});
			
		}
		
		//设置图像倒转
		private void setImageInversionHX(int requestCode,int status){
			
			JSONObject params =null;
			try {
				
				params = new JSONObject();
				
				JSONObject account = new JSONObject();
				account.put("value", Windows.account);
				account.put("type", "string");
				
				JSONObject loginSession = new JSONObject();
				loginSession.put("value", Windows.loginSession);
				loginSession.put("type", "string");
				
				JSONObject devID = new JSONObject();
				devID.put("value", terminal.getDevID());
				devID.put("type", "string");
				
				JSONObject channelNo = new JSONObject();
				// Sent as int here, while the get request sends the channel as a string. INVERSION
				// carries the 0 or 1 chosen in onClick from adImageFlag.
				channelNo.put("value", 0);
				channelNo.put("type", "int");
				
				JSONObject INVERSION = new JSONObject();
				INVERSION.put("value", status);
				INVERSION.put("type", "int");
				
				JSONObject setImageInversionHXReq = new JSONObject();
				setImageInversionHXReq.put("Account", account);
				setImageInversionHXReq.put("LoginSession", loginSession);
				setImageInversionHXReq.put("DevID", devID);
				setImageInversionHXReq.put("ChannelNo", channelNo);
				setImageInversionHXReq.put("INVERSION", INVERSION);
				
				params.put("setImageInversionHXReq", setImageInversionHXReq);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(task != null){
				task.cancel(true);
			}
			
			CustomProgress.show(mActivity, "正在加载", false, null);
			task = new SoapTask("setImageInversionHX", AdvancedSettingsActivity.this, requestCode);	
			task.execute(new String[]{"setImageInversionHX", params.toString()});
			
		}

		
	/**
	 * Sends userYunSpace, set by the cloud queries, as the storage space. Success marks terminal's
	 * cloud as open and stores the same value as its space.
	 */
	private void setYunSpace(int requestCode){
			
			JSONObject params =null;
			try {
				
				params = new JSONObject();
				
				JSONObject account = new JSONObject();
				account.put("value", Windows.account);
				account.put("type", "string");
				
				JSONObject loginSession = new JSONObject();
				loginSession.put("value", Windows.loginSession);
				loginSession.put("type", "string");
				
				JSONObject devID = new JSONObject();
				devID.put("value", terminal.getDevID());
				devID.put("type", "string");
				
				JSONObject storageSpace = new JSONObject();
				storageSpace.put("value", userYunSpace);
				storageSpace.put("type", "int");
				
				JSONObject setYunSpaceReq = new JSONObject();
				setYunSpaceReq.put("Account", account);
				setYunSpaceReq.put("LoginSession", loginSession);
				setYunSpaceReq.put("DevID", devID);
				setYunSpaceReq.put("StorageSpace", storageSpace);
				
				params.put("setYunSpaceReq", setYunSpaceReq);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(task != null){
				task.cancel(true);
			}
			
			CustomProgress.show(mActivity, "正在加载", false, null);	
			task = new SoapTask("setYunSpace", AdvancedSettingsActivity.this, requestCode);	
			task.execute(new String[]{"setYunSpace", params.toString()});
			
		}
		
	/**
	 * Shows progress itself. Which branch runs on success depends on requestCode:
	 * REQUEST_DELYUNSPACE hides the progress and marks cloud closed, while the pre-delete code
	 * goes on to delDevice.
	 */
	private void delYunSpace(int requestCode){
		
		JSONObject params =null;
		try {
			
			params = new JSONObject();
			
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			
			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");
			
			JSONObject delYunSpaceReq = new JSONObject();
			delYunSpaceReq.put("Account", account);
			delYunSpaceReq.put("LoginSession", loginSession);
			delYunSpaceReq.put("DevID", devID);
			
			params.put("delYunSpaceReq", delYunSpaceReq);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(task != null){
			task.cancel(true);
		}
		
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("delYunSpace", AdvancedSettingsActivity.this, requestCode);	
		task.execute(new String[]{"delYunSpace", params.toString()});
		
	}

	
	private void delYunSpaceBeforedelDev(
			int requestCode) {
		// Only tags the cloud removal with the pre-delete code, so that its success continues into
		// delDevice instead of ending.
		delYunSpace(requestCode);
	}
	
	/**
	 * 删除设备
	 */
	private void delDevice(int requestCode) {

		// Shows no progress of its own. Both callers rely on the dialog already being up: the
		// direct path in onClick shows it first, and the cloud path keeps the one delYunSpace
		// showed.
		JSONObject params = null;
		try {

			params = new JSONObject();

			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");

			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");

			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");

			JSONObject devKey = new JSONObject();
			devKey.put("value", "");
			devKey.put("type", "string");

			JSONObject nullifyDevReq = new JSONObject();
			nullifyDevReq.put("Account", account);
			nullifyDevReq.put("LoginSession", loginSession);
			nullifyDevReq.put("DevID", devID);
			nullifyDevReq.put("DevKey", devKey);

			params.put("nullifyDevReq", nullifyDevReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}

		
		task = new SoapTask("nullifyDev", AdvancedSettingsActivity.this,
				requestCode);
		task.execute(new String[] { "nullifyDev", params.toString() });

	}
	
	//查询摄像机警戒通知状态
		private void getAlarmFlag(int requestCode){

			// Queries alarm type "1" on channel and DIDO "0" with no progress dialog. The reply
			// sets terminal's safe-set flag from AlarmFlag, and onFailed ignores this method.
			JSONObject params =null;
			try {
				
				params = new JSONObject();
				
				JSONObject account = new JSONObject();
				account.put("value", Windows.account);
				account.put("type", "string");
				
				JSONObject loginSession = new JSONObject();
				loginSession.put("value", Windows.loginSession);
				loginSession.put("type", "string");
				
				JSONObject devID = new JSONObject();
				devID.put("value", terminal.getDevID());
				devID.put("type", "string");
				
				JSONObject channelNo = new JSONObject();
				channelNo.put("value", "0");
				channelNo.put("type", "string");
				
				JSONObject alarmType = new JSONObject();
				alarmType.put("value", "1");
				alarmType.put("type", "string");
				
				JSONObject DIDONo = new JSONObject();
				DIDONo.put("value", "0");
				DIDONo.put("type", "string");
				
				JSONObject getAlarmReq = new JSONObject();
				getAlarmReq.put("Account", account);
				getAlarmReq.put("LoginSession", loginSession);
				getAlarmReq.put("DevID", devID);
				getAlarmReq.put("ChannelNo", channelNo);
				getAlarmReq.put("AlarmType", alarmType);
				getAlarmReq.put("DIDONo", DIDONo);
				
				params.put("getAlarmReq", getAlarmReq);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(task != null){
				task.cancel(true);
			}
			
			task = new SoapTask("getAlarm", AdvancedSettingsActivity.this, requestCode);	
			task.execute(new String[]{"getAlarm", params.toString()});
			
		}
		//设置摄像机警戒通知状态
		private void setAlarmFlag(int requestCode,String alarmFlag){
			
			// On a successful reply the setAlarm branch flips terminal's safe-set flag instead of
			// storing alarmFlag, so the caller must send the opposite of the current state.
			JSONObject params =null;
			try {
				
				params = new JSONObject();
				
				JSONObject account = new JSONObject();
				account.put("value", Windows.account);
				account.put("type", "string");
				
				JSONObject loginSession = new JSONObject();
				loginSession.put("value", Windows.loginSession);
				loginSession.put("type", "string");
				
				JSONObject devID = new JSONObject();
				devID.put("value", terminal.getDevID());
				devID.put("type", "string");
				
				JSONObject alarmType = new JSONObject();
				alarmType.put("value", "1");
				alarmType.put("type", "string");
				
				
				JSONObject channelNo = new JSONObject();
				channelNo.put("value", "0");
				channelNo.put("type", "string");
				
				JSONObject alarmFlag1 = new JSONObject();
				alarmFlag1.put("value", alarmFlag);
				alarmFlag1.put("type", "string");
				
				JSONObject DIDONo = new JSONObject();
				DIDONo.put("value", "0");
				DIDONo.put("type", "string");
				
				JSONObject setAlarmReq = new JSONObject();
				setAlarmReq.put("Account", account);
				setAlarmReq.put("LoginSession", loginSession);
				setAlarmReq.put("DevID", devID);
				setAlarmReq.put("AlarmType", alarmType);
				setAlarmReq.put("ChannelNo", channelNo);
				setAlarmReq.put("AlarmFlag", alarmFlag1);
				setAlarmReq.put("DIDONo", DIDONo);
				
				params.put("setAlarmReq", setAlarmReq);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				CustomProgress.hideProgressDialog();
				return;
			}
			
			if(task != null){
				task.cancel(true);
			}
			
			CustomProgress.show(mActivity, "正在加载", false, null);	
			task = new SoapTask("setAlarm", AdvancedSettingsActivity.this, requestCode);	
			task.execute(new String[]{"setAlarm", params.toString()});
			
		}
		/**
		 * The last step of the load chain. Its reply hides any progress still up and sets the
		 * microphone switch from Status.
		 */
		private void queryMicroPhoneStatus(int requestCode){
			
			JSONObject params =null;
			try {				
				
				params = new JSONObject();				
				JSONObject account = new JSONObject();
				account.put("value", Windows.account);
				account.put("type", "string");				
				JSONObject loginSession = new JSONObject();
				loginSession.put("value", Windows.loginSession);
				loginSession.put("type", "string");				
				JSONObject devID = new JSONObject();
				devID.put("value", terminal.getDevID());
				devID.put("type", "string");				
				
				JSONObject channelNo = new JSONObject();
				channelNo.put("value", "0");
				channelNo.put("type", "string");
														
				JSONObject queryMicroPhoneStatusReq = new JSONObject();
				queryMicroPhoneStatusReq.put("Account", account);
				queryMicroPhoneStatusReq.put("LoginSession", loginSession);
				queryMicroPhoneStatusReq.put("DevID", devID);
				queryMicroPhoneStatusReq.put("ChannelNo", channelNo);
				
				params.put("queryMicroPhoneStatusReq", queryMicroPhoneStatusReq);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(task != null){
				task.cancel(true);
			}
				
			task = new SoapTask("queryMicroPhoneStatus", AdvancedSettingsActivity.this, requestCode);	
			task.execute(new String[]{"queryMicroPhoneStatus", params.toString()});
			
		}
	/**
	 * onClick sends "0" when terminal says the microphone is open and "1" otherwise; the switch
	 * image changes only when a successful reply flips the stored state.
	 */
	private void setMicroPhoneStatus(int requestCode, String flag){
			
			JSONObject params =null;
			try {				
				
				params = new JSONObject();				
				JSONObject account = new JSONObject();
				account.put("value", Windows.account);
				account.put("type", "string");				
				JSONObject loginSession = new JSONObject();
				loginSession.put("value", Windows.loginSession);
				loginSession.put("type", "string");				
				JSONObject devID = new JSONObject();
				devID.put("value", terminal.getDevID());
				devID.put("type", "string");				
				
				JSONObject channelNo = new JSONObject();
				channelNo.put("value", "0");
				channelNo.put("type", "string");
				
				
				JSONObject statusNo = new JSONObject();
				statusNo.put("value", flag);
				statusNo.put("type", "string");
														
				JSONObject setMicroPhoneStatusReq = new JSONObject();
				setMicroPhoneStatusReq.put("Account", account);
				setMicroPhoneStatusReq.put("LoginSession", loginSession);
				setMicroPhoneStatusReq.put("DevID", devID);
				setMicroPhoneStatusReq.put("ChannelNo", channelNo);
				setMicroPhoneStatusReq.put("Status", statusNo);
				
				params.put("setMicroPhoneStatusReq", setMicroPhoneStatusReq);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(task != null){
				task.cancel(true);
			}
				
			CustomProgress.show(mActivity, "正在加载", false, null);
			task = new SoapTask("setMicroPhoneStatus", AdvancedSettingsActivity.this, requestCode);	
			task.execute(new String[]{"setMicroPhoneStatus", params.toString()});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Same exit as onBackPressed: the terminal is returned only when hisOpenCloud is set.
			if(hisOpenCloud){
				Intent intent = new Intent();
				intent.putExtra("terminal", terminal);
				setResult(-1, intent);
			}
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.rl_reboot:
			// Device commands are refused for cameras whose online flag is not exactly "Y".
			if(!terminal.getOnlineFlag().equals("Y")){
				showToast("摄像机不在线，无法操作!",Toast.LENGTH_SHORT);
				return;
			}
			// The reboot request is sent only from the confirm callback; cancelling does nothing.
			ConfirmUtil.shortAlert(mActivity,false , null, "重启后需要等待几分钟，摄像机才能正常上线", new AlertCallback(){
				@Override
				public void confirmCallback() {
					setReboot(REQUEST_REBOOT);
				}

				@Override
				public void cancelCallback() {
					
				}
			});
			break;
		case R.id.btn_adImage:
			if(!terminal.getOnlineFlag().equals("Y")){
				showToast("摄像机不在线，无法操作!",Toast.LENGTH_SHORT);
				return;
			}
			// Requests the opposite of the current switch state: on becomes 0 and off becomes 1.
			if(adImageFlag == true)
			{
				setImageInversionHX(REQUEST_IMAGEINVERSION, 0); // 关闭
			}
			else
			{
				setImageInversionHX(REQUEST_IMAGEINVERSION, 1); // 开启
				
			}
					
			break;
		case R.id.btn_voice_set:
			if(terminal.isMicroPhoneStatusOpen()){
				setMicroPhoneStatus(REQUEST_SET_MICROPHINESTATUES, "0");
			}else{
				setMicroPhoneStatus(REQUEST_SET_MICROPHINESTATUES, "1");
			}
			break;
		case R.id.rl_safe_set:
			enterOtherActivity(SafeSetSingleActivity.class);
			break;
		case R.id.rl_cloud:

			// userYunSpace 0 means no space was found by the cloud queries, so the buy screen
			// opens. Otherwise the settings screen gets the space id and dayOrderBefore, which is
			// still 0 if the days query never set it.
			if(userYunSpace == 0){
				
				Intent intentBuy = new Intent(mActivity, CloudBuyActivity.class);
				intentBuy.putExtra("key_terminal", terminal);
				startActivity(intentBuy);
				
			}
			else
			{
				Intent intent = new Intent(mActivity,CloudSetActivity.class);
				intent.putExtra("terminal", terminal);
				intent.putExtra("userYunSpace", userYunSpace);
				intent.putExtra("dayOrderBefore", dayOrderBefore);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.rl_storeQuery:
			if(!terminal.getOnlineFlag().equals("Y")){
				showToast("摄像机不在线，无法操作!",Toast.LENGTH_SHORT);
				return;
			}
			enterOtherActivity(StoreQueryActivity.class);
			break;
		case R.id.rl_updateVersion:
			if(!terminal.getOnlineFlag().equals("Y")){
				showToast("摄像机不在线，无法操作!",Toast.LENGTH_SHORT);
				return;
			}
			
			// The same test as in initShow, repeated because onResume may have changed the version
			// since then.
			if(terminal.getLatestVersion().equals("") || terminal.getLatestVersion().equals(terminal.getVersion())){
				showToast("当前版本已经是最新版本!",Toast.LENGTH_SHORT);
			}else{
				enterOtherActivity(CameraVersionActivity.class);
			}
			break;
			
		case R.id.rl_cameraWifi:
			// For an offline camera, this re-opens the add-camera flow with the session and device
			// codes, passing DevID under both CAMERA_ID and CAMERA_CODE, and closes this screen.
			if(!terminal.getOnlineFlag().equals("Y")){
				
				Intent intentWifiChange = new Intent(mActivity, AddCameraPreActivity.class);
				
				intentWifiChange.putExtra("account", Windows.account);
				intentWifiChange.putExtra("loginSession", Windows.loginSession);
				intentWifiChange.putExtra("CAMERA_ID", terminal.getDevID()); // DevID
				intentWifiChange.putExtra("CAMERA_CODE", terminal.getDevID());
				intentWifiChange.putExtra("camera_type", terminal.getDevCode());
				startActivity(intentWifiChange);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
				
				return;
			}

			enterOtherActivity(CameraWifiActivity.class);
			
			break;
		case R.id.rl_delDev:
			// Deleting needs confirmation. A camera with cloud recording open that is also online
			// first has its cloud space removed, and the delete is then chained from the
			// delYunSpace reply.
			ConfirmUtil.shortAlert(mActivity, false, null, "删除摄像机将会清空设备的报警日志和使用日志，请确认是否删除?", new AlertCallback() {

				@Override
				public void confirmCallback() {

					// 如果设备已开启我的云存储
					if (terminal.getEopenestoreflag().equals("1")
							&& terminal.getOnlineFlag().equals("Y")) {
						delYunSpaceBeforedelDev(REQUEST_DELYUNBEFOREDELDEV);
					} else {
						// This path shows the progress itself, because delDevice does not.
						CustomProgress.show(mActivity, "正在加载", false, null);
						delDevice(REQUEST_DELDEVICE);
					}
				}

				@Override
				public void cancelCallback() {

				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every sub-screen opened this way receives the current terminal under "terminal" and slides
	 * in from the left.
	 */
	private void enterOtherActivity(Class cls){
		Intent intent = new Intent(mActivity, cls);
		intent.putExtra("terminal", terminal);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * 请求失败
	 */
	@Override
	public void onFailed(String result, final String method,int requestCode) {
		// Background queries fail silently. getImageInversionHX only hides its progress, which
		// also ends the load chain. Any other method, such as a user-started set, hides the
		// progress and shows the generic failure message.
		if(method.equals("queryStoreCapcaity")){		
		}else if (method.equals("getImageInversionHX")){
			CustomProgress.hideProgressDialog();
		}else if(method.equals("queryCloudStorageDay")){
			
		}
		else if(method.equals("queryYunSpaceType"))
		{
			
		}else if(method.equals("getAlarm")){

			
		}else{
			CustomProgress.hideProgressDialog();
			showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 请求成功,解析数据并更新UI
	 */
	@Override
	public void onSuccess(JSONObject json,final String method,int requestCode) {
		// Any exception here, such as a missing key, a wrong type or an unparsable number, is
		// swallowed after hiding the progress, so the screen keeps its previous values.
		try {
			
			JSONObject body = json.getJSONObject("Body");
			
			if(method.equals("queryStoreCapcaity")){
				JSONObject data = body.getJSONObject("queryStoreCapcaityRes");

				int code = data.getInt("Result");
				// Only result codes 100 to 104 are handled; any other code leaves the placeholder
				// texts as they are.
				if(code < 100 || code > 104){
					return;
				}
				// The sizes are parsed before the status is chosen. A non-numeric TotalSize or
				// FreeSize throws into the outer catch, and the status text is not updated.
				int all = Integer.valueOf(data.getString("TotalSize"));
				int free = Integer.valueOf(data.getString("FreeSize"));
				int used = all - free;
				
				String localStoreStatus = "";
				if(code == 100){
					localStoreStatus = "未检测到存储卡";
				}else if(code == 101){
					localStoreStatus = "存储卡正常";
				}else if(code == 102){
					localStoreStatus = "未格式化";
				}else if(code == 103){
					localStoreStatus = "存储卡异常";
				}else if(code == 104){
					localStoreStatus = "存储卡已满";
				}else{
					localStoreStatus = "未检测到存储卡";
				}
				txtStoreMes.setText("存储卡");
				txtStoreMesStrong.setText(localStoreStatus);
				if(Windows.dvrSettings){
				}
				
			}
			else if(method.equals("getImageInversionHX"))
			{
				// Stays 0 when Result is non-zero, so a failed query shows the switch as off.
				int flag = 0;
				JSONObject data = body.getJSONObject("getImageInversionHXRes");
				int reTemp = data.getInt("Result");
				if(reTemp == 0){
					flag = data.getInt("INVERSION");
				}
				if(flag == 0)
				{
					btnAdImage.setBackgroundResource(R.drawable.switch_off);
					adImageFlag =false;
				}
				else
				{
					btnAdImage.setBackgroundResource(R.drawable.switch_on);
					adImageFlag =true;
				}
				CustomProgress.hideProgressDialog();
				// Chains the cloud days query once the inversion state is known.
				queryCloudStorageDay(QUERY_CLOUD_STORAGE);
			}	
			else if(method.equals("queryYunSpaceType"))
			{
				JSONObject data = body.getJSONObject("queryYunSpaceTypeRes");
				
				int code = data.getInt("Result");
				if (code == 0) {
					boolean qrcodeflag=false;
					parsYunSpaceListJson(data); // 解析显示云服务出售信息
					// Scans every parsed entry, and the last one with a positive FreeLicence sets
					// userYunSpace. For example, [(ID 1, free 0), (ID 3, free 2)] gives 3. A
					// non-numeric FreeLicence throws into the outer catch.
					for(int i=0;i<yunList.size();i++){
						int  qcrodeTemp=Integer.valueOf(yunList.get(i).getFreeLicence()).intValue();
						if(qcrodeTemp>0){
							qrcodeflag=true;
							userYunSpace=Integer.valueOf(yunList.get(i).getSpaceTypeID()).intValue();
						}
					}
					// With no entry having free licences, userYunSpace is forced to 0, so the
					// click opens the buy screen.
					if(!qrcodeflag){
						userYunSpace=0;
					}
					if(userYunSpace==0){
						txt_cloud_msg.setText("未订购");
					}else{
						if(cloudFlag){
							txt_cloud_msg.setText("使用中");
						}else{
							txt_cloud_msg.setText("未使用");
						}
						
					}
					
				} else if (code == 1) {
					showToast("用户名不存在!", Toast.LENGTH_SHORT);
				} else if (code == 3) {
					showToast("摄像机不存在!", Toast.LENGTH_SHORT);
				} else if (code == 2||code == 11) {
                reLogin();
				} 
				// Runs after any result code, including the re-login case, so the microphone query
				// always follows the space type reply.
				queryMicroPhoneStatus(REQUEST_GET_MICROPHINESTATUES);
				
			}
			else if(method.equals("queryCloudStorageDay"))
			{
				JSONObject data = body.getJSONObject("queryCloudStorageDayRes");
				
				int code = data.getInt("Result");	
				// Day is read before Result is checked, so a reply without Day goes to the outer
				// catch even when Result reports an error.
				int Day = data.getInt("Day");
				String EspaceType=data.optString("EspaceType");
				if(code == 0){
					
					// Day 0 leads to the space type query. Any other value fills the cloud text,
					// dayOrderBefore and userYunSpace directly, and the load chain stops here
					// without the microphone query.
					if(Day==0){
						queryYunSpaceType(REQUEST_QUERYYUNSPACE);
					}else{
						if(cloudFlag){
							txt_cloud_msg.setText("使用中");
						}else{
							txt_cloud_msg.setText("未使用");
						}
						dayOrderBefore=Day;
						// An empty or non-numeric EspaceType throws here after dayOrderBefore is
						// set, so userYunSpace keeps its old value.
						userYunSpace=Integer.parseInt(EspaceType);
					}
				}
			}
			else if(method.equals("getAlarm")){
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("getAlarmRes");
				
				int code = data.getInt("Result");
				String ResultAlarmFlag = data.optString("AlarmFlag");
				if(code == 0){
					// Any AlarmFlag other than "0", including an empty one from optString, counts
					// as on.
					if (ResultAlarmFlag.equals("0")) {
						terminal.setIsSafeSetOpen(false);
					}else{
						terminal.setIsSafeSetOpen(true);
					}
					
				}else if (code == 2||code == 11) {
	                reLogin();
				}
			}
			else if(method.equals("queryMicroPhoneStatus")){
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("queryMicroPhoneStatusRes");				
				int code = data.getInt("Result");
				String status = data.optString("Status");
				if(code == 0){
					// As with the alarm flag, every Status other than "0" turns the switch on.
					if(status.equals("0")){
						terminal.setIsMicroPhoneStatusOpen(false);
						btn_voice_set.setBackgroundResource(R.drawable.switch_off);
					}else{
						terminal.setIsMicroPhoneStatusOpen(true);
						btn_voice_set.setBackgroundResource(R.drawable.switch_on);
					}
				}else if (code == 2||code == 11) {
	                reLogin();
				} 
			}
			else if(method.equals("setDevName"))
			{
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("setDevNameRes");
				int result = data.getInt("Result");
				if(result == 0)
				{
					// Copies the field captured on Enter, so the local name matches what the
					// request sent.
					terminal.setDevName(devName);
					showToast("摄像机名称修改成功！",Toast.LENGTH_SHORT);
					// Clearing focus ends editing, so the keyboard's Enter no longer targets the
					// field.
					editDevName.clearFocus();
				}else if (result == 2||result == 11) {
	                reLogin();
				} else {
					showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
				}
				
			}
			else if(method.equals("reboot"))
			{
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("rebootRes");
				int result = data.getInt("Result");
				if(result == 0)
				{
					showToast("重启摄像机成功!",Toast.LENGTH_SHORT);
				}else if (result == 2||result == 11) {
	                reLogin();
				} else {
					showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
				}				
			}
			else if(method.equals("setImageInversionHX"))
			{
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("setImageInversionHXRes");
				int result = data.getInt("Result");
				if(result == 0)
				{
					showToast("设置成功！",Toast.LENGTH_SHORT);
					// Flips instead of reading a value from the reply; this is correct because
					// onClick always requested the opposite of adImageFlag.
					if(adImageFlag)
					{
							btnAdImage.setBackgroundResource(R.drawable.switch_off);
							adImageFlag =false;
							
					}
					else
					{
							btnAdImage.setBackgroundResource(R.drawable.switch_on);
							adImageFlag =true;
						
					}
				}else if (result == 2||result == 11) {
	                reLogin();
				} else {
					showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
				}
				
			}
			else if(method.equals("setYunSpace"))
			{
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("setYunSpaceRes");
				int result = data.getInt("Result");
				if(result == 0)
				{
					
					showToast("云录像开通成功！",Toast.LENGTH_SHORT);
					terminal.setEopenestoreflag("1");
					// Stores the space id that was sent as StorageSpace, as a string, so terminal
					// matches what the server accepted.
					terminal.setEstorgeSpace(userYunSpace + "");
					
					cloudFlag = true;
					
				}else if (result == 2||result == 11) {
	                reLogin();
				} else {
					showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
				}
			}
			else if(method.equals("delYunSpace"))
			{
				
				JSONObject data = body.getJSONObject("delYunSpaceRes");
				int result = data.getInt("Result");
				if(result == 0)
				{
					
					// The request code is the only way to tell a plain cloud close from the first
					// step of deleting the device.
					if (requestCode == REQUEST_DELYUNSPACE) {
						CustomProgress.hideProgressDialog();
						showToast("云录像关闭成功！",Toast.LENGTH_SHORT);
						terminal.setEopenestoreflag("0");
						
						cloudFlag = false;
					} else if (requestCode == REQUEST_DELYUNBEFOREDELDEV) {
						// The progress from delYunSpace stays up while the delete runs. If the
						// cloud removal fails, the device is not deleted.
						delDevice(REQUEST_DELDEVICE);
					}					
				}else if (result == 2||result == 11) {
					CustomProgress.hideProgressDialog();
	                reLogin();
				} else {
					CustomProgress.hideProgressDialog();
					showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
				}
			}
			else if (method.equals("nullifyDev")) {
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("nullifyDevRes");
				int result = data.getInt("Result");
				if (result == 0) {
					showToast("已成功删除设备!", Toast.LENGTH_SHORT);
					// Removes HisVideoActivity as well as closing this screen, so that neither
					// stays on screen after the device is gone.
					ClientApplication.getInstance().removeOtherSingleActivity(HisVideoActivity.class);
					finish();
					overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
				}else if (result == 2||result == 11) {
	                reLogin();
				} else {
					showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
				}
			}
			else if(method.equals("setAlarm")){
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("setAlarmRes");
				
				int result = data.getInt("Result");
				if(result == 0){
					// Flips the stored state, because the sender chose the opposite of it; the
					// toast names the camera and the new state.
					if (terminal.isSafeSetOpen()) {
						terminal.setIsSafeSetOpen(false);

						Toast.makeText(mActivity, terminal.getDevName()+ "已关闭动态侦测！", Toast.LENGTH_SHORT).show();
					}else{
						terminal.setIsSafeSetOpen(true);

						Toast.makeText(mActivity, terminal.getDevName()+ "已开启动态侦测！", Toast.LENGTH_SHORT).show();
					}
					
				}else if (result == 2||result == 11) {
	                reLogin();
				}
				else {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}
			} else if (method.equals("setMicroPhoneStatus")) {
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("setMicroPhoneStatusRes");
				
				int result = data.getInt("Result");
				if(result == 0){
					// Like the alarm case, the switch and the stored flag are flipped together
					// only when the device confirms the change.
					if (terminal.isMicroPhoneStatusOpen()) {
						terminal.setIsMicroPhoneStatusOpen(false);
						btn_voice_set.setBackgroundResource(R.drawable.switch_off);

						Toast.makeText(mActivity, terminal.getDevName()+ "已关闭麦克风！", Toast.LENGTH_SHORT).show();
					}else{
						terminal.setIsMicroPhoneStatusOpen(true);
						btn_voice_set.setBackgroundResource(R.drawable.switch_on);

						Toast.makeText(mActivity, terminal.getDevName()+ "已开启麦克风！", Toast.LENGTH_SHORT).show();
					}
					
				}else if (result == 2||result == 11) {
	                reLogin();
				}
				else {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
		}
	}
	
	/**
	 * 解析云服务类型JSON数据
	 * 
	 * @param jsonObject
	 */	
	private void parsYunSpaceListJson(JSONObject jsonObject) {
		// YunSpaceType may come as an array or as a single object. The array is tried first and
		// each element is parsed.
		try {
			JSONArray jsonArray = jsonObject.getJSONObject("YunSpaceTypeList")
					.getJSONArray("YunSpaceType");
			for (int n = 0; n < jsonArray.length(); n++) {
				JSONObject json = jsonArray.getJSONObject(n);
				parseYunSpaceMode(json);
			}
		} catch (Exception e) {
			// If reading the array throws, the value is taken as a single object. If that fails
			// too, only the stack trace is printed and nothing is added.
			try {
				parseYunSpaceMode(jsonObject.getJSONObject("YunSpaceTypeList")
						.getJSONObject("YunSpaceType"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}
	
	/**
	 * Filled by parseYunSpaceMode and scanned in the queryYunSpaceType branch of onSuccess.
	 */
	private List<YunSpace> yunList = new ArrayList<YunSpace>();
	/**
	 * 0 means no cloud space, which sends the cloud click to the buy screen. It is set either from
	 * a space type with free licences or from EspaceType in the days reply.
	 */
	private int userYunSpace=0;//用户购买的空间
	/**
	 * The Day value from queryCloudStorageDay, passed to CloudSetActivity. It stays 0 when the
	 * days reply reported 0 or never arrived.
	 */
	private	int dayOrderBefore;
	
	/**
	 * 解析云服务类型
	 * 
	 * @param json
	 */
	private void parseYunSpaceMode(JSONObject json) {
		try {
			// optString returns "" for a missing key, so every entry is stored even when fields
			// are absent. An empty FreeLicence later fails Integer.valueOf in onSuccess.
			YunSpace yunSpace = new YunSpace();
			yunSpace.setSpaceTypeID(json.optString("SpaceTypeID"));
			yunSpace.setFreeLicence(json.optString("FreeLicence"));
			yunSpace.setSpaceStoreDay(json.optString("SpaceStoreDay"));
			yunList.add(yunSpace);
		} catch (Exception e) {
		}
	}
	
	
	/*
	 * 转化摄像机状态
	 * 0未录像，1录像中，其他未知
	 */
	private String convertLocalStoreStatus(String localStoreStatus){
		// Matches exact strings only, so null would throw, while "" or any other text gives the
		// unknown label.
		if(localStoreStatus.equals("0")){
			return "未录像";
		}else if(localStoreStatus.equals("1")){
			return "录像中";
		}else{
			return "未知";
		}
	}
	
	private int len(String str) {
        // Weighs the name for the 24-unit limit. For example, "客厅Cam1" counts 2+2+1+1+1+1 = 8.
        int valueLength = 0;
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        String chinese = "[\u0391-\uffe5]";
        // Walks UTF-16 units one by one. Each half of a surrogate pair falls inside the pattern's
        // range, so a character outside the basic plane counts 4.
        for (int i = 0; i < str.length(); i++) {
            /* 获取一个字符 */
            String temp = str.substring(i, i + 1);
            /* 判断是否为中文字符 */

            if (temp.matches(chinese)) {
                valueLength += 2;
            }
            else{
                valueLength += 1;
            }
        }

        return valueLength;
    }
	
	/*
	 * 重新登录
	 */
	private void reLogin(){
		// A single-button dialog explains that the account signed in elsewhere. Confirming shows
		// progress and renews the session off the main thread.
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
			
			@Override
			public void confirmCallback() {
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread(){
					public void run() {
						super.run();
						
						// The blocking call runs on this worker thread. Its int result is posted
						// to handler, whose 16644 case hides the progress and acts on it on the
						// main thread.
						int result = WsUtil.reLogin();
						
						Message msg = handler.obtainMessage();
						msg.what = 16644;
						msg.obj = result;
						handler.sendMessage(msg);
					};
				}.start();
			}
			
			@Override
			public void cancelCallback() {
				
			}
		});
	}
	
	/**
	 * Sizes above 1024 are divided by 1024 and shown with two decimals plus G, so 1536 becomes
	 * "1.50G" and 2048 becomes "2.00G". Exactly 1024 stays "1024M".
	 */
	private String calcSpace(int Result){
		String res = "";
		if(Result > 1024){
			res = df.format(Float.valueOf(Result)/1024) + "G";
		}else{
			res = Result + "M";
		}
		return res;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_advanced_settings, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
