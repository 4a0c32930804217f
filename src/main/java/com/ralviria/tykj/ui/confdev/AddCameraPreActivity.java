/*
 * Shows the install step that comes before a camera's Wi-Fi setup. It reads the camera identity
 * and the session from the launching intent, then picks the animation, step image, sound and
 * button labels by camera type. When the user confirms the light, it forwards the same extras to
 * SoftApLinkActivity and fires a background setDevOffLine web-service request. The screen closes
 * when a close broadcast arrives. The back key and the back button can each send that broadcast
 * after a confirmation dialog, which also ends any other screen registered for it.
 */
package com.ralviria.tykj.ui.confdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.util.DensityUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;

import java.util.Map;

import org.json.JSONObject;

public class AddCameraPreActivity extends BaseActivity{

	private ImageButton bckBtn;
	private Button bindCameraInstall;
	private String cameraIdStr;
	private String cameraCodeStr;
	private String account;//账户
	private String loginSession;
	private MediaPlayer mediaPlayerVolume=null;
	private ImageView stepInstall;
	private String cameraType;
	private ImageView id_image_install;
	private TextView txt_green_install;
	private CloseReceiver closeReceiver;
	
	/**
	 * Finishes the outer activity on either of the two close actions, so other setup screens can
	 * end this one by broadcast without holding a reference to it.
	 */
	public class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
				((AddCameraPreActivity) AddCameraPreActivity.this).finish();
			}
			if (intent.getAction().equals("com.ralviria.CloseReceiverPart")) {
				((AddCameraPreActivity) AddCameraPreActivity.this).finish();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_install);
		// The receiver is registered here and unregistered in onDestroy; the two calls must stay
		// paired, because unregistering a receiver that was never registered throws.
		closeReceiver = new CloseReceiver();
		IntentFilter intentFilter = new IntentFilter("com.ralviria.CloseReceiver");
		intentFilter.addAction("com.ralviria.CloseReceiverPart");
		registerReceiver(closeReceiver, intentFilter);
		// Extras must be read before initView, which branches on cameraType, and initView must run
		// before the block below, which writes to stepInstall, bindCameraInstall and
		// txt_green_install that initView looks up.
		getParams_2();
		initView();
		//播放声音
		try{
			// TC1, DH-IPC-AW12 and TL-IPC10A get the green-light sound, image and labels; the two
			// DS models get the blue ones; any other type falls back to green. An exception
			// anywhere in this block leaves mediaPlayerVolume null.
			if(cameraType.equals("TC1")||cameraType.equals("DH-IPC-AW12")||cameraType.equals("TL-IPC10A")){
				mediaPlayerVolume = MediaPlayer.create(this,
						R.raw.check_green);
				stepInstall.setBackgroundResource(R.drawable.img_install_info);
				bindCameraInstall.setText("已看到绿灯闪烁");
				txt_green_install.setText("绿灯没闪烁？");
			}else if(cameraType.equals("DS-2CV2U01FD-IW")||cameraType.equals("DS-2CV2Q01FD-IW")){
				mediaPlayerVolume = MediaPlayer.create(this,
						R.raw.check_blue);
				stepInstall.setBackgroundResource(R.drawable.img_install_info_blue);
				bindCameraInstall.setText("已看到蓝灯闪烁");
				txt_green_install.setText("蓝灯没闪烁？");
			}else{
				mediaPlayerVolume = MediaPlayer.create(this,
						R.raw.check_green);
				stepInstall.setBackgroundResource(R.drawable.img_install_info);
				bindCameraInstall.setText("已看到绿灯闪烁");
				txt_green_install.setText("绿灯没闪烁？");
			}
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible again, so the prompt replays when the
		// user returns from a later step. If creation failed the field is null, the call throws,
		// and the catch keeps it null so onDestroy skips release.
		try{
			mediaPlayerVolume.start();
		}catch(Exception e){
			mediaPlayerVolume = null;
			e.printStackTrace();
		}
	}

	/**
	 * Builds a setDevOffLineReq body in which each field is wrapped as a value/type pair, then
	 * waits for WsUtil.callWs to return a map. The confirm button runs this on a worker thread,
	 * and every failure is swallowed by the empty catch.
	 */
	private void setDevOffLine(){
		try {
			JSONObject params=new JSONObject();
			
			JSONObject Account=new JSONObject();
			Account.put("value", account);
			Account.put("type", "string");
			
			JSONObject LoginSession=new JSONObject();
			LoginSession.put("value", loginSession);
			LoginSession.put("type", "string");	
			
			JSONObject DevID=new JSONObject();
			DevID.put("value", cameraIdStr);
			DevID.put("type", "string");
			
			JSONObject setDevOffLineReq=new JSONObject();
			setDevOffLineReq.put("Account", Account);
			setDevOffLineReq.put("LoginSession", LoginSession);
			setDevOffLineReq.put("DevID", DevID);
			params.put("setDevOffLineReq", setDevOffLineReq);			
			
			Map<String, Object> map = WsUtil.callWs("http://www.camera-service.example:9000/cxf/MobileService",
					"http://www.mobile-services.example/ns1MobileServices/", "setDevOffLine", 110, params, "");
			
			// A null map yields nothing; otherwise the reply is read as Body, then
			// setDevOffLineRes, then its Result field parsed as an int.
			if (map != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> bodymap=(Map<String, Object>) map.get("Body");
				@SuppressWarnings("unchecked")
				Map<String, Object> sensorCodeRes = (Map<String, Object>) bodymap.get("setDevOffLineRes");
				int result = Integer.valueOf(sensorCodeRes.get("Result").toString());								
			}
			
		} catch (Exception e) {
		}
	}
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The null check covers a player that failed to create or start; nulling after release
		// stops any later use of the released player.
		if(mediaPlayerVolume != null){
			mediaPlayerVolume.release();
			mediaPlayerVolume = null;			
		}
		unregisterReceiver(closeReceiver);
	}
	
	/**
	 * Each value is null if the launcher omitted it; all five are forwarded unchanged when moving
	 * on to SoftApLinkActivity.
	 */
	private void getParams_2(){
		Intent intent=getIntent();
		cameraIdStr=intent.getStringExtra("CAMERA_ID");
		cameraCodeStr=intent.getStringExtra("CAMERA_CODE");
		account=intent.getStringExtra("account");
		loginSession=intent.getStringExtra("loginSession");
		cameraType = intent.getStringExtra("camera_type");
	}
	
	private void initView(){ 
		stepInstall = (ImageView) findViewById(R.id.step_install);
		bckBtn=(ImageButton) findViewById(R.id.btn_back_install);
		txt_green_install = (TextView) findViewById(R.id.txt_green_install);;
		
		// On the exit choice, the close broadcast reaches this activity's own CloseReceiver, which
		// finishes it, and any other screen registered for that action; confirmCallback is empty,
		// so the other choice changes nothing.
		bckBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmUtil.shortAlert2(AddCameraPreActivity.this,
						false, "提示", "确定退出摄像机wifi网络配置？",
						new AlertCallback() {

							@Override
							public void confirmCallback() {
								
							}

							@Override
							public void cancelCallback() {
								Intent intentClose = new Intent();
								intentClose.setAction("com.ralviria.CloseReceiver");
								sendBroadcast(intentClose);
							}

						}, "继续配置", "退出");
			}
		});
		
		// Opens the help screen for a light that does not blink, passing it only the camera type.
		txt_green_install.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(AddCameraPreActivity.this, 
							GreenNotifyActivity.class);
					intent.putExtra("camera_type", cameraType);
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		});
		
		bindCameraInstall=(Button) findViewById(R.id.bind_camera_install);
		
		bindCameraInstall.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// The offline request runs on its own thread and the next screen opens at once
				// without waiting, so the request's outcome never affects navigation.
				new Thread() {
					@Override
					public void run() {
						super.run();
						setDevOffLine();
					}

				}.start();
				// Forwards account, loginSession, CAMERA_ID, CAMERA_CODE and camera_type unchanged
				// to the Soft AP linking step.
				Intent intent=new Intent();
				intent.putExtra("account", account);
				intent.putExtra("loginSession", loginSession);
				intent.putExtra("CAMERA_ID", cameraIdStr);
				intent.putExtra("CAMERA_CODE", cameraCodeStr);
				intent.putExtra("camera_type", cameraType);
				intent.setClass(getApplicationContext(), SoftApLinkActivity.class);
				startActivity(intent);
			}
		});
		
		// Each known model gets its own frame animation and dp size for the image view; unknown
		// types use the TC1 size with the t1 animation. The background must be set before
		// getBackground is cast to AnimationDrawable, and every branch assigns ad, so ad.start()
		// below always has a value.
		AnimationDrawable ad;
		if(cameraType.equals("TC1")){
			ImageView id_image_install = (ImageView)findViewById(R.id.id_image_install);
			ViewGroup.LayoutParams params = id_image_install.getLayoutParams();
			params.width = DensityUtils.dp2px(getApplicationContext(), 216);
			params.height = DensityUtils.dp2px(getApplicationContext(), 285);
			id_image_install.setLayoutParams(params);
			id_image_install.setBackgroundResource(R.drawable.comp_animation_h2);
			ad = (AnimationDrawable) id_image_install.getBackground();
		}else if(cameraType.equals("DH-IPC-AW12")){
			ImageView id_image_install = (ImageView)findViewById(R.id.id_image_install);
			ViewGroup.LayoutParams params = id_image_install.getLayoutParams();
			params.width = DensityUtils.dp2px(getApplicationContext(), 283);
			params.height = DensityUtils.dp2px(getApplicationContext(), 297);
			id_image_install.setLayoutParams(params);
			id_image_install.setBackgroundResource(R.drawable.comp_animation_p2);
			ad = (AnimationDrawable) id_image_install.getBackground();
		}else if(cameraType.equals("DS-2CV2U01FD-IW")){
			ImageView id_image_install = (ImageView)findViewById(R.id.id_image_install);
			ViewGroup.LayoutParams params = id_image_install.getLayoutParams();
			params.width = DensityUtils.dp2px(getApplicationContext(), 180);
			params.height = DensityUtils.dp2px(getApplicationContext(), 311);
			id_image_install.setLayoutParams(params);
			id_image_install.setBackgroundResource(R.drawable.comp_animation_u1);
			ad = (AnimationDrawable) id_image_install.getBackground();
		}else if(cameraType.equals("DS-2CV2Q01FD-IW")){
			ImageView id_image_install = (ImageView)findViewById(R.id.id_image_install);
			ViewGroup.LayoutParams params = id_image_install.getLayoutParams();
			params.width = DensityUtils.dp2px(getApplicationContext(), 193);
			params.height = DensityUtils.dp2px(getApplicationContext(), 276);
			id_image_install.setLayoutParams(params);
			id_image_install.setBackgroundResource(R.drawable.comp_animation_q1);
			ad = (AnimationDrawable) id_image_install.getBackground();
		}else if(cameraType.equals("TL-IPC10A")){
			ImageView id_image_install = (ImageView)findViewById(R.id.id_image_install);
			ViewGroup.LayoutParams params = id_image_install.getLayoutParams();
			params.width = DensityUtils.dp2px(getApplicationContext(), 172);
			params.height = DensityUtils.dp2px(getApplicationContext(), 262);
			id_image_install.setLayoutParams(params);
			id_image_install.setBackgroundResource(R.drawable.comp_animation_t1);
			ad = (AnimationDrawable) id_image_install.getBackground();
		}else{
			ImageView id_image_install = (ImageView)findViewById(R.id.id_image_install);
			ViewGroup.LayoutParams params = id_image_install.getLayoutParams();
			params.width = DensityUtils.dp2px(getApplicationContext(), 216);
			params.height = DensityUtils.dp2px(getApplicationContext(), 285);
			id_image_install.setLayoutParams(params);
			id_image_install.setBackgroundResource(R.drawable.comp_animation_t1);
			ad = (AnimationDrawable) id_image_install.getBackground();
		}
		ad.start();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it shows the same exit dialog as the back button, and only
		// the exit choice closes the screen, through the broadcast.
		ConfirmUtil.shortAlert2(AddCameraPreActivity.this, false, "提示",
				"确定退出摄像机wifi网络配置？", new AlertCallback() {

					@Override
					public void confirmCallback() {

					}

					@Override
					public void cancelCallback() {
						Intent intentClose = new Intent();
						intentClose.setAction("com.ralviria.CloseReceiver");
						sendBroadcast(intentClose);
					}

				}, "继续配置", "退出");
	}
}
