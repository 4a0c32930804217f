/*
 * Shows the version from MainActivity.getLocalVersion behind the prefix "版本号：V", and closes the
 * same way from the back key or the on-screen back arrow.
 */
package com.ralviria.tykj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.MainActivity;

/**
 * 关于：应用名称和版本号。
 */
public class AboutActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setText("版本号：V" + MainActivity.getLocalVersion());
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish, so the closing screen uses the hcy_in and hcy_out animations
		// instead of the default transition.
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
