/*
 * Shows a GIF whose address arrives in the "myurl" intent extra, inside a WebView, and lets the
 * user share it to WeChat. onCreate reads the extra before building views because initView puts
 * that address straight into the WebView's HTML. Every tap-release flips the title and share bars
 * between faded in and faded out, using the shared flag. The share button opens a dialog that
 * previews the GIF, loaded on a background thread, and its confirm button sends a webpage message
 * for the GIF through the WeChat API object created in onCreate.
 */
package com.ralviria.tykj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GifActivity extends Activity {
	private WebView webViewGif;
	private String myUrl;
	private LinearLayout imgTitle;
	/**
	 * True means the overlay bars count as hidden, so the next tap-release fades them in; each
	 * toggle in dispatchTouchEvent flips it.
	 */
	private boolean flag = true;
	private RelativeLayout shareBtnRl;
	private RelativeLayout shareTxtRl;
	private ImageButton shareBtn, btnBack;
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		// Must run before initView, which reads myUrl when it builds the page HTML.
		initData();
		initView();
	}

	private void initData() {
		myUrl = getIntent().getStringExtra("myurl");
	}

	private void initView() {
		imgTitle = (LinearLayout) findViewById(R.id.imgTitle);
		shareBtnRl = (RelativeLayout) findViewById(R.id.shareBtnRl);
		shareTxtRl = (RelativeLayout) findViewById(R.id.shareTxtRl);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (api.isWXAppInstalled()) {
					// With no address in the intent, the click does nothing; with WeChat missing,
					// a toast asks the user to install it first.
					if (myUrl != null) {
						showDialog();
					}
				} else {
					Toast.makeText(GifActivity.this, "请先安装微信客户端再进行分享", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		btnBack = (ImageButton) findViewById(R.id.img_btn_bck);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GifActivity.this.finish();
			}
		});
		webViewGif = (WebView) findViewById(R.id.webViewGif);
		WebSettings settings = webViewGif.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// htmlEncode escapes quotes and angle brackets so the address stays inside the src
		// attribute; a null address becomes the text "null". Width 100% scales the image to the
		// WebView's width.
		webViewGif.loadData("<img style='width:100%;height:auto;', src='"
				+ TextUtils.htmlEncode(String.valueOf(myUrl)) + "'/>", "text/html", "UTF-8");
		webViewGif.getSettings().setSavePassword(true);
		webViewGif.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webViewGif.getSettings().setLoadsImagesAutomatically(true);
		webViewGif.getSettings().setJavaScriptEnabled(true);
		webViewGif.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webViewGif.getSettings().setDefaultTextEncodingName("utf-8");
		
	}

	/**
	 * Runs for every touch before child views get it, so taps on the WebView and buttons also
	 * toggle the bars; only ACTION_UP toggles, and the event is still passed on afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP: {
			if (flag) {
				// Fades from transparent to opaque over 1000 ms. The views are made VISIBLE right
				// away so they stay shown when the animation ends.
				AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1.0f);
				animAlpha.setDuration(1000);
				imgTitle.startAnimation(animAlpha);
				shareBtnRl.startAnimation(animAlpha);
				shareTxtRl.startAnimation(animAlpha);
				imgTitle.setVisibility(View.VISIBLE);
				shareBtnRl.setVisibility(View.VISIBLE);
				shareTxtRl.setVisibility(View.VISIBLE);
				flag = false;
			} else if (!flag) {
				// The reverse fade; INVISIBLE keeps the bars' layout space, so the other views do
				// not move.
				AlphaAnimation animAlpha = new AlphaAnimation(1.0f, 0.0f);
				animAlpha.setDuration(1000);
				imgTitle.startAnimation(animAlpha);
				shareBtnRl.startAnimation(animAlpha);
				shareTxtRl.startAnimation(animAlpha);
				imgTitle.setVisibility(View.INVISIBLE);
				shareBtnRl.setVisibility(View.INVISIBLE);
				shareTxtRl.setVisibility(View.INVISIBLE);
				flag = true;
			}
			break;
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Tags the request with the type plus the current millisecond count, for example "webpage"
	 * becomes "webpage123456"; a null type gives just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@SuppressLint("NewApi")
	public void showDialog() {
		AlertDialog.Builder b1 ;
		Integer sdkVersion=Build.VERSION.SDK_INT;
		Log.e("version ",sdkVersion+"");
		// SDK 8 and lower use the one-argument builder; newer versions pass theme id 3.
		if(sdkVersion<=8){
			b1=new AlertDialog.Builder(this);
		}else {
    	b1 = new AlertDialog.Builder(GifActivity.this,3);
		}
		b1.setTitle("每日一拍");
		View view = getLayoutInflater().inflate(R.layout.view_share_gif,
				null);
		final GifView gif = (GifView) view.findViewById(R.id.imgGif);
		TextView tvUrl = (TextView) view.findViewById(R.id.tvUrl);
		tvUrl.setText("天翼看家放大招啦~用6秒时间，就能看完我家一天生活动态");
		// Loads the preview off the UI thread. Any failure is only printed, so the dialog still
		// opens with an empty GIF view.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL picurl = new URL(myUrl);
					HttpURLConnection conn = (HttpURLConnection)picurl.openConnection();
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.connect();
					// Pauses 200 ms before reading the GifView's size, which stays 0 until the
					// dialog has been laid out.
					Thread.sleep(200);
					gif.setShowDimension(gif.getWidth(), gif.getHeight());
					gif.setGifImageType(GifView.GifImageType.COVER);
					gif.setGifImage(conn.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		b1.setView(view);
		b1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WXWebpageObject webpage = new WXWebpageObject();
				// Uri.encode percent-encodes the GIF address so it fits into a single query
				// parameter of the share page.
				webpage.webpageUrl = "http://portal.example:9000/portal/weixinshare/index.jsp?picUrlAddr="+ Uri.encode(myUrl);
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "每日一拍";
				msg.description = "天翼看家放大招啦~用6秒时间，就能看完我家一天生活动态";
				// Passing true to bmpToByteArray recycles this freshly decoded bitmap once its
				// bytes are taken.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.icon2);
				msg.thumbData = bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends to a chat conversation rather than to the timeline.
				req.scene =SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				dialog.dismiss();
			}
		});
		b1.show();
	}

	/**
	 * Encodes the bitmap as PNG bytes. PNG is lossless, so the quality value 100 has no effect.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling is safe only after compress, once the pixels have been written into the
		// stream.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
