/*
 * Full-screen browser screen that loads the "url" intent extra and keeps link navigation inside
 * its own WebView.
 */
package com.ralviria.tykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class MyWebView extends Activity{
	WebView myWebView;
	ImageButton backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		backBtn = (ImageButton) findViewById(R.id.btn_bck);
		myWebView = (WebView) findViewById(R.id.mywebview);
		myWebView.getSettings().setJavaScriptEnabled(true);//让webview支持javascript
        //下面代码的作用是在webview中点击了其他的页面后依然在本控件内显示，不会自动跳转到系统浏览器。
        myWebView.setWebViewClient(new WebViewClient(){ 
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // Returning true tells the WebView that the link was handled here, so it does not
              // hand the link to another app.
              view.loadUrl(url);
              return true;
           }
           });
		// The back button closes only this screen.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyWebView.this.finish();
			}
		});
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		myWebView.loadUrl(url);
	}
}
