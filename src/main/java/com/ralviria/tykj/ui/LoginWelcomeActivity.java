/*
 * Welcome screen that cycles three background images with alternating enlarge and reduce
 * animations, and offers buttons that open LoginActivity or RegisterActivity. onResume starts a
 * Timer whose task, every 4000 ms on the timer thread, flips isEnlarge and posts the current image
 * index to a Handler. That Handler, built in onCreate, swaps the image and applies the animation
 * on the main thread. onPause cancels the timer and its task, and each onResume creates new ones.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ralviria.tykj.ClientApplication;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginWelcomeActivity extends BasicActivity {

	private Button btn_login_welcome;
	private Button btn_register_welcome;
	private ImageView img_login_welcome;
	/**
	 * Indexed by the message code 0–2 that the timer task sends.
	 */
	private final int pics[] = { R.drawable.ls_01, R.drawable.ls_02,
			R.drawable.ls_03 };
	private Timer timer;
	/**
	 * Written on the timer thread and read by the Handler; both fields keep their values across
	 * pause, so the cycle resumes where it stopped.
	 */
	private boolean isEnlarge = false;
	private int count = 0;
	private Handler handler;
	private TimerTask timerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_welcome);
		initHandler();
		initView();
	}

	private void initHandler() {
		handler = new Handler() {
			// Only codes 0, 1 and 2 are acted on; each passes the already-flipped isEnlarge to
			// setAnimation.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					img_login_welcome.setAnimation(setAnimation(0, isEnlarge));
					break;
				case 1:
					img_login_welcome.setAnimation(setAnimation(1, isEnlarge));
					break;
				case 2:
					img_login_welcome.setAnimation(setAnimation(2, isEnlarge));
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		img_login_welcome = (ImageView) findViewById(R.id.img_login_welcome);
		btn_login_welcome = (Button) findViewById(R.id.btn_login_welcome);
		btn_register_welcome = (Button) findViewById(R.id.btn_register_welcome);
		btn_login_welcome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginWelcomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		btn_register_welcome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginWelcomeActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Sets the background first, then returns the enlarge or reduce animation with fill-after, so
	 * the image keeps the animation's final state.
	 */
	private Animation setAnimation(int img_id, boolean isEnlarge) {
		img_login_welcome.setBackgroundResource(pics[img_id]);
		Animation anima;
		if (isEnlarge) {
			anima = AnimationUtils.loadAnimation(this, R.anim.enlarge);
		} else {
			anima = AnimationUtils.loadAnimation(this, R.anim.reduce);
		}
		anima.setFillAfter(true);
		return anima;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A single Animation instance is shared by both buttons, so they animate together.
		Animation anima = AnimationUtils.loadAnimation(this, R.anim.btn_enter);
		anima.setFillAfter(true);
		btn_login_welcome.setAnimation(anima);
		btn_register_welcome.setAnimation(anima);

		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Trace from a fresh start: run 1 sets isEnlarge true and sends 0 (first image,
				// enlarge); run 2 sets false and sends 1 (reduce); run 3 sets true and sends 2
				// (enlarge), wrapping count to 0. Run 4 then shows the first image reducing, so
				// each image alternates direction on successive rounds.
				if (isEnlarge) {
					isEnlarge = false;
					if (count == 0) {
						handler.sendEmptyMessage(count);
						count += 1;
					} else if (count == 1) {
						handler.sendEmptyMessage(count);
						count += 1;
					} else if (count == 2) {
						handler.sendEmptyMessage(count);
						count = 0;
					}
				} else {
					isEnlarge = true;
					if (count == 0) {
						handler.sendEmptyMessage(count);
						count += 1;
					} else if (count == 1) {
						handler.sendEmptyMessage(count);
						count += 1;
					} else if (count == 2) {
						handler.sendEmptyMessage(count);
						count = 0;
					}
				}
			}
		};

		timer = new Timer();
		// Zero delay shows the first image immediately, then every 4000 ms.
		timer.schedule(timerTask, 0, 4000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops posting while the screen is not visible; nulling both references lets onResume
		// create fresh ones, since a cancelled Timer cannot be scheduled again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Same exit confirmation as the login screen: confirming finishes this activity and calls
		// ClientApplication exit.
		ConfirmUtil.shortAlert(this, false, null, "确定要退出吗？", new AlertCallback() {
			@Override
			public void confirmCallback() {
				LoginWelcomeActivity.this.finish();
				ClientApplication.getInstance().exit();
			}

			@Override
			public void cancelCallback() {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login_welcome, menu);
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
