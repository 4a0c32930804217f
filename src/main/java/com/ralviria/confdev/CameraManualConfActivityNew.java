/*
 * Binds a camera to the user's account from a typed camera ID and verification code. The account
 * and login session arrive as extras on the launch intent. A click on the bind button calls
 * WsUtil.regDev and turns its string reply into the integer regDevRet. A switch on that code picks
 * a dialog. Its buttons either open AddCameraPreActivity with the account, session, ID and code,
 * or broadcast the close action, send JavaScript to MainActivity's web view and finish. The close
 * receiver is registered in onCreate and unregistered in onDestroy, so any screen that sends
 * either close action also ends this one.
 */
package com.ralviria.confdev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.ui.confdev.AddCameraPreActivity;
import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for binding a camera by typing its ID and verification code. It is closed by its own
 * dialogs or by a "com.ralviria.CloseReceiver" or "com.ralviria.CloseReceiverPart" broadcast.
 */
public class CameraManualConfActivityNew extends Activity implements OnClickListener{
	private EditText cameraId;
	private EditText cameraCode;
	private ImageButton bckBtn;
	private Button bindCameraBtn;
	/**
	 * Read once in onCreate, passed to regDev, compared with the account in a "6," reply, and
	 * forwarded to AddCameraPreActivity.
	 */
	private String account;
	private String loginSession;
	/**
	 * Holds the code of the latest bind attempt. The default dialog's button reads it when tapped,
	 * after onClick has returned, so it must stay unchanged until the next click.
	 */
	private int regDevRet;
	/**
	 * Static, so every instance shares it. Entry 7 is rewritten with the other account's name each
	 * time a "6," reply names a different account.
	 */
	private static Map<Integer, String> msgMap = new HashMap<Integer, String>();
	
	private CloseReceiver closeReceiver;
	
