/*
 * Reuses the reset-password screen for the logged-in account and only changes its title.
 */
package com.ralviria.tykj.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.model.Windows;

/**
 * 修改密码：登录帐号的重置密码（短信验证码、两次新密码）。
 */
public class ModPasswordActivity extends ResetPasswordActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, because that call copies the account extra into the
		// account field.
		getIntent().putExtra("account", Windows.account);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_title_resetpass)).setText("修改密码");
	}
}
