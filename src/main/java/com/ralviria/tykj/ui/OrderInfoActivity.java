/*
 * Shows the order summary for buying cloud recording on one device and sends the purchase as a
 * generatePaymentOrder SOAP request. The device and plan come from the launching Intent, and the
 * account and session come from the static Windows fields. On a successful reply, the payment
 * fields are copied into cloudInfo and WXPayEntryActivity is opened with it. Result 2 or 11
 * triggers a re-login prompt: WsUtil.reLogin runs on a worker thread and reports back through
 * handler. The confirm button is disabled while a request is pending and re-enabled on every
 * outcome handled in onSuccess and onFailed.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.CloudInfo;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class OrderInfoActivity extends BasicActivity implements
		SoapTaskListener {

	private TextView txt_camera_name, txt_buy_service, txt_service_time,
			txt_pay_money, txt_info;
	private RelativeLayout rl_pay_wx;
	private CheckBox check_pay_wx;
	private Button btn_buy_confirm;
	private ImageButton btn_back;
	private Terminal terminal;
	private CloudInfo cloudInfo;
	private OrderInfoActivity mActivity;
	/**
	 * Only one SoapTask is kept, so starting a new request cancels whichever one is still pending.
	 */
	private SoapTask task;
	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the UI thread where toasts
	 * and startActivity are allowed.
	 */
	private Handler handler;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	/**
	 * Passed to SoapTask and returned as requestDetail, but onSuccess chooses its branch by
	 * methodName, not by this id.
	 */
	private final int REQUEST_SETPAYMENTORDER = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		// Must run before initView, which reads terminal and cloudInfo to fill the labels.
		initValue();
		initHandler();
		initView();
	}

	private void initValue() {
		Intent intent = getIntent();
		mActivity = this;
		// Requires both extras; if the Intent carries no extras bundle, getExtras() returns null
		// and this line throws.
		terminal = (Terminal) intent.getExtras().get("key_terminal");
		cloudInfo = (CloudInfo) intent.getExtras().get("cloudInfo");
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 16695 is the what code set by the re-login thread in reLogin; other codes are
				// passed straight to the base class.
				switch (msg.what) {
				// 重新登录的结果
				case 16695:
					CustomProgress.hideProgressDialog();
					int result = (Integer) msg.obj;
					// 0 means the re-login worked and the user stays on this screen; any other
					// value sends them to LoginActivity and closes this activity.
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		txt_camera_name = (TextView) findViewById(R.id.txt_camera_name);
		txt_buy_service = (TextView) findViewById(R.id.txt_buy_service);
		txt_service_time = (TextView) findViewById(R.id.txt_service_time);
		txt_pay_money = (TextView) findViewById(R.id.txt_pay_money);
		rl_pay_wx = (RelativeLayout) findViewById(R.id.rl_pay_wx);
		check_pay_wx = (CheckBox) findViewById(R.id.check_pay_wx);
		btn_buy_confirm = (Button) findViewById(R.id.btn_buy_confirm);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_info = (TextView) findViewById(R.id.txt_info);

		txt_camera_name.setText(terminal.getDevName());
		txt_buy_service.setText(cloudInfo.getCloudDay());
		txt_service_time.setText(cloudInfo.getCloudDeadline());
		// The amount gets a fixed ".00" rather than being formatted, so a getCloudPay of 30 shows
		// as "￥30.00".
		txt_pay_money.setText("￥" + cloudInfo.getCloudPay() + ".00");
		txt_info.setText(getInfo());

		btn_buy_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before sending so repeated taps cannot create duplicate orders;
				// onFailed, onSuccess and payToWX turn it back on.
				btn_buy_confirm.setEnabled(false);
				generatePaymentOrderReq(REQUEST_SETPAYMENTORDER);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
	}

	private String getInfo() {
		String tempDay = "";
		// Only 7 counts as the short plan; any other getCloudDayNo, not just 30, shows "三十"
		// (thirty).
		if (cloudInfo.getCloudDayNo() == 7) {
			tempDay = "七";
		} else {// 30
			tempDay = "三十";
		}
		return "订购后立即生效，循环保存最近"
				+ tempDay
				+ "天的云录像，服务有效期"
				+ this.cloudInfo.getDeadline() + "天";
	}

	/**
	 * 生成支付订单
	 */
	private void generatePaymentOrderReq(int requestId) {
		// 请求
		JSONObject params = null;
		// Each parameter is wrapped as a {value, type} object, the layout SoapTask is given as the
		// JSON string built here.
		try {
			params = new JSONObject();

			JSONObject account1 = new JSONObject();
			account1.put("value", Windows.account);
			account1.put("type", "string");

			JSONObject loginSession2 = new JSONObject();
			loginSession2.put("value", Windows.loginSession);
			loginSession2.put("type", "string");

			JSONObject devID3 = new JSONObject();
			devID3.put("value", terminal.getDevID());
			devID3.put("type", "string");

			JSONObject totalFee4 = new JSONObject();
			totalFee4.put("value", "" + cloudInfo.getCloudPay());
			totalFee4.put("type", "string");

			JSONObject spbillCreateIp5 = new JSONObject();
			spbillCreateIp5.put("value", getLocalIpAddress());
			spbillCreateIp5.put("type", "string");

			JSONObject espaceType6 = new JSONObject();
			// Same 7-versus-other split as getInfo: 7 days sends "1", and every other day count
			// sends "3".
			espaceType6.put("value", cloudInfo.getCloudDayNo() == 7 ? "1" : "3");
			espaceType6.put("type", "string");

			JSONObject packageType7 = new JSONObject();
			packageType7.put("value", getPackageType());
			packageType7.put("type", "string");

			JSONObject generatePaymentOrderReq = new JSONObject();
			generatePaymentOrderReq.put("Account", account1);
			generatePaymentOrderReq.put("LoginSession", loginSession2);
			generatePaymentOrderReq.put("DevID", devID3);
			generatePaymentOrderReq.put("TotalFee", totalFee4);
			generatePaymentOrderReq.put("SpbillCreateIp", spbillCreateIp5);
			generatePaymentOrderReq.put("EspaceType", espaceType6);
			generatePaymentOrderReq.put("PackageType", packageType7);

			params.put("generatePaymentOrderReq", generatePaymentOrderReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 如果不为空就先取消
		if (task != null) {
			task.cancel(true);
		}
		// 显示加载框
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("generatePaymentOrder", this, requestId, true);
		task.execute("generatePaymentOrder", params.toString());
	}

	/**
	 * 把套餐编号（1、3、6）换成订购业务包类型（1、2、3），其余为4
	 */
	private String getPackageType() {
		// A package number of 12, for example, matches none of 1, 3 or 6 and falls through to 4.
		int type = cloudInfo.getCloudPackageNo();
		int value = 1;
		if (type == 1) {
			value = 1;
		} else if (type == 3) {
			value = 2;
		} else if (type == 6) {
			value = 3;
		} else {
			value = 4;
		}
		return value + "";
	}

	/**
	 * 获取ip地址
	 */
	private String getLocalIpAddress() {
		try {
			// Walks every interface in turn and returns the first address that is neither loopback
			// nor IPv4-invalid, so on a device with several interfaces the choice depends on
			// enumeration order.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		// Reached when no interface has a non-loopback IPv4 address or when enumeration throws, so
		// SpbillCreateIp is then sent as an empty string.
		return "";
	}

	// 查询是否支付成功
	private void queryPaymentOrderReq(int requestId) {
		// 请求
		JSONObject params = null;
		// Builds the same {value, type} wrapper as generatePaymentOrderReq, with Account,
		// LoginSession and OutTradeNo under queryPaymentOrderReq.
		try {
			params = new JSONObject();

			JSONObject account1 = new JSONObject();
			account1.put("value", Windows.account);
			account1.put("type", "string");

			JSONObject loginSession2 = new JSONObject();
			loginSession2.put("value", Windows.loginSession);
			loginSession2.put("type", "string");

			JSONObject outTradeNo3 = new JSONObject();
			outTradeNo3.put("value", "");
			outTradeNo3.put("type", "string");

			JSONObject queryPaymentOrderReq = new JSONObject();
			queryPaymentOrderReq.put("Account", account1);
			queryPaymentOrderReq.put("LoginSession", loginSession2);
			queryPaymentOrderReq.put("OutTradeNo", outTradeNo3);
			params.put("queryPaymentOrderReq", queryPaymentOrderReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 如果不为空就先取消
		if (task != null) {
			task.cancel(true);
		}
		// 显示加载框
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("queryPaymentOrder", this, requestId, true);
		task.execute("queryPaymentOrder", params.toString());
	}

	@Override
	public void onFailed(String ErrCode, String methodName, int requestDetail) {
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
		btn_buy_confirm.setEnabled(true);
	}

	@Override
	public void onSuccess(JSONObject jsonResult, String methodName,
			int requestDetail) {
		try {
			// A missing Body or Result, or a non-integer Result, throws and lands in the catch
			// below, which resets the screen as onFailed does.
			JSONObject body = jsonResult.getJSONObject("Body");
			// Replies for any other methodName are ignored here, including queryPaymentOrder.
			if (methodName.equals("generatePaymentOrder")) {
				CustomProgress.hideProgressDialog();
				JSONObject jo = body.getJSONObject("generatePaymentOrderRes");
				int result = jo.getInt("Result");
				// 订单生成成功
				if (result == 0) {
					// optString returns "" for absent keys, so a success reply missing some fields
					// still proceeds to payToWX with blanks.
					cloudInfo.setOutTradeNo(jo.optString("OutTradeNo"));
					cloudInfo.setPrepayId(jo.optString("PrepayId"));
					cloudInfo.setAppId(jo.optString("AppId"));
					cloudInfo.setPartnerId(jo.optString("PartnerId"));
					cloudInfo.setPackageNo(jo.optString("PackageNo"));
					cloudInfo.setNoncestr(jo.optString("Noncestr"));
					cloudInfo.setTimestamp(jo.optString("Timestamp"));
					cloudInfo.setSign(jo.optString("Sign"));
					payToWX();
				} else if (result == 2 || result == 11) {
					// 账号已在其它手机或平板上登录
					btn_buy_confirm.setEnabled(true);
					reLogin();
				} else {
					btn_buy_confirm.setEnabled(true);
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception ex) {
			CustomProgress.hideProgressDialog();
			showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
			btn_buy_confirm.setEnabled(true);
		}
	}

	/**************** 微信SDK支付相关方法 开始 ***************************/

	private void payToWX() {
		// Checked before opening the pay screen because the WeChat SDK payment needs the WeChat
		// app on the device.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mActivity, "请先安装微信客户端再进行支付",
					Toast.LENGTH_SHORT).show();
			btn_buy_confirm.setEnabled(true);
			return;
		}

		// cloudInfo now carries the prepay fields from the server and is passed as an extra, so
		// CloudInfo must be Serializable or Parcelable.
		Intent intent = new Intent(mActivity, WXPayEntryActivity.class);
		intent.putExtra("cloudInfo", cloudInfo);
		startActivity(intent);
		// Re-enabled right after launching, so returning to this screen lets the user place
		// another order.
		btn_buy_confirm.setEnabled(true);
	}

	/**************** 微信SDK支付相关方法 结束 ***************************/

	/**
	 * 账号已在其它手机或平板上登录
	 */
	private void reLogin() {
		// The dialog is not cancelable, and the cancel callback does nothing, so only confirm
		// triggers a re-login.
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示",
				"您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录", false, null);
						new Thread() {
							public void run() {
								super.run();
								// WsUtil.reLogin does network work, so it runs off the UI thread;
								// its int result goes to handler as msg.obj under code 16695.
								int result = WsUtil.reLogin();
								Message msg = handler.obtainMessage();
								msg.what = 16695;
								msg.obj = result;
								handler.sendMessage(msg);
							};
						}.start();
					}

					@Override
					public void cancelCallback() {
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Same exit animation as the back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
