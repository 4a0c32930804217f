/*
 * Base activity that stores the application context and registers each instance with the
 * ClientApplication singleton during onCreate; reLogin opens LoginActivity without finishing the
 * calling screen.
 */
package com.ralviria.tykj.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralviria.tykj.ClientApplication;

/**
 * @Description:新的Activity基类
 */
public class NewBaseActivity extends AppCompatActivity {
	protected Context context;
	private ClientApplication clientApplication = ClientApplication.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		clientApplication.addActivity(this);
	}

	protected void reLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
	}

}