	static {
		// Keys are the reply codes from regDev. The -1 text also serves as the fallback for
		// unmapped codes and for any exception in onClick.
		msgMap.put(-1, "网络通信失败，请检查手机网络");
		msgMap.put(0, "设备已绑定成功,是否继续进行配置?");
		msgMap.put(1, "用户名不存在，请重新登录客户端");
		msgMap.put(2, "您的账户已在其他手机或平板上登录，请重新登录客户端");
		msgMap.put(3, "设备不存在，请联系客服");
		msgMap.put(4, "设备验证码错误，请重新扫描或者手动输入摄像机验证码");
		msgMap.put(5, "超过绑定限制个数，请联系客服");
		msgMap.put(6, "设备已绑定,是否继续进行配置?");
		msgMap.put(11, "您的账户已在其他手机或平板上登录，请重新登录客户端");
		msgMap.put(99, "设备已绑定成功");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_new_inputid);
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		loginSession = intent.getStringExtra("loginSession");
		closeReceiver = new CloseReceiver();
		// Both actions lead to finish() in CloseReceiver, so a "Part" close and a full close look
		// the same to this screen.
		IntentFilter mFilter = new IntentFilter("com.ralviria.CloseReceiver");
		mFilter.addAction("com.ralviria.CloseReceiverPart");
		registerReceiver(closeReceiver, mFilter);
		initView();
	}
	   @Override
	 	public void onBackPressed() {
	 		// super is not called, so the back key only opens this dialog. The confirm button sits
	 		// in the negative slot: it switches the web view to the index page and broadcasts the
	 		// close action, which reaches this activity's own receiver and finishes it. The other
	 		// button just dismisses the dialog.
	 		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出安装吗")
	 				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 		 				MainActivity.mainActivity.sendJavascript("$.mobile.changePage('index.html')");
	 						Intent intentClose = new Intent();
	 						intentClose.setAction("com.ralviria.CloseReceiver");
	 						sendBroadcast(intentClose);
	 						}
	 				}).setPositiveButton("取消",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	 	    }
	
	/**
	 * Must run after setContentView in onCreate, because every findViewById here depends on that
	 * layout.
	 */
	private void initView() {
		bckBtn = (ImageButton) findViewById(R.id.btn_bck_input);
		bckBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		cameraId = (EditText) findViewById(R.id.camera_id_input);
		// Clears the hint while the field has focus and restores it on blur, whatever text the
		// field holds.
		cameraId.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cameraId.setHint("");
				} else {
					cameraId.setHint("请输入摄像机ID");
				}
			}
		});
		cameraCode = (EditText) findViewById(R.id.camera_code_input);
        cameraCode.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	cameraCode.setHint("");
                } else {
                	cameraCode.setHint("请输入摄像机验证码");     
                }
            }
        });
        // Lets a caller prefill the ID. The code field is always left for the user to type.
        if (getIntent().hasExtra("CAMERA_ID")) {
        	cameraId.setText(getIntent().getStringExtra("CAMERA_ID"));
		}
        
        bindCameraBtn = (Button) findViewById(R.id.bind_camera_input);
        bindCameraBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
		// Created before validation and captured by the case 0 and 6 callbacks, which fill it only
		// when the user confirms.
		final Intent data=new Intent();
		final String cameraIdStr = cameraId.getText().toString().trim();
		final String cameraCodeStr = cameraCode.getText().toString().trim();
		// Inputs are trimmed first, so blank-only input counts as empty. The ID is checked before
		// the code, so at most one toast appears per click.
		if(cameraIdStr.equals("")){
			Toast.makeText(getApplicationContext(), "请输入摄像机摄像机ID", Toast.LENGTH_SHORT).show();
		}else if(cameraCodeStr.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入摄像机摄像机验证码", Toast.LENGTH_SHORT).show();
		}else{
			// Reset before the call, so a null reply leaves -1 and the default branch shows the
			// network-failure text.
			regDevRet = -1;
			// Called directly inside the click handler, and the dialogs below are built only after
			// it returns.
			String rs = WsUtil.regDev(account, loginSession, cameraIdStr, cameraCodeStr);
			if (rs != null) {
				if(rs.startsWith("6,")){
					// "6,<account>": device already bound; check whether it is bound to this account
					String bindAccount = rs.substring(2, rs.length());
					// Example: reply "6,u1" while logged in as "u1" gives 6 and the
					// continue-configuring dialog. Any other account after the comma gives 7.
					if(account.equals(bindAccount)){
						regDevRet = 6;
					}else{
						regDevRet = 7;
						// Written into the map before the switch, so case 7 can read its message
						// from msgMap like the other cases.
						msgMap.put(7, "设备已被用户:"+WsUtil.setPassName(bindAccount)+"绑定,请先使用该用户解绑");
					}
				}else if(rs.equals("")){
					// 44 has no map entry, so the default branch shows the -1 text and then closes
					// the flow.
					regDevRet = 44;
				}else{
					// A reply that is neither numeric nor "6,…" throws NumberFormatException. The
					// catch below takes it and shows the network failure text as a toast.
					regDevRet = Integer.parseInt(rs);
				}
			}
			
			Log.d("regDev", "regDevRet="+regDevRet);
			switch(regDevRet){
			case 0:
				// Codes 0 and 6 both let the user go on to AddCameraPreActivity with the same
				// four extras. Cancelling closes the flow and refreshes the camera list in the web
				// view.
				AlertDialog confirmDlg2 = new AlertDialog.Builder(
						this).setTitle("提示")
								.setMessage(msgMap.get(regDevRet))
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												data.putExtra("account", account);
												data.putExtra("loginSession", loginSession);
												data.putExtra("CAMERA_ID", cameraIdStr);
												data.putExtra("CAMERA_CODE", cameraCodeStr);
                                                data.setClass(getApplicationContext(),
                                                        AddCameraPreActivity.class);
												startActivity(data);
											    dialog.cancel();
											}
										})
								.setPositiveButton("取消",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intentClose = new Intent();
										intentClose.setAction("com.ralviria.CloseReceiver");
										sendBroadcast(intentClose);
										MainActivity.mainActivity.sendJavascript("refreshCarm()");
										finish();
									    dialog.cancel();
									}
								}).create();
				// Touches outside the dialog don't dismiss it, so the user has to choose continue
				// or close.
				confirmDlg2.setCanceledOnTouchOutside(false);
				confirmDlg2.show();
								break;
			// Uses its own wording, not the map's entry 4. It clears both fields and keeps this
			// screen open for another try.
			case 4:
				 AlertDialog msgDialogNew = new AlertDialog.Builder(this).setTitle("提示")
				            .setMessage("摄像机验证码输入错误，请重新输入")
				            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                @Override
								public void onClick(DialogInterface dialog, int which) {
				                    cameraCode.setText("");
				                    cameraId.setText("");
				                    dialog.cancel();
				                }
				            }).create();
				 msgDialogNew.show();
				        break;
		    case 6:
		    	AlertDialog confirmDlg = new AlertDialog.Builder(
						this).setTitle("提示")
								.setMessage(msgMap.get(regDevRet))
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												data.putExtra("account", account);
												data.putExtra("loginSession", loginSession);
												data.putExtra("CAMERA_ID", cameraIdStr);
												data.putExtra("CAMERA_CODE", cameraCodeStr);
                                                data.setClass(getApplicationContext(),
                                                        AddCameraPreActivity.class);
												startActivity(data);
											    dialog.cancel();
											}
										})
								.setPositiveButton("取消",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intentClose = new Intent();
										intentClose.setAction("com.ralviria.CloseReceiver");
										sendBroadcast(intentClose);
										MainActivity.mainActivity.sendJavascript("refreshCarm()");
										finish();
									    dialog.cancel();
									}
								}).create();
		    	confirmDlg.setCanceledOnTouchOutside(false);
		    	confirmDlg.show();
			break;
			// Bound to another account: the only button closes the whole flow and refreshes the
			// camera list.
			case 7:
				 AlertDialog confiAlertDialog = new AlertDialog.Builder(this).setTitle("提示")
			            .setMessage(msgMap.get(regDevRet))
			            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                @Override
							public void onClick(DialogInterface dialog, int which) {
			                	Intent intentClose = new Intent();
								intentClose.setAction("com.ralviria.CloseReceiver");
								sendBroadcast(intentClose);
								MainActivity.mainActivity.sendJavascript("refreshCarm()");
								finish();
			                    dialog.cancel();
			                }
			            }).create();
				 confiAlertDialog.show();
				break;
			// Bound and nothing more to configure: the single button closes the flow and refreshes
			// the list.
			case 99:
				AlertDialog confirmDlg3 = new AlertDialog.Builder(
						this).setTitle("提示")
								.setMessage(msgMap.get(regDevRet))
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intentClose = new Intent();
										intentClose.setAction("com.ralviria.CloseReceiver");
										sendBroadcast(intentClose);
										MainActivity.mainActivity.sendJavascript("refreshCarm()");
										finish();
									    dialog.cancel();
									}
								}).create();
				confirmDlg3.show();
			break;
			// Handles -1, 1, 2, 3, 5, 11, 44 and any other parsed number. Unmapped codes fall back
			// to the -1 text.
			default:
				AlertDialog msgDialog = new AlertDialog.Builder(
						this).setTitle("提示")
								.setMessage(msgMap.containsKey(regDevRet) ?msgMap.get(regDevRet):msgMap.get(-1))
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Codes 1, 2 and 11 send the web view to the login page,
										// and codes 3 and 5 to the about page. Either way, the
										// lines after this if/else still run, so the close
										// broadcast, the camera-list refresh and finish happen for
										// every code.
										if(regDevRet==1||regDevRet==2||regDevRet==11){
									  		Intent intentClose = new Intent();
									           intentClose.setAction("com.ralviria.CloseReceiver");
									           sendBroadcast(intentClose);
										       MainActivity.mainActivity.sendJavascript("$.mobile.changePage('login.html')");
									    	   finish();
									        }else if(regDevRet==3 || regDevRet==5){
									    	    Intent intentClose = new Intent();
									            intentClose.setAction("com.ralviria.CloseReceiver");
										    	sendBroadcast(intentClose);
										    	MainActivity.mainActivity.sendJavascript("$.mobile.changePage('about.html')");
										    	finish();
									        }
										Intent intentClose = new Intent();
										intentClose.setAction("com.ralviria.CloseReceiver");
										sendBroadcast(intentClose);
										MainActivity.mainActivity.sendJavascript("refreshCarm()");
										finish();
									    dialog.cancel();
									}
								}).create();
						msgDialog.setCanceledOnTouchOutside(false);
						msgDialog.show();
					break;
			}
		}
		}catch(Exception e){
			// Catches network errors, a NumberFormatException from a non-numeric reply, and
			// anything thrown while building dialogs. It shows a toast and leaves the screen open.
			Toast.makeText(getApplicationContext(), msgMap.get(-1), Toast.LENGTH_SHORT).show();
			
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is never left registered after
		// the activity is destroyed.
		unregisterReceiver(closeReceiver);
	}
	/**
	 * A non-static inner class, so finish() ends the enclosing activity. It reacts only to the two
	 * actions in the filter, and both have the same effect.
	 */
	public class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
				finish();
			}
			if (intent.getAction().equals("com.ralviria.CloseReceiverPart")) {
				finish();
			}
		}
	}

}
