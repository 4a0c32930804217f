/*
 * Renders a list of Terminal records as camera rows and turns taps on a row into navigation,
 * dialogs or a live-playback request. Each row view carries a Holder; bind() fills it from one
 * Terminal with name, share origin, online state and a thumbnail taken from a locally stored
 * screenshot path. Taps on the row's buttons open the settings, history or share screens, and a
 * tap on the image runs show_video. show_video explains why an offline or outdated camera cannot
 * play, or sends a "getPlayUrlHX" SoapTask. The reply reaches onSuccess or onFailed, which hide
 * the progress dialog, pick a player screen or fall back to re-login. All holders share the
 * adapter's intent and cameraBean fields, and the re-login outcome goes to the handler given to
 * the constructor.
 */
package com.ralviria.tykj.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.freamwork.view.HomeRoundImageView;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.CameraSettingActivity;
import com.ralviria.tykj.ui.CameraVersionActivity;
import com.ralviria.tykj.ui.HelpActivity;
import com.ralviria.tykj.ui.HistoryVideoActivity;
import com.ralviria.tykj.ui.camerashare.CameraVideoShareActivity;
import com.ralviria.tykj.ui.confdev.AddCameraPreActivity;
import com.ralviria.tykj.ui.play.ActivityPlayRealtime;
import com.ralviria.tykj.ui.play.ActivityPlayRealtimeZoom;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.ToastUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.widget.dialog.DialogCameraOffline;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TerminalAdapter extends BaseAdapter {
	// ======================= Class Fields ===============================//
	private List<Terminal> dataList;
	/**
	 * Used to inflate rows, build most intents, start screens, run the slide transition and own
	 * every dialog and toast.
	 */
	private FragmentActivity context;
	/**
	 * Shared by all holders and overwritten by each click and by onSuccess; the confirm callback
	 * in onSuccess reads this field when the user taps, not a copy taken when the reply arrived.
	 */
	private Intent intent;
	/**
	 * Receives the re-login result that reLogin posts from its worker thread.
	 */
	private Handler handler;

	/**
	 * Reassigned on each settings tap; the history branch builds its own local bean instead.
	 */
	private CameraBean cameraBean;// 定义摄像机类接收值
	/**
	 * Sent as a Serializable extra only when yunSpaceTypeList has at least one element.
	 */
	private List<CameraBean> cameraBeanList;//摄像机列表
	/**
	 * Only its first element is ever passed on; an empty list means neither extra is added.
	 */
	private List<YunSpaceType> yunSpaceTypeList;
	/**
	 * Used only as the Intent context for the history screen.
	 */
	private Activity activity;

	/**
	 * Keeps the caller's lists by reference, so later changes to them appear after the owning view
	 * refreshes the adapter.
	 */
	public TerminalAdapter(FragmentActivity context, List<Terminal> dataList,
			Handler handler,List<CameraBean> cameraBeanList,List<YunSpaceType> yunSpaceTypeList,Activity activity) {
		super();
		this.dataList = dataList;
		this.context = context;
		this.handler = handler; 
		this.cameraBeanList = cameraBeanList;
		this.yunSpaceTypeList = yunSpaceTypeList;
		this.activity = activity;
	}

	/**
	 * Leaves every field null, so getCount reports zero rows.
	 */
	public TerminalAdapter() {
		super();
	}

	@Override
	public int getCount() {
		// A null list is treated as an empty one rather than failing.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No range check; positions are expected to stay below getCount.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		// Inflates and attaches a Holder only for a new view; a recycled view reuses its tagged
		// Holder, which is why bind must reset every piece of row state.
		if (convertView == null) {
			// Inflating with a null parent means the root's layout_ attributes in item_camera are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_camera, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rebinding every time lets a recycled Holder switch to the terminal now at this position.
		holder.bind(dataList.get(position));

		return convertView;
	}

	/**
	 * One per inflated row; listens to its own click targets and to SoapTask callbacks, always
	 * acting on the terminal from the latest bind.
	 */
	class Holder implements View.OnClickListener, SoapTaskListener {

		private HomeRoundImageView img_camera;
		private TextView txt_camera_name;
		private ImageView img_blue_point;
		private TextView txt_online;
		private LinearLayout rl_camera_setting;
		private LinearLayout rl_camera_history;
		private LinearLayout rl_camera_share;
		private LinearLayout rl_camera_share_from;
		private TextView txt_camera_share_from;

		private final int GETPLAYURLHX = 0;
		/**
		 * Replaced on each bind, so clicks and play requests use whatever terminal the row
		 * currently shows.
		 */
		private Terminal terminal;
		/**
		 * At most one play-URL request per holder; starting a new one cancels the previous task.
		 */
		private SoapTask task;
		private AlertDialog confirmDialog;
		/**
		 * Result of the per-device screenshot lookup; only its "filepath" entry is read.
		 */
		private Map<String, String> dbMap = new HashMap<String, String>();
		private DialogCameraOffline dialogCameraOffline;

		public Holder(View view) {

			img_camera = (HomeRoundImageView) view
					.findViewById(R.id.img_camera);
			txt_camera_name = (TextView) view
					.findViewById(R.id.txt_camera_name);
			img_blue_point = (ImageView) view.findViewById(R.id.img_blue_point);
			txt_online = (TextView) view.findViewById(R.id.txt_online);
			rl_camera_setting = (LinearLayout) view
					.findViewById(R.id.rl_camera_setting);
			rl_camera_history = (LinearLayout) view
					.findViewById(R.id.rl_camera_history);
			rl_camera_share = (LinearLayout) view
					.findViewById(R.id.rl_camera_share);
			rl_camera_share_from = (LinearLayout) view.findViewById(R.id.rl_camera_share_from);
			txt_camera_share_from = (TextView) view.findViewById(R.id.txt_camera_share_from);

			// The share-origin row gets no listener and is display only.
			img_camera.setOnClickListener(this);
			rl_camera_setting.setOnClickListener(this);
			rl_camera_history.setOnClickListener(this);
			rl_camera_share.setOnClickListener(this);

		}

		public void bind(Terminal terminal) {
			// The lookup runs on every bind, including rebinding a recycled row.
			dbMap = DbUtil.queryPrintScreenFileByDeviceId(terminal.getDevID());
			this.terminal = terminal;
			// Cancels any Glide load still pending for this view, so a previous terminal's
			// thumbnail cannot land on this row after it is reused.
			Glide.clear(img_camera);
			txt_camera_name.setText(terminal.getDevName());
			// A share flag of "Y" marks a camera shared by another user; getShareFlag must not
			// return null here.
			if (terminal.getShareFlag().equals("Y")) {
				String shareUserName = terminal.getShareUserName();
				// A null or empty sharer name is replaced with an unknown-user label.
				if (shareUserName == null || shareUserName.equals("")) {
					shareUserName = "未知用户";
				}
				txt_camera_share_from.setText("来自" + shareUserName + "的分享");
			} else {
				// Cleared explicitly because a recycled view may still show the previous row's
				// text.
				txt_camera_share_from.setText("");
			}
			// The id saved for the most recently bound camera, or an empty string when none is
			// stored.
			String lastBindCameraID = SharedPreferenceUtils.getData(context,
					"key_last_bing_camera_id", "")
					.toString();

			// Any online flag other than "Y", including null, is treated as offline.
			if (!("Y".equals(terminal.getOnlineFlag()))) {
				// The camera that was bound last gets its own grey icon while it is still offline.
				if (lastBindCameraID.equals(terminal.getDevID())) {
					// 上次绑定的置灰
					img_camera.setImageResource(R.drawable.home_po2_grey);
				} else {

					img_camera.setImageResource(R.drawable.home_po1_grey);
				}
				img_blue_point.setImageResource(R.drawable.read_point);
				txt_online.setText("离线");
			} else {
				// Once that camera is online the stored id is cleared; if it later goes offline
				// again, it then shows the ordinary grey icon.
				if (lastBindCameraID.equals(terminal.getDevID())) {
					SharedPreferenceUtils.saveData(context,
							"key_last_bing_camera_id", "");
				}
				img_camera.setImageResource(R.drawable.home_po1);
				// The thumbnail replaces the default image only when the path is non-empty and the
				// file exists; otherwise the plain icon set just above stays.
				if (dbMap != null && dbMap.get("filepath") != null
						&& !dbMap.get("filepath").equals("")) {
					if (checkFileExit(dbMap.get("filepath"))) {
						Glide.with(context.getApplicationContext())
								.load(dbMap.get("filepath"))
								.placeholder(R.drawable.home_po1)
								.into(img_camera);
					}

				}
				img_blue_point.setImageResource(R.drawable.blue_point);
				txt_online.setText("在线");
			}
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the id of the tapped view; the four ids match the listeners set in the
			// constructor.
			switch (v.getId()) {
			case R.id.rl_camera_setting:
				intent = new Intent(context, CameraSettingActivity.class);
				intent.putExtra("key_terminal", terminal);
				cameraBean = new CameraBean();
				cameraBean.setDevName(terminal.getDevName());
				cameraBean.setDevID(terminal.getDevID());
				// Converts the string flags to booleans: online means "Y", cloud storage and PTZ
				// mean "1".
				cameraBean.setOnlineFlag("Y".equals(terminal.getOnlineFlag()));
				cameraBean.setDevType(String.valueOf(terminal.getDevType()));
				cameraBean.setDcode(terminal.getDevCode());
				cameraBean.setEopenestoreflag("1".equals(terminal.getEopenestoreflag()));
				cameraBean.setPtzFlag("1".equals(terminal.getPtzFlag()));
				// True only for a positive number: "20" gives true, "0" or empty gives false, and
				// non-numeric text throws NumberFormatException.
				cameraBean.setEstorgeSpace((!AppUtils.isEmpty(terminal.getEstorgeSpace()) && Integer.parseInt(terminal.getEstorgeSpace()) > 0));
				cameraBean.setSupportJiangSuCloud("1".equals(terminal.getBestCloudFlag()));
				cameraBean.setVersion(terminal.getVersion());
				cameraBean.setLatestVersion(terminal.getLatestVersion());

				// The receiving screen has to cope with these two extras being absent when no
				// space types are loaded.
				if (yunSpaceTypeList.size() > 0) {
					intent.putExtra("key_yun_space_type", yunSpaceTypeList.get(0));
					intent.putExtra("key_camera_list", (Serializable) cameraBeanList);
				}
				intent.putExtra("key_camera", cameraBean);

				// The slide animation must follow startActivity to apply to that transition.
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.rl_camera_history:
				// History opens if the camera is online or cloud storage is open; for example, an
				// offline camera with flag "1" still opens. Both flags must be non-null.
				if (terminal.getOnlineFlag().equals("Y") || terminal.getEopenestoreflag().equals("1")) {
					intent = new Intent(activity, HistoryVideoActivity.class);
					intent.putExtra("key_terminal", terminal);
					// This local bean shadows the field, so the shared cameraBean is left
					// untouched here.
					CameraBean cameraBean = new CameraBean();
					cameraBean.setDevName(terminal.getDevName());
					cameraBean.setDevID(terminal.getDevID());
					cameraBean.setOnlineFlag("Y".equals(terminal.getOnlineFlag()));
					cameraBean.setDevType(String.valueOf(terminal.getDevType()));
					cameraBean.setDcode(terminal.getDevCode());
					cameraBean.setEopenestoreflag("1".equals(terminal.getEopenestoreflag()));
					cameraBean.setPtzFlag("1".equals(terminal.getPtzFlag()));
					cameraBean.setEstorgeSpace((!AppUtils.isEmpty(terminal.getEstorgeSpace()) && Integer.parseInt(terminal.getEstorgeSpace()) > 0));
					cameraBean.setSupportJiangSuCloud("1".equals(terminal.getBestCloudFlag()));
					cameraBean.setVersion(terminal.getVersion());
					cameraBean.setLatestVersion(terminal.getLatestVersion());
					if (yunSpaceTypeList.size() > 0) {
						intent.putExtra("key_yun_space_type", yunSpaceTypeList.get(0));
						intent.putExtra("key_camera_list", (Serializable) cameraBeanList);
					}
					intent.putExtra("key_camera", cameraBean);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					ToastUtils.showToast(context, "摄像机不在线，未开通云存储，无法查看历史视频！");
				}
				break;
			case R.id.rl_camera_share:
				// Sharing needs the camera online; only the device id is passed on.
				if (terminal.getOnlineFlag().equals("Y")) {
					intent = new Intent(context, CameraVideoShareActivity.class);
					intent.putExtra("deviceId", terminal.getDevID());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(context, "摄像机不在线，无法分享", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.img_camera:
				show_video(terminal);
			default:
				break;
			}
		}

		/**
		 * Offline cameras get a message and nothing more. Online ones branch on the play-check
		 * flag: "0" with widget type "0" requests a URL, "1" reports old firmware, "2" reports
		 * missing firmware, and any other value does nothing.
		 */
		private void show_video(Terminal terminal) {
			if (!("Y".equals(terminal.getOnlineFlag()))) {
				// 如果摄像机离线了
				if (terminal.getShareFlag().equals("Y")) {
					ConfirmUtil.shortAlertSingle2(context,
							false,
							"提示",
							"摄像机离线了！您的摄像机来自"
									+ terminal.getShareUserName()
									+ "的分享，如需观看，请联系他（她）哦~",
							new AlertCallback() {
								@Override
								public void confirmCallback() {

								}

								@Override
								public void cancelCallback() {

								}
							}, "我知道了", "");

				} else {
					// Defaults to "0", so a missing preference takes the sub-account branch.
					String userType = SharedPreferenceUtils.getData(context,
							"key_user_type", "0")
							.toString();
					// Only user type "1" gets the dialog offering the add-camera flow; other types
					// are told to contact the main account.
					if ("1".equals(userType)) {
						showCameraOfflineDialog();
					} else {
						ConfirmUtil.shortAlertSingle2(
								context,
								false,
								"提示",
								"您是子账号，如需观看，请联系主账号"
										+ terminal.getCompanyAccount() + "哦~",
								new AlertCallback() {
									@Override
									public void confirmCallback() {

									}

									@Override
									public void cancelCallback() {

									}
								}, "我知道了", "");
					}
				}

			} else {
				if (terminal.getVideoPlayCheckFlag().equals("0")) {
					// A flag of "0" with any other widget type starts no playback.
					if (terminal.getWidgetType().equals("0")) {

						standardVideo(0);
					}
				} else if (terminal.getVideoPlayCheckFlag().equals("1")) {
					// An empty latest version means no upgrade is offered, so the user is only
					// told to contact support.
					if (terminal.getLatestVersion().equals("")) {
						ConfirmUtil
								.shortAlertSingle(context, false, "提示",
										"您的摄像机固件版本太低，请联系客户经理或咨询客服热线。",
										new AlertCallback() {

											@Override
											public void confirmCallback() {

											}

											@Override
											public void cancelCallback() {

											}
										});
					} else {
						ConfirmUtil
								.shortAlert2(
										context,
										false,
										"提示",
										"您的摄像机固件版本过低，无法观看视频，赶快升级更新吧~",
										new AlertCallback() {

											@Override
											public void confirmCallback() {

												// A local intent, so the shared field is not
												// disturbed by the upgrade path.
												Intent intent = new Intent(context,
														CameraVersionActivity.class);
												intent.putExtra("terminal",
														terminal);

												context.startActivity(intent);
												context.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
											}

											@Override
											public void cancelCallback() {

											}
										}, "马上升级", "取消");
					}
				} else if (terminal.getVideoPlayCheckFlag().equals("2")) {
					ConfirmUtil.shortAlertSingle(context, false, "提示",
							"您的摄像机固件版本不存在，请联系客户经理或咨询客服热线。",
							new AlertCallback() {

								@Override
								public void confirmCallback() {

								}

								@Override
								public void cancelCallback() {

								}
							});
				} 
			}
		}

		/**
		 * Builds a new dialog each time and keeps it in a field so both listeners can dismiss it.
		 * It cannot be cancelled, so only its two buttons close it. Confirm starts the add-camera
		 * flow with the account, session and device details.
		 */
		private void showCameraOfflineDialog() {
			dialogCameraOffline = new DialogCameraOffline(context);
			dialogCameraOffline
					.setOnCancelClickListener(new DialogCameraOffline.OnCancelClickListener() {
						@Override
						public void onCancel() {
							dialogCameraOffline.dismiss();
						}
					});
			dialogCameraOffline
					.setOnConfirmClickListener(new DialogCameraOffline.OnConfirmClickListener() {
						@Override
						public void onConfirm() {
							dialogCameraOffline.dismiss();
							Intent intentWifiChange = new Intent(context,
									AddCameraPreActivity.class);
							// Account and session come from static state on Windows, not from the
							// terminal.
							intentWifiChange.putExtra("account", Windows.account);
							intentWifiChange.putExtra("loginSession", Windows.loginSession);
							intentWifiChange.putExtra(
									"CAMERA_ID", terminal.getDevID());
							intentWifiChange.putExtra(
									 "CAMERA_CODE", terminal.getDevID());
							intentWifiChange.putExtra(
									"camera_type", terminal.getDevCode());
							context.startActivity(intentWifiChange);
							context.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
			dialogCameraOffline.setCancelable(false);
			dialogCameraOffline.show();
		}

		/**
		 * Shows a two-line help prompt whose OK button opens the help screen with type "1" and
		 * whose cancel button only closes it.
		 */
		private void showHelpDialog() {

			confirmDialog = new AlertDialog.Builder(context).create();
			confirmDialog.setCanceledOnTouchOutside(false);

			// The custom layout is set on the window after show(), which replaces the dialog's
			// default content.
			confirmDialog.show();
			Window window = confirmDialog.getWindow();
			// Clearing this flag lets the dialog window take input-method focus.
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			window.setContentView(R.layout.confirm_dialog_help);
			LinearLayout confirn_dialog_ok = (LinearLayout) window
					.findViewById(R.id.confirm_dialog_ok);
			LinearLayout confirm_dialog_cancel = (LinearLayout) window
					.findViewById(R.id.confirm_dialog_cancel);
			LinearLayout layout = (LinearLayout) window
					.findViewById(R.id.rl_dialog_msg_one);
			TextView txt_dialog_msg_one = (TextView) window
					.findViewById(R.id.txt_dialog_msg_one);
			LinearLayout rl_dialog_msg_two = (LinearLayout) window
					.findViewById(R.id.rl_dialog_msg_two);
			TextView txt_dialog_msg_two = (TextView) window
					.findViewById(R.id.txt_dialog_msg_two);
			// The second message row is made visible so both check hints show.
			rl_dialog_msg_two.setVisibility(View.VISIBLE);
			txt_dialog_msg_one.setText("检查您的摄像机电源是否接通");
			txt_dialog_msg_two.setText("检查摄像机是否连接上无线网络");
			confirn_dialog_ok
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									HelpActivity.class);
							intent.putExtra("helpType", "1");
							context.startActivity(intent);
							context.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							confirmDialog.cancel();
						}
					});
			confirm_dialog_cancel
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmDialog.cancel();
						}
					});
		}

		/**
		 * 默认的拿实时播放地址
		 * 
		 * @param requestId
		 */
		private void standardVideo(int requestId) {
			// Each parameter is wrapped as an object with "value" and "type", for example DevID
			// becomes {"value": id, "type": "string"}, all nested under getPlayUrlHXReq. The
			// stream type is fixed to "1", and the channel comes from the terminal.
			JSONObject params;
			try {
				params = new JSONObject();
				JSONObject accountReq = new JSONObject();
				accountReq.put("value", Windows.account);
				accountReq.put("type", "string");
				JSONObject loginSessionReq = new JSONObject();
				loginSessionReq.put("value", Windows.loginSession);
				loginSessionReq.put("type", "string");
				JSONObject devIDReq = new JSONObject();
				devIDReq.put("value", terminal.getDevID());
				devIDReq.put("type", "string");
				JSONObject streamTypeReq = new JSONObject();
				streamTypeReq.put("value","1");
				streamTypeReq.put("type", "int");
				JSONObject channelNoReq = new JSONObject();
				channelNoReq.put("value", terminal.getChannelNo());
				channelNoReq.put("type", "int");

				JSONObject getPlayUrlHXReq = new JSONObject();
				getPlayUrlHXReq.put("Account", accountReq);
				getPlayUrlHXReq.put("LoginSession", loginSessionReq);
				getPlayUrlHXReq.put("DevID", devIDReq);
				getPlayUrlHXReq.put("StreamType", streamTypeReq);
				getPlayUrlHXReq.put("ChannelNo", channelNoReq);

				params.put("getPlayUrlHXReq", getPlayUrlHXReq);


			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, WebserviceURL.TimeOutMsg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Cancels an earlier request from this row so its reply does not start a second
			// player.
			if (task != null)
				task.cancel(true);
			// Not cancellable by the user; onSuccess and onFailed are the places that hide it.
			CustomProgress.show(context, "正在加载", false, null);
			task = new SoapTask("getPlayUrlHX", this, requestId);
			// The method name is passed both to the constructor and as the first argument,
			// followed by the serialized parameters.
			task.execute(new String[]{"getPlayUrlHX", params.toString()});

		}

		/**
		 * 重新登录
		 */
		private void reLogin() {
			// Called when the server answers with result 2 or 11. On confirm, WsUtil.reLogin runs
			// on a new thread off the UI thread, and its int result is posted to the handler with
			// what 16642. This class does not hide the progress dialog itself.
			ConfirmUtil.shortAlertSingle(context, false, "提示",
					"您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

						@Override
						public void confirmCallback() {
							CustomProgress.show(context, "正在登录", false, null);
							new Thread() {
								public void run() {
									super.run();
									int result = WsUtil.reLogin();
									Message message = handler.obtainMessage();
									message.what = 16642;
									message.obj = result;
									handler.sendMessage(message);
								}
							}.start();
						}

						@Override
						public void cancelCallback() {
						}
					});
		}

		@Override
		public void onFailed(String msg, String methodName, int requestId) {
			CustomProgress.hideProgressDialog();
			Toast.makeText(context, WebserviceURL.TimeOutMsgOther,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(JSONObject json, String methodName, int requestId) {
			try {
				// A reply without Body throws, so it lands in the catch block below.
				JSONObject body = json.getJSONObject("Body");
				if (methodName.equals("getPlayUrlHX")) {
					// The progress dialog is hidden only inside the getPlayUrlHX branch.
					CustomProgress.hideProgressDialog();
					JSONObject data = body.getJSONObject("getPlayUrlHXRes");
					// 0 means success, 2 or 11 trigger re-login, and any other code shows the
					// failure toast.
					int result = data.getInt("Result");
					if (result == 0) {
						// getString throws when a key is missing, so all four fields are required
						// for playback.
						String currAccessNum = data.getString("CurrAccessNum");//当前连接数
						String derictPlayUrl = data.getString("DirectPlayUrl");//直连
						String replayPlayUrl = data.getString("RelayPlayUrl");//转发
						String localPlayUrl = data.getString("LocalPlayUrl");//本地
						// An empty stored limit is replaced by "0" before being sent to the
						// player.
						String limitTime = LocalStorageUtil.getItem(context, "PlayLimitTime");
						if (limitTime.equals("")) {
							limitTime = "0";
						}
						// A PTZ flag of "0" opens the plain player; any other value opens the zoom
						// player.
						if (terminal.getPtzFlag().equals("0")) {
							intent = new Intent(context,
									ActivityPlayRealtime.class);
						} else {
							intent = new Intent(context,
									ActivityPlayRealtimeZoom.class);
						}
						intent.putExtra("localPlayUrl", localPlayUrl);
						intent.putExtra("derictPlayUrl", derictPlayUrl);
						intent.putExtra("relayPlayUrl", replayPlayUrl);
						intent.putExtra("limitTime", limitTime);
						intent.putExtra("terminal", terminal);
						// An empty or null count starts playback at once; above 5 viewers asks
						// first, so "6" prompts and "5" does not. A non-numeric count throws and
						// reaches the catch.
						if (currAccessNum == null || currAccessNum.equals("")) {
							context.startActivity(intent);
							context.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							if (Integer.parseInt(currAccessNum) > 5) {
								ConfirmUtil
										.shortAlert(context,
												false,
												"提示",
												"当前终端有多人观看，可能影响视频质量，是否继续观看？",
												new AlertCallback() {

													@Override
													public void confirmCallback() {
														context.startActivity(intent);
														context.overridePendingTransition(
																R.anim.push_left_in,
																R.anim.push_left_out);
													}

													@Override
													public void cancelCallback() {

													}
												});
							} else {
								context.startActivity(intent);
								context.overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}

					} else if (result == 2 || result == 11) {
						reLogin();
					} else {
						Toast.makeText(context, WebserviceURL.TimeOutMsgOther,
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any parsing or navigation failure hides the progress dialog and shows the
				// generic message.
				CustomProgress.hideProgressDialog();
				Toast.makeText(context, WebserviceURL.TimeOutMsgOther,
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Returns true only when the file exists; any exception counts as missing. The caller
		 * checks the path for null and empty first.
		 */
		private boolean checkFileExit(String filePath) {
			boolean flag;
			try {
				File f = new File(filePath);
				if (f.exists()) {
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
			}
			return flag;
		}

	}
}
