/*
 * Starts a WeChat Pay request from the order fields passed in the launching intent, then receives
 * the payment result through the SDK's event handler callbacks. After a successful payment it
 * sends a queryPaymentOrder SOAP request with the account, login session and the order's trade
 * number, and shows a progress dialog while it runs. The SOAP listener callbacks then either show
 * an alert or go straight to IndexActivity, finishing this activity. The cloudInfo field is set in
 * onCreate and read again when the query is built.
 */
package com.ralviria.tykj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.model.CloudInfo;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付回调界面，主要解决微信支付结果回调问题
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, SoapTaskListener{

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    private CloudInfo cloudInfo;
    
    private final int QUERY_PAYMENT = 0;
    private SoapTask task;
        

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        Bundle extras = getIntent().getExtras();
        cloudInfo = extras != null ? (CloudInfo)extras.get("cloudInfo") : null;
        // This runs before the cloudInfo check, so a launch that carries only the WeChat result is
        // still passed to onResp.
        api.handleIntent(getIntent(), this);
        
        // A launch without a "cloudInfo" entry only delivers a result and sends no request.
        if (cloudInfo == null) {
            return;
        }
        
        PayReq req = new PayReq();
        req.appId = cloudInfo.getAppId();
		req.partnerId = cloudInfo.getPartnerId();
		req.prepayId = cloudInfo.getPrepayId();
		req.nonceStr = cloudInfo.getNoncestr();
		req.timeStamp = cloudInfo.getTimestamp();
		req.packageValue = cloudInfo.getPackageNo();
		req.sign = cloudInfo.getSign();
		// The payment result comes back later as an intent to this activity, which goes through
		// onCreate or onNewIntent into onResp.
		api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls see the result intent, not the
        // original launch.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 是微信支付的命令类型
		if (resp.getType() == 5 && resp.errCode == 0) {//支付成功
			queryPaymentOrderReq(QUERY_PAYMENT);
		} else{    			
			// A cancelled or failed payment, or any non-payment response, closes the activity
			// without querying the order.
			this.finish();
		}
	}
	
	/**
	 * 查询支付订单
	 */
	private void queryPaymentOrderReq(int type) {

		JSONObject reviewRequestJs = null;

		try {

			// Each parameter is wrapped as an object with a value and the type "string", and the
			// three parameters are grouped under queryPaymentOrderReq.
			reviewRequestJs = new JSONObject();

			JSONObject userJs = new JSONObject();
			userJs.put("value", Windows.account);
			userJs.put("type", "string");

			JSONObject phoneJs = new JSONObject();
			phoneJs.put("value", Windows.loginSession);
			phoneJs.put("type", "string");

			JSONObject countyIdJs = new JSONObject();
			countyIdJs.put("value", cloudInfo.getOutTradeNo());
			countyIdJs.put("type", "string");

			JSONObject bodyJs = new JSONObject();
			bodyJs.put("Account", userJs);
			bodyJs.put("LoginSession", phoneJs);
			bodyJs.put("OutTradeNo", countyIdJs);

			reviewRequestJs.put("queryPaymentOrderReq", bodyJs);

		} catch (Exception e) {
			e.printStackTrace();
			// If building the request fails, only the timeout message is shown and no task starts,
			// so the activity stays open.
			Toast.makeText(this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		// Cancelling the earlier task keeps only one query running, and the type is passed back
		// unchanged to the listener callbacks.
		if (task != null) {
			task.cancel(true);
		}
		
		CustomProgress.show(this, "正在加载", false, null);
		// onSuccess matches on this same function name, "queryPaymentOrder", to route the
		// response.
		task = new SoapTask("queryPaymentOrder", this, type, true);
		task.execute("queryPaymentOrder", reviewRequestJs.toString());

	}

	@Override
	public void onFailed(String error, String function, int type) {

		// A failed request hides the dialog and goes to the index screen without any alert.
		CustomProgress.hideProgressDialog();
		enterOther();
		
	}

	@Override
	public void onSuccess(JSONObject data, String function, int type) {
		
		try {
			
			// The response is read as Body, then queryPaymentOrderRes, then Result; any missing
			// key throws and is handled by the catch below.
			JSONObject responseJs = data.getJSONObject("Body");

			if (function.equals("queryPaymentOrder")) {

				CustomProgress.hideProgressDialog();

				JSONObject jsonObject = responseJs.getJSONObject("queryPaymentOrderRes");
				
				int result = jsonObject.getInt("Result");
				
				// Result 0 counts as success, and any other value shows the service-problem
				// message; both alerts lead to enterOther when confirmed.
				if(result == 0) {
					
					ConfirmUtil.shortAlertSingle(WXPayEntryActivity.this, 
												 false, 
												 "提示", 
												 "支付成功", 
												 new AlertCallback() { // 这里的方法是写在AlertCallback接口的实现类里的子类
								@Override
								public void confirmCallback() {
									enterOther();
								}

								@Override
								public void cancelCallback() {

								}
					});
				
				} else {
					
					ConfirmUtil.shortAlertSingle(WXPayEntryActivity.this, 
							 false, 
							 "提示", 
							 "云存储服务开通过程中出了点小问题，请拨打400-000-0000客服热线解决", 
							 new AlertCallback() { // 这里的方法是写在AlertCallback接口的实现类里的子类
			
					@Override
					public void confirmCallback() {
						enterOther();
					}
			
					@Override
					public void cancelCallback() {
			
					}
					});
				}
			}
			
		} catch(Exception e) {
			CustomProgress.hideProgressDialog();
			enterOther();
		} 
	}
	
	/**
	 * 进入其他界面
	 */
	private void enterOther() {

		// Finishing right after starting IndexActivity keeps the back button from returning to
		// this screen.
		startActivity(new Intent(this, IndexActivity.class));
		finish();

	}
}
