package com.ralviria.tykj.freamwork.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ralviria.tykj.ClientApplication;

/**
 * Base of the plain screens: keeps the context and registers the screen with the application.
 */
public class BasicActivity extends Activity {

	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ClientApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClientApplication.getInstance().removeActivity(this);
	}

	protected void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}
}
