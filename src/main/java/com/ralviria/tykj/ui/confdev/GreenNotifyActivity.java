/*
 * Shows an installation notice picture chosen by the camera_type extra, and closes with the same
 * exit animation from the on-screen back button or the back key.
 */
package com.ralviria.tykj.ui.confdev;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;

public class GreenNotifyActivity extends BasicActivity {
	private ImageButton btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_notify);

		Intent intent = this.getIntent();
		String cameraType = intent.getStringExtra("camera_type");

		// 图片显示
		ImageView image = (ImageView) findViewById(R.id.bg_green_notify);
		// The camera_type extra must be present, since equals is called on it. Five model strings
		// each pick their own picture, and any other value falls back to the TC1 picture.
		if (cameraType.equals("TC1")) {
			image.setBackgroundResource(R.drawable.img_install_notify_h2);
		} else if (cameraType.equals("DH-IPC-AW12")) {
			image.setBackgroundResource(R.drawable.img_install_notify_p2);
		} else if (cameraType.equals("DS-2CV2U01FD-IW")) {
			image.setBackgroundResource(R.drawable.img_install_notify_u1);
		} else if (cameraType.equals("DS-2CV2Q01FD-IW")) {
			image.setBackgroundResource(R.drawable.img_install_notify_q1);
		} else if (cameraType.equals("TL-IPC10A")) {
			image.setBackgroundResource(R.drawable.img_install_notify_t1);
		} else {
			image.setBackgroundResource(R.drawable.img_install_notify_h2);
		}

		// 返回按钮的点击事件
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back key mirrors the back button, including its exit animation.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_green_notify, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; other items go to the base class.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
