package com.ralviria.tykj.freamwork.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralviria.tykj.ClientApplication;

/**
 * Base of the screens that hold fragments; registers the screen with the application.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClientApplication.getInstance().removeActivity(this);
	}
}
