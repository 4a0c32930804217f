/*
 * Menu screen whose rows open the help center and the feedback screen, each sliding in from the
 * left. Clicks on all three views go through the single onClick switch by view id. Back, from the
 * button or the system, finishes the screen with the hcy animation.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;

/**
 * 更多：帮助中心和意见反馈。
 */
public class MoreActivity extends BasicActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		RelativeLayout rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		RelativeLayout rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		btn_back.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Routed through onBackPressed so the button and system back leave the same way.
			onBackPressed();
			break;
		case R.id.rl_help:
			// 帮助类型为空：全部帮助
			Intent intentHelp = new Intent(this, HelpActivity.class);
			intentHelp.putExtra("helpType", "");
			startActivity(intentHelp);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_comment:
			// The feedback screen gets no extras.
			startActivity(new Intent(this, CommentActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Overridden so that system back also plays the hcy exit animation instead of the default
		// one.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
