/*
 * Shows the signed-in account's cameras in a pull-to-refresh list fed by a paged "terminalList"
 * SOAP request, and shows an empty-state panel when the account has none. Every request goes
 * through getTerminalDeviceList, whose SoapTask reports back to onSuccess or onFailed with the
 * request type; that type decides whether the page replaces or extends the list. Parsed devices go
 * both to this fragment's lists, which the adapter reads directly, and to static lists on Windows
 * that other screens share. After the first successful first-page load, the fragment queries cloud
 * space types once and offers a cloud dispatch dialog if any type has a positive free licence. A
 * session-rejection code leads to a prompt that logs in again on a background thread and reports
 * back through the Handler.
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
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.component.http.SoapTask;
import com.ralviria.tykj.component.http.SoapTaskListener;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.CloudStorageDispatchActivity;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.adapter.TerminalAdapter;
import com.ralviria.tykj.ui.confdev.CameraBindGuideActivity;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.util.webservice.WebServiceUtil;
import com.ralviria.tykj.widget.dialog.DialogCameraOffline;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchYearTip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, pull-to-refresh and SoapTask listener, so all three kinds of events land
 * in methods of this class and share the paging fields below.
 */
public class IndexFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, SoapTaskListener {
	/**
	 * Host activity, set in onAttach; the cast means this fragment can only be attached to an
	 * IndexActivity, and it is used for toasts, progress dialogs and starting screens.
	 */
	private IndexActivity context;
	private View view;
	private LinearLayout rl_Empty;
	private ImageButton btn_caption_add;
	private TextView txtNoCamera, txt_childAccount_msg;
	private RelativeLayout rl_add_camera;
	private PullToRefreshListView cameralistListview;
	private TerminalAdapter adapter;
	private SoapTask task;
	private Handler handler;
	/**
	 * Request types passed through SoapTask and returned in onSuccess and onFailed to choose the
	 * branch: 0 replaces the list and hides the progress dialog, 1 is a pull-down refresh and 2
	 * appends the next page.
	 */
	private final int FIST_REQUEST = 0, REFRESH_REQUEST = 1,
			LOAD_MORE_REQUEST = 2;
	private int terminalDeviceList_totalPage = 0;
	/**
	 * One-based page number sent as CurrPage; pull-up increments it before the request and
	 * failures roll it back.
	 */
	private int terminalDeviceListPage_pageIndex = 1;
	/**
	 * Total device count from the last successful reply's TotalCount, used by checkCount to decide
	 * whether more pages exist.
	 */
	private int totalCount = 0;
	/**
	 * These lists are handed to TerminalAdapter by reference, so they are only cleared and
	 * appended in place; assigning new lists would leave the adapter reading the old ones.
	 */
	private List<Terminal> terminalList = new ArrayList<Terminal>();
	/**
	 * Filled by queryYunSpaceType with only the types whose FreeLicence is positive; its first
	 * element is what the cloud dispatch dialog passes on.
	 */
	private List<YunSpaceType> yunSpaceTypeList = new ArrayList<YunSpaceType>();
	/**
	 * Guards queryYunSpaceType so it runs once per fragment instance, after the first successful
	 * first-page load.
	 */
	private boolean isQueryYunSpace = false;
	/**
	 * Kept in step with terminalList: each parsed device adds one Terminal and one CameraBean in
	 * the same order.
	 */
	private List<CameraBean> cameraBeanList = new ArrayList<CameraBean>();
	private DialogCameraOffline dialogCameraOffline;
	private DialogCloudDispatchYearTip dialogCloudDispatchTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initHandler runs before the layout is built because initRefreshListView passes the
		// handler to the adapter.
		initValue();
		initHandler();
		view = inflater.inflate(R.layout.fragment_index, null);
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Any dialog still shown is hidden first so only one loading dialog is on screen; the
		// FIST_REQUEST success branch or onFailed hides this one.
		CustomProgress.hideProgressDialog();
		CustomProgress.show(context, "正在加载", false, null);
		// Every resume reloads the first page with the FIST_REQUEST branch, which replaces the list.
		terminalDeviceListPage_pageIndex = 1;
		getTerminalDeviceList(0);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible again reloads page one the same way onResume does; hiding does nothing.
		if (!hidden) {
			CustomProgress.hideProgressDialog();
			CustomProgress.show(context, "正在加载", false, null);
			terminalDeviceListPage_pageIndex = 1;
			getTerminalDeviceList(0);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host is not an IndexActivity.
		this.context = (IndexActivity) context;
	}

