/*
 * Static notice page with a back button; both the button and system back close it with the hcy
 * exit animation.
 */
package com.ralviria.tykj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;

/**
 * 公告：首页打开一次的通知页面。
 */
public class NoticeActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses onBackPressed so that both exits share one animation.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
