/*
 * Leads the user into adding a camera. The add button goes straight to ZxingConfActivity once the
 * stored showCameraNotify flag is "1"; otherwise it first shows a help dialog whose checkbox can
 * set that flag. The buy button opens a product web page through an ACTION_VIEW intent. The back
 * button and the back key both close the screen with the hcy transition.
 */
package com.ralviria.tykj.ui.confdev;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.util.LocalStorageUtil;

public class CameraBindGuideActivity extends BasicActivity {

	private ImageButton btn_add_camera;
	private ImageButton btn_add_buy;
	private ImageButton btn_back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_bind_guide);
		initView();
	}
	
	private void initView(){
		btn_add_camera = (ImageButton) findViewById(R.id.btn_add_camera);
		btn_add_buy = (ImageButton) findViewById(R.id.btn_add_buy);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		
		btn_add_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the exact stored value "1" skips the help dialog; any other value shows it.
				// Finishing after starting the scanner keeps this guide off the back stack, so
				// back from the scanner does not return here.
				if(LocalStorageUtil.getItem(CameraBindGuideActivity.this,"showCameraNotify").equals("1")){
					Intent intent = new Intent(CameraBindGuideActivity.this, ZxingConfActivity.class);
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        	finish();
				}else{
					showHelpDialog();
				}
			}
		});
		
		btn_add_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://h5.m.taobao.com/awp/core/detail.htm?spm=0.0.0.0&id=531940469402")));  
				
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			    overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);		
			}
		});
	}
	
	/**
	 * Touching outside does not close this dialog, so the user moves on through the OK area.
	 */
	private void showHelpDialog() {
		final android.app.AlertDialog confirmDialog = new AlertDialog.Builder(
				this).create(); 
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
		Window window = confirmDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The custom layout replaces the window content after show(), so its views are looked up
		// through the window rather than the activity.
		window.setContentView(R.layout.confirm_dialog_camera_guide);
		LinearLayout confirm_dialog_ok = (LinearLayout) window
				.findViewById(R.id.confirm_dialog_ok);
		final CheckBox check_notify = (CheckBox) window
				.findViewById(R.id.check_notify);
		confirm_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
				// The flag is written only when the box is checked, so the help appears again next
				// time otherwise. Either way the user continues to the scanner, and the dialog is
				// cancelled first so it is not left showing over a finished activity.
				if(check_notify.isChecked()){
					LocalStorageUtil.setItem(CameraBindGuideActivity.this, "showCameraNotify", "1");
				}
				Intent intent = new Intent(CameraBindGuideActivity.this, ZxingConfActivity.class);
	        	startActivity(intent);
	        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	finish();
			}
		});
	}
	
	@Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_camera_bind_guide, menu);
		return true;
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