	// 6.0 以下系统从 onAttach(Activity) 获取上下文
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			context = (IndexActivity) activity;
		}
	}

	private void initValue() {

	}

	/**
	 * 显示云存储调度提示对话框
	 */
	private void showCloudDispatchDialog() {
		// Built on getActivity(), so the fragment needs to be attached when the cloud space
		// response arrives.
		dialogCloudDispatchTip = new DialogCloudDispatchYearTip(getActivity());
		dialogCloudDispatchTip
				.setOnCancelClickListener(new DialogCloudDispatchYearTip.OnCancelClickListener() {

					@Override
					public void onCancel() {
						dialogCloudDispatchTip.dismiss();
					}
				});
		dialogCloudDispatchTip
				.setOnConfirmClickListener(new DialogCloudDispatchYearTip.OnConfirmClickListener() {
					@Override
					public void onConfirm() {
						dialogCloudDispatchTip.dismiss();
						Intent intent = new Intent(getActivity(),
								CloudStorageDispatchActivity.class);
						// Only reached when yunSpaceTypeList is non-empty, since
						// showCloudDispatchDialog is called only after a size check; the cast
						// requires YunSpaceType to be Serializable.
						intent.putExtra("key_yun_space_type",
								(Serializable) yunSpaceTypeList.get(0));
						startActivity(intent);
					}
				});
		// Not cancelable, so only the two buttons close the dialog.
		dialogCloudDispatchTip.setCancelable(false);
		dialogCloudDispatchTip.show();
	}

	/**
	 * 显示摄像机离线提示
	 */
	private void showCameraOfflineDialog() {
		dialogCameraOffline = new DialogCameraOffline(getActivity());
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
					}
				});
		// Both buttons only dismiss the dialog, and the back key cannot close it.
		dialogCameraOffline.setCancelable(false);
		dialogCameraOffline.show();
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreateView, which is
		// the main thread, so handleMessage can show toasts and start activities for results
		// posted by the re-login worker thread.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// 重新登录结果
				case 16642:
					CustomProgress.hideProgressDialog();
					// The worker thread in reLogin boxes WsUtil.reLogin's int result into msg.obj.
					int result = (Integer) msg.obj;
					// 0表示重新登录成功
					if (result == 0) {
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
								.show();
						// Any non-zero result sends the user to LoginActivity and finishes the
						// host activity.
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						context.finish();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	private void initView() {
		rl_Empty = (LinearLayout) view.findViewById(R.id.rl_Empty);
		rl_add_camera = (RelativeLayout) view.findViewById(R.id.rl_add_camera);
		txt_childAccount_msg = (TextView) view
				.findViewById(R.id.txt_childAccount_msg);
		btn_caption_add = (ImageButton) view.findViewById(R.id.btn_caption_add);
		txtNoCamera = (TextView) view.findViewById(R.id.txt_no_camera);
		cameralistListview = (PullToRefreshListView) view
				.findViewById(R.id.cameralist_listview);
		// Must follow the findViewById for cameralistListview, because it configures that view.
		initRefreshListView();
		btn_caption_add.setOnClickListener(this);
		rl_add_camera.setOnClickListener(this);
	}

	/**
	 * 初始化listview
	 */
	private void initRefreshListView() {
		// Starts with only pull-down enabled; checkCount widens it to BOTH once a reply shows more
		// pages exist.
		cameralistListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshMode();
		adapter = new TerminalAdapter(context, terminalList, handler,
				cameraBeanList, yunSpaceTypeList, getActivity());
		cameralistListview.setAdapter(adapter);
		cameralistListview.setOnRefreshListener(this);
	}

	// 设置下拉刷新、松开刷新的字体
	private void setRefreshMode() {
		// The first proxy covers the pull-down header and the second the pull-up footer, each with
		// its own labels.
		ILoadingLayout startLabels = cameralistListview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新…");
		startLabels.setRefreshingLabel("正在刷新…");
		startLabels.setReleaseLabel("松开刷新…");

		ILoadingLayout endLabels = cameralistListview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多…");
		endLabels.setRefreshingLabel("正在加载…");
		endLabels.setReleaseLabel("松开加载…");
	}

	/**
	 * 控制listview是否能刷新和加载更多
	 */
	private void checkCount() {
		// Worked example with a page size of 10: totalCount 25 on page 1 gives 25 > 10, so BOTH
		// enables pull-up; after page 3, 25 <= 30 leaves only pull-down. A count of 0 turns
		// pulling off entirely.
		if (totalCount == 0) {
			cameralistListview.setMode(PullToRefreshBase.Mode.DISABLED);
			setRefreshMode();
		} else if (totalCount <= terminalDeviceListPage_pageIndex
				* Windows.pageSize) {
			cameralistListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setRefreshMode();
		} else {
			cameralistListview.setMode(PullToRefreshBase.Mode.BOTH);// 既 Can PULL_FROM_START and
													// PULL_FROM_END
			setRefreshMode();
		}
	}

	/**
	 * 解析终端列表json数据
	 */
	private void parseTerminlistJson(JSONObject jsonObject) {
		JSONArray jsonArray;
		JSONObject json;
		// The shared name and id lists are reset when the list starts again (a first load or a
		// refresh empties terminalList before parsing); a load-more appends to them.
		if (terminalList.isEmpty()) {
			initCamerasAndIds();
		}
		try {
			// The reply holds an array when there are several Terminal entries and a bare object
			// when there is one, so getJSONArray throws in the single case and the catch parses it
			// as one object.
			jsonArray = jsonObject.getJSONObject("TerminalAll").getJSONArray(
					"Terminal");
			for (int n = 0; n < jsonArray.length(); n++) {
				// 获取每个对象中的item的值
				json = jsonArray.getJSONObject(n);
				parseTerminalMode(json);
			}

		} catch (Exception e) {
			// 解析单个Terminal
			try {
				parseTerminalMode(jsonObject.getJSONObject("TerminalAll")
						.getJSONObject("Terminal"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Builds one Terminal with opt getters, so a missing key gives an empty string or 0 instead of
	 * throwing, then records the device in terminalList, Windows.terminalList, the Windows name
	 * and ID lists, cameraBeanList and, when not shared, the alarm lists.
	 */
	private void parseTerminalMode(JSONObject json) {
		// Any exception in this try, such as a non-numeric EstorgeSpace in Integer.parseInt, is
		// swallowed and ends this record's processing at that point.
		try {
			Terminal terminalModel = new Terminal();
			terminalModel.setDevID(json.optString("DevID"));
			terminalModel.setDevName(json.optString("DevName"));
			terminalModel.setChannelNum(json.optInt("ChannelNum"));
			terminalModel.setDevType(json.optInt("DevType"));
			terminalModel.setNetType(json.optInt("NetType"));
			terminalModel.setOnlineFlag(json.optString("OnlineFlag"));
			terminalModel.setLastUpdateTime(json.optString("LastUpdateTime"));
			terminalModel.setCloudsControlFlag(json
					.optString("CloudsControlFlag"));
			terminalModel.setLocalStoreFlag(json.optString("LocalStoreFlag"));
			terminalModel.setUpnpIP(json.optString("UpnpIP"));
			terminalModel.setUpnpPort(json.optString("UpnpPort"));
			terminalModel.setLocalIP(json.optString("LocalIP"));
			terminalModel.setLocalPort(json.optString("LocalPort"));
			terminalModel.setTopFlag(json.optString("TopFlag"));
			terminalModel.setEstoreFlag(json.optString("EstoreFlag"));
			terminalModel.setEopenestoreflag(json.optString("Eopenestoreflag"));
			terminalModel.setLatestVersion(json.optString("LatestVersion"));
			terminalModel.setVersion(json.optString("Version"));
			terminalModel.setLocalStoreStatus(json
					.optString("LocalStoreStatus"));
			terminalModel.setShareFlag(json.optString("ShareFlag"));
			terminalModel.setShareUserName(json.optString("ShareUserName"));
			terminalModel.setChannelNames(json.optString("ChannelNames"));
			terminalModel.setPtzFlag(json.optString("PtzFlag"));
			// The channel number is not read from the reply; every device starts at channel 0.
			terminalModel.setChannelNo(0);
			terminalModel.setHx_focusFlag(json.optString("Hx_focusFlag"));
			terminalModel
					.setHx_voicePlayFlag(json.optString("Hx_voicePlayFlag"));
			terminalModel.setWidgetType(json.optString("WidgetType"));

			terminalModel.setMotionDetectionFlag(json
					.optString("MotionDetectionFlag"));
			terminalModel.setInfraredDetectionFlag(json
					.optString("InfraredDetectionFlag"));
			terminalModel.setManualAlarmFlag(json.optString("ManualAlarmFlag"));
			terminalModel.setdIDOList(json.optJSONObject("DIDOList"));
			terminalModel.setdIDOAlarmFlag(json.optString("DIDOAlarmFlag"));
			terminalModel.setDevMsFlag(json.optString("DevMsFlag"));
			// 设置麦克风标志位
			terminalModel.setMicroPhoneFlag(json.optString("MicroPhoneFlag"));
			terminalModel.setVideoPlayCheckFlag(json
					.optString("VideoPlayCheckFlag"));
			// 设置Dcode字段
			terminalModel.setDevCode(json.optString("Dcode"));
			// 设置设备归属公司账户
			terminalModel.setCompanyAccount(json.optString("CompanyAccount"));
			// 设置远程存储空间
			terminalModel.setEstorgeSpace(json.optString("EstorgeSpace"));

			// 设置BestCloudFlag
			terminalModel.setBestCloudFlag(json.optString("BestCloudFlag"));
			// 设置ECloudFlag
			terminalModel.seteCloudFlag(json.optString("ECloudFlag"));
			terminalList.add(terminalModel);
			// 填充到Windows.terminalList中去
			Windows.terminalList.add(terminalModel);

			// 同步到Windows的静态变量cameraNames和ids中
			Windows.cameraNames.add(terminalModel.getDevName());
			// cameraNames and ids grow together, so the same index gives a device's name and ID;
			// index 0 is the catch-all entry added by initCamerasAndIds.
			Windows.ids.add(terminalModel.getDevID());

			// 缓存相机属性信息CameraBean
			CameraBean cameraBean = new CameraBean();
			cameraBean.setDevName(terminalModel.getDevName());
			cameraBean.setDevID(terminalModel.getDevID());
			// Only the exact string "Y" counts as online; any other value, including a missing
			// key, is offline.
			cameraBean.setOnlineFlag("Y".equals(terminalModel.getOnlineFlag()));
			cameraBean.setDevType(String.valueOf(terminalModel.getDevType()));
			cameraBean.setDcode(terminalModel.getDevCode());
			// Flags compared with "1" become true only for that exact string; an empty or other
			// value gives false.
			cameraBean.setEopenestoreflag("1".equals(terminalModel
					.getEopenestoreflag()));
			cameraBean.setPtzFlag("1".equals(terminalModel.getPtzFlag()));
			// 缓存相机是否有远程存储
			cameraBean.setEstorgeSpace(!AppUtils
					.isEmpty(terminalModel.getEstorgeSpace())
					&& Integer.parseInt(terminalModel.getEstorgeSpace()) > 0 ? true
					: false);
			// 缓存相机是否是江苏移动云空间
			cameraBean
					.setSupportJiangSuCloud("1".equals(terminalModel.getBestCloudFlag()) ? true : false);
			// 缓存相机当前版本
			cameraBean.setVersion(terminalModel.getVersion());
			// 缓存相机最新版本
			cameraBean.setLatestVersion(terminalModel.getLatestVersion());
			cameraBeanList.add(cameraBean);

			// 同步到告警终端列表中
			if (!terminalModel.getShareFlag().equals("Y")) {
				// Devices whose ShareFlag is "Y" are left out, so alarmCameraNames and alarmIds
				// can be shorter than cameraNames and ids.
				Windows.alarmCameraNames.add(terminalModel.getDevName());
				Windows.alarmIds.add(terminalModel.getDevID());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化列表，请求回来数据后清空列表
	 */
	private void initCamerasAndIds() {
		// 清空数据缓存列表
		Windows.cameraNames.clear();
		// Index 0 of each name list is a catch-all label paired with an empty ID, ahead of every
		// device.
		Windows.cameraNames.add("全部摄像机");
		Windows.ids.clear();
		Windows.ids.add("");

		// The alarm lists get the same leading entry, so both pairs keep names and IDs aligned by
		// index.
		Windows.alarmCameraNames.clear();
		Windows.alarmCameraNames.add("全部摄像机");
		Windows.alarmIds.clear();
		Windows.alarmIds.add("");
	}

	/**
	 * Each SOAP parameter is sent as an object with a value and a declared type; CurrPage carries
	 * the current terminalDeviceListPage_pageIndex, so callers set the page before calling.
	 */
	private void getTerminalDeviceList(int requestType) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();

			JSONObject accountJson = new JSONObject();
			accountJson.put("value", Windows.account);
			accountJson.put("type", "string");
			JSONObject loginSessionJson = new JSONObject();
			loginSessionJson.put("value", Windows.loginSession);
			loginSessionJson.put("type", "string");
			JSONObject pageSizeJson = new JSONObject();
			pageSizeJson.put("value", Windows.pageSize);
			pageSizeJson.put("type", "int");
			JSONObject currPageJson = new JSONObject();
			currPageJson.put("value", terminalDeviceListPage_pageIndex);
			currPageJson.put("type", "int");
			JSONObject orderFlagJson = new JSONObject();
			orderFlagJson.put("value", "1");
			orderFlagJson.put("type", "string");
			JSONObject devNameJson = new JSONObject();
			devNameJson.put("value", "");
			devNameJson.put("type", "string");
			JSONObject sortFlagJson = new JSONObject();
			sortFlagJson.put("value", "desc");
			sortFlagJson.put("type", "string");

			JSONObject terminalListReqJson = new JSONObject();
			terminalListReqJson.put("Account", accountJson);
			terminalListReqJson.put("LoginSession", loginSessionJson);
			terminalListReqJson.put("PageSize", pageSizeJson);
			terminalListReqJson.put("CurrPage", currPageJson);
			terminalListReqJson.put("OrderFlag", orderFlagJson);
			terminalListReqJson.put("DevName", devNameJson);
			terminalListReqJson.put("SortFlag", sortFlagJson);
			jsonObject.put("terminalListReq", terminalListReqJson);

		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the request returns before any task starts, so neither
			// onSuccess nor onFailed runs for it.
			Toast.makeText(context, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Any pending list request is asked to cancel before a new one starts, so a newer request
		// replaces it.
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("terminalList", this, requestType);
		// The method name goes both to the constructor and into the first execute argument;
		// onSuccess checks it against "terminalList".
		task.execute(new String[] { "terminalList", jsonObject.toString() });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_caption_add:
		case R.id.rl_add_camera:
			// Both the caption button and the empty-state panel open the camera binding guide.
			Intent intent = new Intent(context, CameraBindGuideActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always restarts at page one; the REFRESH_REQUEST branch clears and replaces
		// the lists when the reply arrives.
		terminalDeviceListPage_pageIndex = 1;
		getTerminalDeviceList(REFRESH_REQUEST);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; onFailed and non-zero result codes undo it, so
		// after a failed load of page 3 the index is back at 2 and the next pull-up asks for page
		// 3 again.
		terminalDeviceListPage_pageIndex = terminalDeviceListPage_pageIndex + 1;
		getTerminalDeviceList(LOAD_MORE_REQUEST);
	}

	@Override
	public void onFailed(String result, String methodName, int requestType) {
		CustomProgress.hideProgressDialog();
		// The header or footer is released only if a pull is in progress, since a FIST_REQUEST
		// starts without one.
		if (cameralistListview.isRefreshing()) {
			cameralistListview.onRefreshComplete();
		}
		// The page > 1 check keeps the index from dropping below one.
		if (requestType == LOAD_MORE_REQUEST && terminalDeviceListPage_pageIndex > 1) {
			terminalDeviceListPage_pageIndex = terminalDeviceListPage_pageIndex - 1;
		}
		Toast.makeText(context, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onSuccess(JSONObject result, String methodName, int requestType) {
		try {
			// Any exception here, including a missing Body or a non-numeric TotalCount, is caught
			// by the outer catch and ignored, leaving the list as it was.
			JSONObject Body = result.getJSONObject("Body");
			if (methodName.equals("terminalList")) {
				JSONObject paraJsonObject = Body
						.getJSONObject("terminalListRes");
				// 获取返回的结构码
				int result_code = paraJsonObject.getInt("Result");
				if (result_code == 0) {
					// TotalCount arrives as a string and is parsed before the branch, so
					// checkCount sees the new value.
					totalCount = Integer.parseInt(paraJsonObject
							.getString("TotalCount"));
					switch (requestType) {
					case FIST_REQUEST:
						CustomProgress.hideProgressDialog();
						if (cameralistListview.isRefreshing()) {
							cameralistListview.onRefreshComplete();
						}
						// Clearing before parsing makes terminalList empty, so parseTerminlistJson
						// also resets the shared Windows name and ID lists.
						Windows.terminalList.clear();
						terminalList.clear();
						cameraBeanList.clear();
						if (totalCount == 0) {
							// Only user type "1" is offered the add-camera panel and caption
							// button; other accounts see the child-account message instead.
							if (Windows.userType.equals("1")) {
								rl_add_camera.setVisibility(View.VISIBLE);
								txt_childAccount_msg.setVisibility(View.GONE);
							} else {
								rl_add_camera.setVisibility(View.GONE);
								txt_childAccount_msg.setVisibility(View.VISIBLE);
							}
							rl_Empty.setVisibility(View.VISIBLE);
							btn_caption_add.setVisibility(View.GONE);
							terminalList.clear();
							cameraBeanList.clear();
							Windows.terminalList.clear();
							// With no devices there is nothing to parse, so the shared lists are
							// reset here directly to hold only their leading entries.
							initCamerasAndIds();
							adapter.notifyDataSetChanged();
							checkCount();
						} else {
							rl_Empty.setVisibility(View.GONE);
							if (Windows.userType.equals("1")) {
								btn_caption_add.setVisibility(View.VISIBLE);
							} else {
								btn_caption_add.setVisibility(View.GONE);
							}
							parseTerminlistJson(paraJsonObject);
							adapter.notifyDataSetChanged();
							checkCount();
						}
						// Runs after the list is shown, and only on the first successful
						// FIST_REQUEST of this fragment instance; refreshes and later resumes skip
						// it.
						if (!isQueryYunSpace) {
							// 查询云存储类型
							queryYunSpaceType();
							isQueryYunSpace = true;
						}
						break;
					// 下拉刷新
					case REFRESH_REQUEST:
						// The same visibility rules as the first load apply, but here the lists
						// are cleared after them in every case and parsing runs even when the
						// count is zero.
						if (totalCount == 0) {
							if (Windows.userType.equals("1")) {
								rl_add_camera.setVisibility(View.VISIBLE);
								txt_childAccount_msg.setVisibility(View.GONE);
							} else {
								rl_add_camera.setVisibility(View.GONE);
								txt_childAccount_msg.setVisibility(View.VISIBLE);
							}
							rl_Empty.setVisibility(View.VISIBLE);
							btn_caption_add.setVisibility(View.GONE);
						} else {
							rl_Empty.setVisibility(View.GONE);
							if (Windows.userType.equals("1")) {
								btn_caption_add.setVisibility(View.VISIBLE);
							} else {
								btn_caption_add.setVisibility(View.GONE);
							}
						}
						// Clearing here also makes parseTerminlistJson reset the shared Windows
						// lists before filling them.
						terminalList.clear();
						cameraBeanList.clear();
						Windows.terminalList.clear();
						parseTerminlistJson(paraJsonObject);
						adapter.notifyDataSetChanged();
						cameralistListview.onRefreshComplete();
						checkCount();
						break;
					// 加载更多
					case LOAD_MORE_REQUEST:
						// terminalList is not cleared, so the new page is appended and the shared
						// Windows lists keep growing from where they were.
						parseTerminlistJson(paraJsonObject);
						adapter.notifyDataSetChanged();
						cameralistListview.onRefreshComplete();
						checkCount();
						break;
					default:
						break;
					}
				} else if (result_code == 2 || result_code == 11) {

					if (requestType == LOAD_MORE_REQUEST && terminalDeviceListPage_pageIndex > 1) {
						terminalDeviceListPage_pageIndex = terminalDeviceListPage_pageIndex - 1;
					}
					CustomProgress.hideProgressDialog();
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
					reLogin();
				} else {
					if (requestType == LOAD_MORE_REQUEST && terminalDeviceListPage_pageIndex > 1) {
						terminalDeviceListPage_pageIndex = terminalDeviceListPage_pageIndex - 1;
					}
					CustomProgress.hideProgressDialog();
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
				}
			}
		} catch (Exception e) {

		}

	}

	private void reLogin() {
		// Confirming runs WsUtil.reLogin on a new thread and sends its int result back through
		// handler with the what value that handleMessage matches; cancelling does nothing.
		ConfirmUtil.shortAlertSingle(context, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！",
				new AlertCallback() {
					@Override
					public void confirmCallback() {
						CustomProgress.show(context, "正在登录", false, null);
						new Thread() {
							public void run() {
								super.run();
								int result = WsUtil.reLogin();
								android.os.Message message = handler
										.obtainMessage();
								message.what = 16642;
								message.obj = result;
								handler.sendMessage(message);
							};
						}.start();
					}

					@Override
					public void cancelCallback() {
					}
				});
	}

	/**
	 * 查询云存储类型
	 */
	private void queryYunSpaceType() {
		// Shows its own loading dialog, which the onSuccess and onError callbacks both hide.
		CustomProgress.show(context, "正在加载", false, null);
		SimpleArrayMap<String, Object> params = new SimpleArrayMap<String, Object>();
		params.put("Account", Windows.account);
		params.put("LoginSession", Windows.loginSession);
		// 不记录登录会话
		LogUtils.e("queryYunSpaceTypeReq", "Account=" + Windows.account);
		WebServiceUtil.callWebService("queryYunSpaceTypeReq", params,
				new WebServiceUtil.Response() {
					@Override
					public void onSuccess(JSONObject result) {
						CustomProgress.hideProgressDialog();
						YunSpaceType yunSpaceType;
						JSONObject queryYunSpaceTypeRes, obj;
						LogUtils.e("queryYunSpaceTypeReq", String.valueOf(result));
						// body->queryYunSpaceTypeRes->Result
						queryYunSpaceTypeRes = result.optJSONObject("Body")
								.optJSONObject("queryYunSpaceTypeRes");
						// Result is compared as a string, so only "0" leads to parsing; any other
						// value, including a missing one, shows no dialog.
						String resultCode = queryYunSpaceTypeRes
								.optString("Result");
						// 若返回结果为0则表示执行成功
						if ("0".equals(resultCode)) {
							JSONArray terminal;
							try {

								// As with the terminal list, several entries come back as an array
								// and one as a bare object, which the catch below handles.
								terminal = queryYunSpaceTypeRes.getJSONObject(
										"YunSpaceTypeList").getJSONArray(
										"YunSpaceType");
								for (int i = 0; i < terminal.length(); i++) {
									obj = terminal.optJSONObject(i);
									String spaceTypeID = obj
											.optString("SpaceTypeID");
									String spaceStoreDay = obj
											.optString("SpaceStoreDay");
									String freeLicence = obj
											.optString("FreeLicence");
									yunSpaceType = new YunSpaceType();
									yunSpaceType.setSpaceTypeID(spaceTypeID);
									yunSpaceType.setSpaceStoreDay(spaceStoreDay);
									yunSpaceType.setFreeLicence(freeLicence);
									// Types with an empty or non-positive FreeLicence are dropped;
									// for example "0" is skipped while "3" is kept.
									if (!AppUtils.isEmpty(freeLicence)
											&& Integer.valueOf(freeLicence) > 0) {
										// Entries are appended and never cleared here, which holds
										// because isQueryYunSpace lets this query run only once
										// per fragment instance.
										yunSpaceTypeList.add(yunSpaceType);
									}
								}
								LogUtils.d("yunSpaceTypeList",
										String.valueOf(yunSpaceTypeList));
							} catch (JSONException e) {
								// 处理单个YunSpaceType的情况
								e.printStackTrace();
								try {
									obj = queryYunSpaceTypeRes.getJSONObject(
											"YunSpaceTypeList").getJSONObject(
											"YunSpaceType");
									String spaceTypeID = obj
											.optString("SpaceTypeID");
									String spaceStoreDay = obj
											.optString("SpaceStoreDay");
									String freeLicence = obj
											.optString("FreeLicence");
									yunSpaceType = new YunSpaceType();
									yunSpaceType.setSpaceTypeID(spaceTypeID);
									yunSpaceType.setSpaceStoreDay(spaceStoreDay);
									yunSpaceType.setFreeLicence(freeLicence);
									if (!AppUtils.isEmpty(freeLicence)
											&& Integer.valueOf(freeLicence) > 0) {
										yunSpaceTypeList.add(yunSpaceType);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							// The dialog appears only when at least one type passed the licence
							// filter, which keeps yunSpaceTypeList.get(0) in
							// showCloudDispatchDialog valid.
							if (yunSpaceTypeList.size() > 0) {
								// 显示云存储调度提示对话框
								showCloudDispatchDialog();
							}
						}
					}

					@Override
					public void onError(Exception e) {
						CustomProgress.hideProgressDialog();
					}
				});
	}

}
