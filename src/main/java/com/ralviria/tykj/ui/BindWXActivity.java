/*
 * Shows how to follow and bind the account in WeChat, and opens the WeChat client from a button.
 * The WeChat API handle is created once in onCreate and only the open button uses it. The back
 * button and system back both go through onBackPressed, which finishes the screen with the hcy
 * exit animation.
 */
package com.ralviria.tykj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 绑定微信：说明如何在微信里关注并绑定帐号，按钮打开微信。
 */
public class BindWXActivity extends BasicActivity implements View.OnClickListener {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_wx);
		// Created before any click can arrive, so onClick can use api without a null check.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		Button btn_open_wx = (Button) findViewById(R.id.btn_open_wx);
		btn_back.setOnClickListener(this);
		btn_open_wx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_open_wx:
			// Without the WeChat client there is nothing to launch, so the user is asked to
			// install it instead.
			if (api.isWXAppInstalled()) {
				api.openWXApp();
			} else {
				showToast("请先安装微信客户端再进行绑定", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
