/*
 * Fragment for the "my" page: it shows the login alias, a push-notification switch and rows that
 * open other screens. Clicks go through onClick. The switch sends a setMsgPushFlag SOAP request
 * through SoapTask, and the reply comes back to onSuccess or onFailed, which update the switch and
 * the shared Windows fields. If the server reports a lost session, reLogin runs WsUtil.reLogin on
 * a worker thread and posts the result to the Handler, which either toasts success or sends the
 * user to LoginActivity.
 */
package com.ralviria.tykj.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.AboutActivity;
import com.ralviria.tykj.ui.BindWXActivity;
import com.ralviria.tykj.ui.GifSetActivity;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.MoreActivity;
import com.ralviria.tykj.ui.MyInfoActivity;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * 我   用来显示   绑定微信，更多菜单
 *
 */
public class MyFragment extends Fragment implements View.OnClickListener, SoapTaskListener {
	private View view;
	private RelativeLayout rl_bind_weixin, rl_more, rl_about, rl_gif_set;
	private LinearLayout rl_my;
	private TextView txt_my;
	final private int LOGININOUT = 0;
	/**
	 * Request id passed to SoapTask with setMsgPushFlag; the callbacks branch on methodName, not
	 * on this id.
	 */
	final private int SET_PUSH_MSG = 1;
	/**
	 * Host activity cast to IndexActivity; it is used for toasts, starting activities, transition
	 * animations and finish().
	 */
	private FragmentActivity context;
	private Handler handler;
	private SoapTask task;
	private ImageButton btn_receive;
	/**
	 * Local mirror of whether push is on. It is set from Windows.pushFlag in initView and flipped
	 * only in onSuccess when the server returns Result 0.
	 */
	private boolean isPushFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		initValue();
		// The Handler must exist before reLogin can post to it. It is created here on the main
		// thread, so handleMessage runs on the UI thread.
		initHandler();
		// Inflated with a null parent, so the layout is not attached here; the fragment manager
		// attaches the returned view.
		view = inflater.inflate(R.layout.fragment_my, null);
		
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initValue() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both attach overrides cast the host to IndexActivity; attaching to any other activity
		// throws ClassCastException.
		this.context = (IndexActivity) context ;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The Activity variant assigns context only below API 23.
		if (Build.VERSION.SDK_INT < 23) {
			context = (IndexActivity) activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so an alias changed while another screen was on top is shown on
		// return.
		txt_my.setText(Windows.aliasLoginName);
	}
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 0x4103 is posted by the reLogin worker, with obj holding the Integer from
					// WsUtil.reLogin. A result of 0 toasts and stays here; any other value opens
					// LoginActivity and finishes the host.
					case 0x4103:
						CustomProgress.hideProgressDialog();
						int result = (Integer) msg.obj;
						if (result == 0) {
							Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context, LoginActivity.class);
							startActivity(intent);
							context.finish();
						}
						break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	private void initView() {
		btn_receive = (ImageButton) view.findViewById(R.id.btn_receive);
		rl_bind_weixin = (RelativeLayout) view.findViewById(R.id.rl_bind_weixin);
		rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
		rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
		rl_gif_set = (RelativeLayout) view.findViewById(R.id.rl_gif_set);
		rl_my = (LinearLayout) view.findViewById(R.id.rl_my);
		txt_my = (TextView) view.findViewById(R.id.txt_my);

		// Any value other than "0" counts as on. A null Windows.pushFlag would throw
		// NullPointerException here.
		if (!Windows.pushFlag.equals("0")) {
			btn_receive.setBackgroundResource(R.drawable.switch_on);
			isPushFlag = true;
		} else {
			btn_receive.setBackgroundResource(R.drawable.switch_off);
			isPushFlag = false;
		}
		btn_receive.setOnClickListener(this);
		rl_bind_weixin.setOnClickListener(this);
		rl_more.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_gif_set.setOnClickListener(this);
		rl_my.setOnClickListener(this);

		// The user type comes from shared preferences with a default of "0"; only "1" shows the
		// gif-set row.
		String userType =  SharedPreferenceUtils.getData(getActivity(), "key_user_type", "0").toString();
		if("1".equals(userType)){
			rl_gif_set.setVisibility(View.VISIBLE);
		}else{
			rl_gif_set.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intentBind;
		switch (v.getId()) {
			case R.id.rl_gif_set:
				enterActivity(GifSetActivity.class);
			break;
			case R.id.rl_my:
				enterActivity(MyInfoActivity.class);
				break;
			// Sends the opposite of the current state. The switch image and isPushFlag stay
			// unchanged until onSuccess confirms, so a failed request leaves the switch as it was.
			case R.id.btn_receive:
				if (isPushFlag) {
					setMsgPushFlag(SET_PUSH_MSG, "0");
				} else {
					setMsgPushFlag(SET_PUSH_MSG, "1");
				}
				break;
			// These cases start the activity through the host rather than through the fragment as
			// enterActivity does, but they apply the same slide animation.
			case R.id.rl_bind_weixin:
				intentBind = new Intent(context, BindWXActivity.class);
				context.startActivity(intentBind);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_about:
				enterActivity(AboutActivity.class);
				break;
			case R.id.rl_more:
				Intent intentMore;
				intentMore = new Intent(context, MoreActivity.class);
				context.startActivity(intentMore);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}

	/**
	 * Starts cls through Fragment.startActivity, then asks the host for the left-slide transition.
	 */
	private void enterActivity(Class cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	//设置推送通知
	private void setMsgPushFlag(int requestId,String pushFlag ) {
		// Each parameter is wrapped as {"value":...,"type":"string"} under setMsgPushFlagReq, and
		// ClientType is fixed at "1". For example, turning push off from the on state sends
		// MsgPushFlag value "0".
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject clientType = new JSONObject();
			clientType.put("value", "1");
			clientType.put("type", "string");
			JSONObject productType = new JSONObject();
			productType.put("value", Windows.productType);
			productType.put("type", "string");
			JSONObject MsgPushFlag = new JSONObject();
			MsgPushFlag.put("value", pushFlag);
			MsgPushFlag.put("type", "string");
			JSONObject setMsgPushFlagReq = new JSONObject();
			setMsgPushFlagReq.put("Account", Account);
			setMsgPushFlagReq.put("LoginSession", LoginSession);
			setMsgPushFlagReq.put("ClientType", clientType);
			setMsgPushFlagReq.put("ProductType", productType);
			setMsgPushFlagReq.put("MsgPushFlag", MsgPushFlag);
			params.put("setMsgPushFlagReq", setMsgPushFlagReq);
		} catch (Exception e) {
			e.printStackTrace();
			// When building the request fails, it toasts and returns before the progress dialog is
			// shown, so there is nothing to hide.
			Toast.makeText(context, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		// Shown only after params are built; onSuccess or onFailed hides it.
		CustomProgress.show(context, "正在加载", false, null);
		task = new SoapTask("setMsgPushFlag", this, requestId);
		task.execute("setMsgPushFlag", params.toString());
	}

	//退出登录
	private void doLoginout(int requestId) {
		// The dialog is shown before the request is built. The reply is handled in onSuccess under
		// the "userLogout" branch.
		CustomProgress.show(context, "正在退出登录", false, null);
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			// The logout request carries only Account and LoginSession, in the same value/type
			// wrapper format.
			JSONObject userLogoutReq = new JSONObject();
			userLogoutReq.put("Account", Account);
			userLogoutReq.put("LoginSession", loginSession);
			params.put("userLogoutReq", userLogoutReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		task = new SoapTask("userLogout", this, requestId);
		task.execute("userLogout", params.toString());
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// Any failure hides the dialog and toasts. A failed logout still finishes the host, while
		// a failed push change leaves the switch untouched.
		CustomProgress.hideProgressDialog();
		Toast.makeText(context, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
		if (methodName.equals("userLogout") && context != null) {
			context.finish();
		}
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		JSONObject body;
		try {
			// The reply is read as Body, then the method's *Res object, then its Result int. A
			// missing key throws JSONException, which the catch below turns into the timeout
			// toast.
			body = json.getJSONObject("Body");
			if (methodName.equals("userLogout")) {
				// 判断是否退出成功、
				JSONObject userLogoutRes = body.getJSONObject("userLogoutRes");
				int result = userLogoutRes.getInt("Result");
				// Result 0 clears the session globals in Windows, stores "logout"="1" locally and
				// opens LoginActivity. Results 1 and 2 only toast. In every case, including other
				// codes, the host is finished below.
				if (result == 0) {
					Windows.changeFragment = 0;
					Windows.indexFlag = 1;
					Windows.hasNewImageOrRecord = false;
					Windows.account = "";
					Windows.loginSession = "";
					Windows.searchinfo = "";
					LocalStorageUtil.setItem(context, "logout", "1");
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else if (result == 1) {
					Toast.makeText(context, "用户名不存在!", Toast.LENGTH_SHORT).show();
				} else if (result == 2) {
					Toast.makeText(context, "Session已过期!", Toast.LENGTH_SHORT).show();
				}
				if (context != null) {
					context.finish();
				}
			} else if (methodName.equals("setMsgPushFlag")) {
				// 判断是设置状态成功
				JSONObject setMsgPushFlagRes = body.getJSONObject("setMsgPushFlagRes");
				int result = setMsgPushFlagRes.getInt("Result");
				// Result 0 means the server accepted the value sent from onClick, so the state
				// flips to its opposite. For example, isPushFlag true sent "0"; on success the
				// switch shows switch_off, Windows.pushFlag becomes "0" and isPushFlag becomes
				// false.
				if (result == 0) {
					// 修改按钮背景
					if (isPushFlag) {
						Toast.makeText(context, "消息推送已关闭！", Toast.LENGTH_SHORT).show();
						btn_receive.setBackgroundResource(R.drawable.switch_off);
						Windows.pushFlag = "0";
						isPushFlag = false;
					} else {
						Toast.makeText(context, "消息推送已开启！", Toast.LENGTH_SHORT).show();
						btn_receive.setBackgroundResource(R.drawable.switch_on);
						Windows.pushFlag = "1";
						isPushFlag = true;
					}
				} else if (result == 2 || result == 11) {// 失败，之前已登录，需要客户端重新登录
					// The switch is not changed here; the user must confirm the dialog, and the
					// relogin result arrives later through the Handler.
					reLogin();
				} else {
					Toast.makeText(context, "与设备通讯失败，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// The dialog was already hidden at the top; this branch covers parsing failures in the
			// reply.
			CustomProgress.hideProgressDialog();
			Toast.makeText(context, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
		}
	}
	private void reLogin() {
		// On confirm, WsUtil.reLogin runs on a new thread so the call does not block the UI
		// thread. Its result is posted to the Handler because the toast and activity changes must
		// happen on the main thread.
		ConfirmUtil.shortAlertSingle(context, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
			public void confirmCallback() {
				CustomProgress.show(context, "正在登录", false, null);
				new Thread() {
					public void run() {
						super.run();
						int result = WsUtil.reLogin();

						Message message = handler.obtainMessage();
						message.what = 0x4103;
						message.obj = result;
						handler.sendMessage(message);
					}
				}.start();
			}
			// Cancelling does nothing, so the session stays invalid and the switch keeps its old
			// state.
			public void cancelCallback() {
			}
		});
	}
}
