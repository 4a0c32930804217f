/*
 * Shows the image named by the "myurl" intent extra inside a WebView and fades the title and share
 * bars in or out on each touch release. The share button opens a preview dialog only when WeChat
 * is installed and the URL is present. Confirming the dialog sends WeChat a webpage message
 * carrying that URL, a PNG thumbnail made by bmpToByteArray and a timestamped transaction id from
 * buildTransaction. The api is created in onCreate before initView, so the share click can query
 * it.
 */
package com.ralviria.tykj.ui;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralviria.tykj.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class GifActivity extends Activity{
	private LinearLayout imgTitle;
	private RelativeLayout shareBtnRl;
	private RelativeLayout shareTxtRl;
	private ImageButton shareBtn,btnBack;
	private WebView webViewGif;
	private String myUrl;
	/**
	 * True means the next touch release fades the bars in; false means it fades them out.
	 */
	private boolean flag = true;
	/*
	 * 微信分享
	 */
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		initData();
		initView();
	}

	private void initData() {
		// Null when the extra is missing; the share click checks for that.
		myUrl = getIntent().getStringExtra("myurl");
	}
	

	private void initView() {
		imgTitle = (LinearLayout) findViewById(R.id.imgTitle);
		shareBtnRl = (RelativeLayout) findViewById(R.id.shareBtnRl);
		shareTxtRl = (RelativeLayout) findViewById(R.id.shareTxtRl);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// If WeChat is missing, a toast is shown; if WeChat is installed but the URL is
				// null, the click does nothing.
				if(api.isWXAppInstalled()){
						if(myUrl != null){
					    showDialog();
						}
						}else{
							
							Toast.makeText(GifActivity.this, "请先安装微信客户端再进行分享", Toast.LENGTH_SHORT).show();
							
						}
			}
		});
		btnBack = (ImageButton)findViewById(R.id.img_btn_bck);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
     // 图片播放
       webViewGif = (WebView) findViewById(R.id.webViewGif);
        WebSettings s=webViewGif.getSettings();  
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        // 地址转义后再放入 HTML 属性
        String myhtml ="<img style='width:100%;height:auto;', src='"+(myUrl == null ? null : TextUtils.htmlEncode(myUrl))+"'/>";
		webViewGif.loadData(myhtml, "text/html", "UTF-8");
		webViewGif.getSettings().setSavePassword(true);
		webViewGif.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webViewGif.getSettings().setLoadsImagesAutomatically(true);
		webViewGif.getSettings().setJavaScriptEnabled(true);// 启用js脚本支持
		webViewGif.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		      webViewGif.getSettings().setDefaultTextEncodingName("utf-8");// 设置默认编码
		      
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_UP toggles the bars, so each tap flips them once; every event is still
		// passed to super, so the WebView keeps receiving touches.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		   if(flag == true){
			   // A single 1000 ms alpha animation from 0 to 1 is shared by all three bars, so they
			   // fade together.
			   AlphaAnimation animation = new AlphaAnimation(0f,1.0f);
			   animation.setDuration(1000);
			   imgTitle.startAnimation(animation);
			   shareBtnRl.startAnimation(animation);
			   shareTxtRl.startAnimation(animation);
			   imgTitle.setVisibility(View.VISIBLE);
			   shareBtnRl.setVisibility(View.VISIBLE);
			   shareTxtRl.setVisibility(View.VISIBLE);  
			   flag=false;
		   }
		   
		  else if(flag == false){
			  AlphaAnimation animation = new AlphaAnimation(1.0f,0f);
			   animation.setDuration(1000);	
			   imgTitle.startAnimation(animation);
			   shareBtnRl.startAnimation(animation);
			   shareTxtRl.startAnimation(animation);
			   // INVISIBLE keeps the layout space of the bars, so the page does not shift when
			   // they hide.
			   imgTitle.setVisibility(View.INVISIBLE);
			   shareBtnRl.setVisibility(View.INVISIBLE);
			   shareTxtRl.setVisibility(View.INVISIBLE);  
			    flag=true;
		   }
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	@SuppressLint("NewApi")
	public void showDialog(){
		AlertDialog.Builder builder = null;
		Integer version = Integer.valueOf(Build.VERSION.SDK_INT);
		   Log.e("version ",version.toString()+"");
		// The themed two-argument constructor is used only from API 11. The lint suppression
		// covers that call.
		if(version < Build.VERSION_CODES.HONEYCOMB){
			builder = new AlertDialog.Builder(GifActivity.this);
		}else{
			builder = new AlertDialog.Builder(GifActivity.this,AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle("每日缩影");
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.view_share_gif, null);
		ImageView imgGif = (ImageView)dialogLayout.findViewById(R.id.imgGif);
		TextView tvUrl = (TextView)dialogLayout.findViewById(R.id.tvUrl);
		final String url="天翼看家放大招啦~用6秒时间，就能看完我家一天生活动态";
		tvUrl.setText(url);
		// Glide loads the same URL into the preview image in the dialog.
		Glide.with(getApplicationContext()).load(myUrl).into(imgGif);
		builder.setView(dialogLayout);
		builder.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				
			}
		});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				WXWebpageObject webpage = new WXWebpageObject();
				// Uri.encode keeps characters such as & or ? in the image URL inside the
				// picUrlAddr parameter value.
				webpage.webpageUrl = "http://portal.example:9000/portal/weixinshare/index.jsp?picUrlAddr="+Uri.encode(myUrl);
				WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = "每日缩影";
						msg.description = url;
        	
			    		// The thumbnail comes from the icon2 drawable, not from the image itself;
			    		// it is recycled once it has been compressed.
			    		Bitmap bm = BitmapFactory.decodeResource(getResources(),  R.drawable.icon2);
						msg.thumbData = bmpToByteArray(bm, true); 
		                SendMessageToWX.Req req = new SendMessageToWX.Req();
		                req.transaction = buildTransaction("webpage");
		                req.message = msg;
		            	// WXSceneSession sends the message to a chat session.
		            	req.scene = SendMessageToWX.Req.WXSceneSession;
		                api.sendReq(req);	
		                dialog.dismiss();
					}
				});
		builder.show();
		
	}
	private String buildTransaction(final String type) {
		// Returns the type followed by the current time in milliseconds, such as "webpage" plus
		// those digits; a null type yields the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bytes are already in the output stream, so the bitmap can be recycled here; callers
		// passing true must not use bmp afterwards.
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
