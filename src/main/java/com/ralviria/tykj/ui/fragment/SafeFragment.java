/*
 * Shows a paged list of alarm messages grouped by day, fetched from a SOAP web service, with
 * pull-to-refresh, load-more, a camera filter and a multi-select delete mode. getHisAllEventList
 * and delHisAllEventList each start a SoapTask tagged with a request id. onSuccess and onFailed
 * route the reply by method name and request id, then rebuild or extend dataList, which
 * parseAlarmInfoMode fills. The page index, oldAlarmDay, checkAll and isCheckShow are shared
 * across these calls, so any path that goes back to page 1 also clears oldAlarmDay. An empty list
 * shows a header hint and an animated helper figure. Expired-session results open a re-login
 * prompt whose worker thread reports back through handler.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ralviria.tykj.freamwork.view.wheel.widget.ChangeAddressDialog;
import com.ralviria.tykj.model.AlarmInfo;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.SafeSetActivity;
import com.ralviria.tykj.ui.adapter.HisAllEventAdapter;
import com.ralviria.tykj.ui.play.AlarmVideoActivityNew;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防
 * 
 */
public class SafeFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, SoapTaskListener, AdapterView.OnItemClickListener {

	private ImageButton btn_delete;
	private TextView txt_cancel, txt_checkAll, txt_delCount, txt_cameraName;
	private LinearLayout rl_del;
	private PullToRefreshListView lv_hisAllEventList;
	private ListView refreshableView;
	private View view, headView_noMsg;
	private HisAllEventAdapter adapter;
	private ChangeAddressDialog mChangeAddressDialog;
	/**
	 * isCheckShow is true while the checkbox and delete bar mode is shown. checkAll means
	 * select-all is active: items parsed later are then auto-selected, and delete sends "all"
	 * instead of an ID list.
	 */
	private boolean isCheckShow, checkAll;
	/**
	 * Parallel arrays built in initValue, so name[i] is the camera whose id is ID[i]; the picker
	 * dialog shows name and maps the choice back through getIndex.
	 */
	private String[] name, ID;// 设备名称数据源,设备ID数据源
	/**
	 * Only one request task is held at a time; each new list or delete request cancels the pending
	 * one first, so only the latest request's callback is expected.
	 */
	private SoapTask task;
	private TextView txt_headView_alarmTime;
	private RelativeLayout rl_alarm;
	/**
	 * Empty until a camera is picked in the dialog; it is sent as Devid with both list and delete
	 * requests.
	 */
	private String deviceId = "";// 设备Id
	private Handler handler;
	/**
	 * While true, resuming or unhiding the fragment reloads page 1.
	 */
	private boolean showAlarmRl = true;

	private IndexActivity mActivity;

	// 首页分页与分组数据源
	private int hisAllEventListPage_totalPage = 0;
	/**
	 * One-based page number; pull-up increments it before the request, and the failure paths
	 * decrement it again.
	 */
	private int hisAllEventListPage_pageIndex = 1;
	/**
	 * Request ids passed to SoapTask and echoed back to onSuccess/onFailed to pick how the reply
	 * is applied.
	 */
	private static final int FIST_REQUEST = 0;
	private static final int REFRESH_REQUEST = 1;
	private static final int LOAD_MORE_REQUEST = 2;
	private static final int DEL_ALARM = 3;

	/**
	 * The last day (first ten characters of ReportTime) seen while parsing, so only the first item
	 * of each day gets a date header. It is kept across load-more pages, so a day that spans two
	 * pages gets one header.
	 */
	private String oldAlarmDay = "";// 日期分组
	//报警消息总条数
	private int totalCount = 0;

	/**
	 * dataList is handed to HisAllEventAdapter, which is why load-more can append to it and just
	 * call updateList. deleSelect holds the same AlarmInfo objects that are currently selected.
	 */
	private List<AlarmInfo> dataList = new ArrayList<AlarmInfo>();
	private List<AlarmInfo> deleSelect = new ArrayList<AlarmInfo>();
	private TextView txt_alarm_msg;
	private TextView txt_small_sky;
	private ImageView img_small_sky, img_point, img_child;
	private Animation animation1, animation2, animation3, animation4;
	/**
	 * Bubble text next to the helper figure, set by changeSkyTalk.
	 */
	private String talk = "Hi，主人，我是您的看护助手，戳我开启看护设置，3天动态免费存哦～";
	/**
	 * Parses ReportTime strings in getTimeStamp.
	 */
	private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * mActivity must already be set by onAttach. initView must run before loadAnimation, because
	 * the animations start on views that initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initValue();
		initHandler();
		view = inflater.inflate(R.layout.fragment_safe, null);
		initView();
		loadAnimation();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	 /**
	  * The host must be an IndexActivity, or the cast throws ClassCastException; hideFoot and
	  * showFoot are called on it later.
	  */
	 @Override
	    public void onAttach(Context context) {
	        super.onAttach(context);
	        mActivity = (IndexActivity)context;
	    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This overload assigns mActivity only below API 23 and leaves newer versions to the
		// Context overload.
		if (Build.VERSION.SDK_INT < 23) {
            mActivity = (IndexActivity)activity;
        }
	}

	/**
	 * ID is sized from alarmIds but filled only up to the count of camera names, so the two
	 * Windows lists are expected to have the same length.
	 */
	private void initValue() {
		name = new String[Windows.alarmCameraNames.size()];
		ID = new String[Windows.alarmIds.size()];
		for (int i = 0; i < Windows.alarmCameraNames.size(); i++) {
			name[i] = Windows.alarmCameraNames.get(i);
			ID[i] = Windows.alarmIds.get(i);
		}
	}

	boolean updateReportTime = false;
	/**
	 * Loads four animations in restart repeat mode and starts them on the helper views.
	 * showSky(true) calls this again, so fresh instances replace the old ones each time the helper
	 * is shown.
	 */
	private void loadAnimation() {
		animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.sky_anim1);
		animation1.setRepeatMode(Animation.RESTART);
		animation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.sky_anim2);
		animation2.setRepeatMode(Animation.RESTART);
		animation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		animation3 = AnimationUtils.loadAnimation(mActivity, R.anim.sky_anim3);
		animation3.setRepeatMode(Animation.RESTART);
		animation3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		animation4 = AnimationUtils.loadAnimation(mActivity, R.anim.sky_anim4);
		animation4.setRepeatMode(Animation.RESTART);
		animation4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// These views come from initView, which must have run already.
		img_small_sky.startAnimation(animation1);
		img_child.startAnimation(animation4);
		txt_small_sky.startAnimation(animation2);
		img_point.startAnimation(animation3);
	}
	
	/**
	 * 处理重新登录结果
	 */
	private void initHandler() {
		// The Handler is created on the thread running onCreateView, so handleMessage runs there
		// and can show toasts. A result of 0 from the re-login thread shows success; any other
		// value opens LoginActivity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16660:
					CustomProgress.hideProgressDialog();
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mActivity, LoginActivity.class);
						startActivity(intent);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		txt_alarm_msg = (TextView) view.findViewById(R.id.txt_alarm_msg);
		rl_alarm = (RelativeLayout) view.findViewById(R.id.rl_alarm);
		lv_hisAllEventList = (PullToRefreshListView) view.findViewById(R.id.lv_hisAllEventList);
		txt_cameraName = (TextView) view.findViewById(R.id.txt_cameraName);
		btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);
		// Only userType "1" sees the delete button; onSuccess applies the same rule again after
		// each list load.
		if (Windows.userType.equals("1")) {
			btn_delete.setVisibility(View.VISIBLE);
		} else {
			btn_delete.setVisibility(View.GONE);
		}

		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		rl_del = (LinearLayout) view.findViewById(R.id.rl_del);
		txt_checkAll = (TextView) view.findViewById(R.id.txt_checkAll);
		txt_delCount = (TextView) view.findViewById(R.id.txt_delCount);
		img_small_sky = (ImageView) view.findViewById(R.id.img_small_sky);
		txt_small_sky = (TextView) view.findViewById(R.id.txt_small_sky);
		img_point = (ImageView) view.findViewById(R.id.img_point);
		img_child = (ImageView) view.findViewById(R.id.img_child);

		txt_cameraName.setOnClickListener(SafeFragment.this);
		btn_delete.setOnClickListener(SafeFragment.this);
		txt_cancel.setOnClickListener(SafeFragment.this);
		txt_checkAll.setOnClickListener(SafeFragment.this);
		txt_delCount.setOnClickListener(SafeFragment.this);
		img_small_sky.setOnClickListener(SafeFragment.this);
		txt_small_sky.setOnClickListener(SafeFragment.this);

		

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headView_noMsg = LayoutInflater.from(mActivity).inflate(R.layout.item_headview_alarm_no_msg, null);
		txt_headView_alarmTime = (TextView) headView_noMsg.findViewById(R.id.txt_headView_alarmTime);
		// Two or fewer terminals picks the hint that points at the helper figure; onSuccess uses
		// the same threshold to decide whether to show that figure.
		if (Windows.terminalList.size() <= 2) {
			txt_headView_alarmTime.setText("戳右下角小人图标，开启动态监测，帮您捕捉异动视频（免费保存3天）");
		} else {
			txt_headView_alarmTime.setText("请到“首页摄像机设置-家庭动态设置”开启动态侦测，帮您捕捉异动视频（免费保存3天）");
		}
		headView_noMsg.setLayoutParams(layoutParams);

		refreshableView = lv_hisAllEventList.getRefreshableView(); // 获取ListView
		// Added with isSelectable false so taps on the hint header are not treated as list items.
		refreshableView.addHeaderView(headView_noMsg, null, false);// 添加HeadView
		initRefreshListView();
	}

	/**
	 * 绘制PullToRefreshListView
	 */
	private void initRefreshListView() {
		// Starts with pull-down only; checkCount switches to BOTH once the server reports more
		// pages than are loaded.
		lv_hisAllEventList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshMode();
		lv_hisAllEventList.setOnRefreshListener(this);
		lv_hisAllEventList.setOnItemClickListener(this);
	}

	/**
	 * The (true, false) proxy holds the pull-down labels and the (false, true) proxy the pull-up
	 * labels; checkCount calls this again after each setMode.
	 */
	private void setRefreshMode() {
		// 下拉刷新上拉改变文本
		ILoadingLayout startLabels = lv_hisAllEventList.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新…");
		startLabels.setRefreshingLabel("正在刷新…");
		startLabels.setReleaseLabel("松开刷新…");
		// 上拉加载释放后改变文本
		ILoadingLayout endLabels = lv_hisAllEventList.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多…");
		endLabels.setRefreshingLabel("正在加载…");
		endLabels.setReleaseLabel("松开加载…");
	}

	/**
	 * Showing also requires the stored user type "1" (default "0") and restarts the animations.
	 * Hiding clears the animations before setting GONE so the hidden views stop animating.
	 */
	private void showSky(boolean canshow) {
		if (canshow) {
			String userType = SharedPreferenceUtils.getData(getActivity(), "key_user_type", "0").toString();
			if("1".equals(userType)){
			loadAnimation();
			img_small_sky.setVisibility(View.VISIBLE);
			txt_small_sky.setVisibility(View.VISIBLE);
			img_point.setVisibility(View.VISIBLE);
			img_child.setVisibility(View.VISIBLE);
			}
		} else {
			img_small_sky.clearAnimation();
			img_child.clearAnimation();
			txt_small_sky.clearAnimation();
			img_point.clearAnimation();
			img_small_sky.setVisibility(View.GONE);
			txt_small_sky.setVisibility(View.GONE);
			img_point.setVisibility(View.GONE);
			img_child.setVisibility(View.GONE);

		}
	}

	/**
	 * Resets paging, day grouping and selection, then fetches page 1; the progress dialog shown
	 * here is closed in onSuccess or onFailed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (showAlarmRl){
			CustomProgress.show(mActivity, "正在加载", false, null);
			hisAllEventListPage_pageIndex = 1;
			oldAlarmDay = "";//重置报警日期
			checkAll = false;
			isCheckShow = false;
			getHisAllEventList(FIST_REQUEST);
		}
		changeSkyTalk();
	}
	
	/**
	 * Show/hide fragment transactions do not call onResume, so the same reload runs here when the
	 * fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden){
			if (showAlarmRl){
				CustomProgress.show(mActivity, "正在加载", false, null);
				hisAllEventListPage_pageIndex = 1;
				oldAlarmDay = "";//重置报警日期
				checkAll = false;
				isCheckShow = false;
				getHisAllEventList(FIST_REQUEST);
			}
			changeSkyTalk();
		}
	}

	private void changeSkyTalk() {
		txt_small_sky.setText(talk);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Enters selection mode: clears every item's check and deleSelect, hides the host footer,
		// and redraws rows with checkboxes.
		case R.id.btn_delete:
			if (btn_delete.getVisibility() == View.VISIBLE) {

				txt_checkAll.setText("全选");
				checkAll = false;

				isCheckShow = true;
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setChecked(false);
				}
				deleSelect.clear();
				txt_cancel.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.GONE);
				rl_del.setVisibility(View.VISIBLE);
				mActivity.hideFoot();

				txt_delCount.setText("删除(" + deleSelect.size() + "项)");
				adapter.updateList(isCheckShow);
			}
			break;
		// Leaves selection mode without clearing item check flags; entering again resets them.
		case R.id.txt_cancel:
			if (txt_cancel.getVisibility() == View.VISIBLE) {

				checkAll = false;

				isCheckShow = false;
				deleSelect.clear();
				txt_cancel.setVisibility(View.GONE);
				btn_delete.setVisibility(View.VISIBLE);
				rl_del.setVisibility(View.INVISIBLE);
				mActivity.showFoot();
				// 根据获取的参数，进行显示背景(是否选中等)
				adapter.updateList(isCheckShow);
			}
			break;
		case R.id.txt_cameraName:
			mChangeAddressDialog = new ChangeAddressDialog(mActivity);
			mChangeAddressDialog.setmProvinceDatas(name);
			mChangeAddressDialog.show();
			mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
				@Override
				public void onClick(String province) {

					// A name not found maps to index 0, the first camera. The reload that follows
					// keeps isCheckShow, so selection mode stays on for the new camera.
					deviceId = ID[getIndex(name, province)];
					txt_cameraName.setText(province);
					CustomProgress.show(mActivity, "正在加载", false, null);
					hisAllEventListPage_pageIndex = 1;
					oldAlarmDay = "";
					checkAll = false;
					deleSelect.clear();
					txt_delCount.setText("删除(" + deleSelect.size() + "项)");
					getHisAllEventList(FIST_REQUEST);
				}
			});

			break;
		case R.id.txt_checkAll:
			if (checkAll) {
				checkAll = false;
				txt_checkAll.setText("全选");
				deleSelect.clear();

				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setChecked(false);
				}

				txt_delCount.setText("删除(" + deleSelect.size() + "项)");
				adapter.updateList(isCheckShow);
			} else {
				checkAll = true;
				txt_checkAll.setText("取消全选");
				deleSelect.clear();
				// Marks every loaded item and copies it into deleSelect. The label reads "all"
				// because items on pages loaded later are also selected in parseAlarmInfoMode.
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setChecked(true);
					if (!deleSelect.contains(dataList.get(i))) {
						deleSelect.add(dataList.get(i));
					}
				}
				txt_delCount.setText("删除(全部)");

				adapter.updateList(isCheckShow);

			}
			break;
		case R.id.txt_delCount:
			// With select-all on, the literal "all" is sent instead of an ID list, so pages that
			// were never loaded are deleted too; Devid keeps it to the camera the list is filtered to.
			if (checkAll) {
				ConfirmUtil.shortAlert(mActivity, false, "温馨提示", "即将删除所有动态消息，是否确认删除？", new AlertCallback() {

					@Override
					public void confirmCallback() {
						delHisAllEventList("all", DEL_ALARM);
					}

					@Override
					public void cancelCallback() {
					}
				});

			} else {
				// Joins the ids of the selected items, skipping empty ones. For example, ids "12",
				// "", "15" build ",12,15", and dropping the first character sends "12,15".
				if (deleSelect.size() != 0) {
					String alarmID = "";
					for (int i = 0; i < deleSelect.size(); i++) {
						if (!deleSelect.get(i).getAlarmId().equals("")) {
							alarmID += ",";
							alarmID += deleSelect.get(i).getAlarmId();
						}
					}
					if (!alarmID.equals("")) {
						alarmID = alarmID.substring(1, alarmID.length());
					}
					delHisAllEventList(alarmID, DEL_ALARM);
				}
			}

			break;
		// The helper figure and its bubble both open SafeSetActivity with a slide transition.
		case R.id.img_small_sky:
		case R.id.txt_small_sky:
			Intent intentModPass = new Intent(mActivity, SafeSetActivity.class);
			mActivity.startActivity(intentModPass);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 匹对ID的方法
	 * 
	 * @return 匹配到的下标，未匹配到时为0
	 */
	private int getIndex(String[] data, String StrID) {
		for (int i = 0; i < data.length; i++) {
			if (data[i].trim().equals(StrID.trim())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 删除报警消息
	 * 
	 * @param alarmID
	 *            要删除的报警消息ID，多个用逗号分隔，"all"表示全部
	 * @param postRequestId
	 *            请求ID
	 */
	private void delHisAllEventList(String alarmID, int postRequestId) {
		// Every parameter is wrapped as a {value, type} object under delAlarmMessageReq. The
		// progress dialog shown here closes in the delAlarmMessage branch of onSuccess or in
		// onFailed.
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");

			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");

			JSONObject AlarmIds = new JSONObject();
			AlarmIds.put("value", alarmID);
			AlarmIds.put("type", "string");

			JSONObject Devid = new JSONObject();
			Devid.put("value", deviceId);
			Devid.put("type", "string");

			JSONObject delAlarmMessageReq = new JSONObject();
			delAlarmMessageReq.put("Account", Account);
			delAlarmMessageReq.put("LoginSession", LoginSession);
			delAlarmMessageReq.put("AlarmIds", AlarmIds);
			delAlarmMessageReq.put("Devid", Devid);
			params.put("delAlarmMessageReq", delAlarmMessageReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}

		// Uses the same task field as list requests, so a pending list load is cancelled by a
		// delete.
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("delAlarmMessage", this, postRequestId);
		task.execute(new String[] { "delAlarmMessage", params.toString() });
	}

	/**
	 * 获取报警消息列表
	 * 
	 * @param postRequestId
	 *            请求类型：刷新或者是加载更多或者是初次请求
	 */
	private void getHisAllEventList(int postRequestId) {
		// StartTime and EndTime are always sent empty and AlarmType as 0; page size comes from
		// Windows.pageSizeAlarm. No dialog is shown here: callers show one, or the pull-to-refresh
		// indicator stands in for it.
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");

			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");

			JSONObject Devid = new JSONObject();
			Devid.put("value", deviceId);
			Devid.put("type", "string");

			JSONObject CurrPage = new JSONObject();
			CurrPage.put("value", hisAllEventListPage_pageIndex);
			CurrPage.put("type", "int");

			JSONObject PageSize = new JSONObject();
			PageSize.put("value", Windows.pageSizeAlarm);
			PageSize.put("type", "int");

			JSONObject StartTime = new JSONObject();
			StartTime.put("value", "");
			StartTime.put("type", "string");

			JSONObject EndTime = new JSONObject();
			EndTime.put("value", "");
			EndTime.put("type", "string");

			JSONObject AlarmType = new JSONObject();
			AlarmType.put("value", 0);
			AlarmType.put("type", "int");

			JSONObject alarmMessageReq = new JSONObject();
			alarmMessageReq.put("Account", Account);
			alarmMessageReq.put("LoginSession", LoginSession);
			alarmMessageReq.put("Devid", Devid);
			alarmMessageReq.put("CurrPage", CurrPage);
			alarmMessageReq.put("PageSize", PageSize);
			alarmMessageReq.put("StartTime", StartTime);
			alarmMessageReq.put("EndTime", EndTime);
			alarmMessageReq.put("AlarmType", AlarmType);

			params.put("alarmMessageReq", alarmMessageReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			if (lv_hisAllEventList.isRefreshing())
				lv_hisAllEventList.onRefreshComplete();
			CustomProgress.hideProgressDialog();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("alarmMessage", this, postRequestId);
		task.execute(new String[] { "alarmMessage", params.toString() });
	}

	/**
	 * 刷新重新初始化adapter，用于全部报警消息的刷新和删除重新刷新
	 */
	private void initadapterWithHeadView() {
		// Removing before adding keeps exactly one copy of the hint header; used when the server
		// reports no messages.
		refreshableView.removeHeaderView(headView_noMsg);
		refreshableView.addHeaderView(headView_noMsg, null, false);
		adapter = new HisAllEventAdapter(mActivity, dataList, isCheckShow);
		lv_hisAllEventList.setAdapter(adapter);
	}

	/**
	 * 刷新重新初始化adapter，用于全部报警消息的刷新和删除重新刷新
	 */
	private void initadapterData() {
		// Drops the hint header when there are messages and binds a new adapter to the refreshed
		// dataList.
		refreshableView.removeHeaderView(headView_noMsg);
		adapter = new HisAllEventAdapter(mActivity, dataList, isCheckShow);
		lv_hisAllEventList.setAdapter(adapter);
	}

	/**
	 * Clears checkAll but keeps isCheckShow, so selection mode survives a pull-down refresh.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		hisAllEventListPage_pageIndex = 1;
		oldAlarmDay = "";
		checkAll = false;
		getHisAllEventList(REFRESH_REQUEST);
	}

	/**
	 * Requests the next page. If it fails, the index is rolled back, so the next pull-up retries
	 * the same page.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		hisAllEventListPage_pageIndex++;
		getHisAllEventList(LOAD_MORE_REQUEST);
	}

	@Override
	public void onFailed(String messsage, String methodName, int requestId) {

		// For example, if a load-more of page 3 fails, the index returns to 2.
		if (requestId == LOAD_MORE_REQUEST && hisAllEventListPage_pageIndex > 1) {
			hisAllEventListPage_pageIndex--;
		}
		CustomProgress.hideProgressDialog();
		if (lv_hisAllEventList.isRefreshing())
			lv_hisAllEventList.onRefreshComplete();
		Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads Body, then alarmMessageRes or delAlarmMessageRes; Result 0 is handled as success, 2 or
	 * 11 opens the re-login prompt, and any other value shows the timeout toast. A missing key or
	 * a bad number lands in the catch below with the same toast.
	 */
	@Override
	public void onSuccess(JSONObject jsobject, String methodName, int requestId) {
		try {
			JSONObject body = jsobject.getJSONObject("Body");
			if (methodName.equals("alarmMessage")) {
				JSONObject jsonData = body.getJSONObject("alarmMessageRes");
				int Result = jsonData.getInt("Result");
				if (Result == 0) {
					CustomProgress.hideProgressDialog();
					//报警消息总条数
					totalCount = Integer.parseInt(jsonData.getString("TotalCount"));
					Log.e("totalCount:", String.valueOf(totalCount));

					// No messages: the list is emptied, the delete button is hidden and the hint
					// header is restored. The helper figure appears only with two or fewer
					// terminals.
					if (totalCount == 0) {
						if (Windows.terminalList.size() <= 2) {
							showSky(true);
						}

						if (lv_hisAllEventList.isRefreshing())
							lv_hisAllEventList.onRefreshComplete();
						dataList.clear();
						deleSelect.clear();
						btn_delete.setVisibility(View.GONE);
						initadapterWithHeadView();
						checkCount();
					} else {
						showSky(false);

						// Keeps the toolbar consistent with the current mode after reloads;
						// outside selection mode this applies only to userType "1".
						if (isCheckShow) {
							btn_delete.setVisibility(View.GONE);
							txt_cancel.setVisibility(View.VISIBLE);
							rl_del.setVisibility(View.VISIBLE);
							mActivity.hideFoot();
						} else {
							if (Windows.userType.equals("1")) {
								btn_delete.setVisibility(View.VISIBLE);
								txt_cancel.setVisibility(View.GONE);
								rl_del.setVisibility(View.INVISIBLE);
								mActivity.showFoot();
							}
						}

						switch (requestId) {
						// A first load replaces the list and ends any refresh that happens to be
						// showing.
						case FIST_REQUEST:
							if (lv_hisAllEventList.isRefreshing())
								lv_hisAllEventList.onRefreshComplete();

							dataList.clear();
							deleSelect.clear();

							parseAlarmListJson(jsonData);
							initadapterData();
							checkCount();

							break;
						// A refresh also replaces the list and resets the select-all label and
						// count, since deleSelect was cleared.
						case REFRESH_REQUEST:
							dataList.clear();
							deleSelect.clear();
							lv_hisAllEventList.onRefreshComplete();
							parseAlarmListJson(jsonData);
							txt_checkAll.setText("全选");
							txt_delCount.setText("删除(" + deleSelect.size() + "项)");
							initadapterData();
							checkCount();

							break;
						// Appends to the shared dataList and reuses the adapter. Labels keep the
						// select-all state, because parseAlarmInfoMode already added the new items
						// to deleSelect.
						case LOAD_MORE_REQUEST:
							lv_hisAllEventList.onRefreshComplete();
							parseAlarmListJson(jsonData);

							if (checkAll) {
								txt_checkAll.setText("取消全选");
								txt_delCount.setText("删除(全部)");
							} else {
								txt_checkAll.setText("全选");
								txt_delCount.setText("删除(" + deleSelect.size() + "项)");
							}
							adapter.updateList(isCheckShow);
							checkCount();
							break;
						default:
							break;
						}
					}
				} else if (Result == 2 || Result == 11) {
					// Rolls back the page index as onFailed does, then asks the user to log in
					// again.
					if (requestId == LOAD_MORE_REQUEST && hisAllEventListPage_pageIndex > 1) {
						hisAllEventListPage_pageIndex--;
					}
					CustomProgress.hideProgressDialog();
					if (lv_hisAllEventList.isRefreshing())
						lv_hisAllEventList.onRefreshComplete();
					reLogin();
				} else {
					if (requestId == LOAD_MORE_REQUEST && hisAllEventListPage_pageIndex > 1) {
						hisAllEventListPage_pageIndex--;
					}
					CustomProgress.hideProgressDialog();
					if (lv_hisAllEventList.isRefreshing())
						lv_hisAllEventList.onRefreshComplete();
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}
			} else if (methodName.equals("delAlarmMessage")) {
				CustomProgress.hideProgressDialog();
				JSONObject jsonData = body.getJSONObject("delAlarmMessageRes");
				int Result = jsonData.getInt("Result");
				// On success the list reloads from page 1 with the progress dialog shown again.
				// After a select-all delete the delete bar is hidden and the footer restored here;
				// after a partial delete, selection mode stays.
				if (Result == 2 || Result == 11) {
					reLogin();
				} else if (Result == 0) {
					Toast.makeText(mActivity, "告警消息删除成功", Toast.LENGTH_SHORT).show();
					CustomProgress.show(mActivity, "正在加载", false, null);
					if (checkAll) {
						txt_cancel.setVisibility(View.GONE);
						rl_del.setVisibility(View.INVISIBLE);
						mActivity.showFoot();
					}
					hisAllEventListPage_pageIndex = 1;
					oldAlarmDay = "";
					deleSelect.clear();
					checkAll = false;
					txt_delCount.setText("删除(" + deleSelect.size() + "项)");
					getHisAllEventList(FIST_REQUEST);
				} else {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
			if (lv_hisAllEventList.isRefreshing())
				lv_hisAllEventList.onRefreshComplete();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		// Outside selection mode, a row with a non-empty video URL opens the player with the URL,
		// device id and device name.
		AlarmInfo alarmInfo = (AlarmInfo) parent.getAdapter().getItem(position);
		if (!isCheckShow) {
			if (!alarmInfo.getVideoFileUrl().equals("")) {
				Intent intent = new Intent(mActivity, AlarmVideoActivityNew.class);
				intent.putExtra("videoUrl", alarmInfo.getVideoFileUrl());
				intent.putExtra("did", alarmInfo.getDevID());
				intent.putExtra("devName", alarmInfo.getDevName());
				startActivity(intent);
			}
		} else {
			// In selection mode the row's checkbox is reached through the ViewHolder stored as the
			// view tag, and the item's checked flag and deleSelect are synced to it.
			HisAllEventAdapter.ViewHolder viewHodler = (HisAllEventAdapter.ViewHolder) view.getTag();
			viewHodler.check_box.toggle();
			alarmInfo.setChecked(viewHodler.check_box.isChecked());
			parent.getItemAtPosition(position);

			if (viewHodler.check_box.isChecked()) {

				if (!deleSelect.contains(alarmInfo)) {
					deleSelect.add(alarmInfo);
				}
			} else {

				if (deleSelect.contains(alarmInfo)) {
					deleSelect.remove(alarmInfo);
				}
			}
			// Select-all turns on only when the selection equals the server's total. For example,
			// with totalCount 5 and all 5 loaded and checked, checkAll becomes true; with 20 of 50
			// loaded, checking all 20 leaves it false.
			if (deleSelect.size() == totalCount) {
				txt_delCount.setText("删除(全部)");
				checkAll = true;
				txt_checkAll.setText("取消全选");
			} else {
				txt_delCount.setText("删除(" + deleSelect.size() + "项)");
				checkAll = false;
				txt_checkAll.setText("全选");
			}
		}
	}

	/**
	 * 解析报警消息列表
	 * 
	 * @param jsonObject
	 */
	private void parseAlarmListJson(JSONObject jsonObject) {
		// If the array read or its loop throws, the fallback reads AlarmMessage as one object; a
		// failure there is only logged, leaving whatever was already added.
		try {
			JSONObject listJson = jsonObject.getJSONObject("List");
			// 报警消息列表
			JSONArray jsonArray = listJson.getJSONArray("AlarmMessage");
			for (int n = 0; n < jsonArray.length(); n++) {
				JSONObject jsonTAl = jsonArray.getJSONObject(n);
				parseAlarmInfoMode(jsonTAl);
			}
		} catch (Exception e) {
			// 只有一条时AlarmMessage为对象而非数组
			try {
				JSONObject listJson = jsonObject.getJSONObject("List");
				JSONObject jsonT = listJson.getJSONObject("AlarmMessage");
				parseAlarmInfoMode(jsonT);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * optString gives "" for absent keys. Any exception, such as a ReportTime shorter than ten
	 * characters, silently skips the item.
	 */
	private void parseAlarmInfoMode(JSONObject jsonT) {
		try {
			// 报警详情
			AlarmInfo alarmInfo = new AlarmInfo();
			alarmInfo.setDevID(jsonT.optString("DevID"));
			alarmInfo.setDevName(jsonT.optString("DevName"));
			alarmInfo.setReportTime(jsonT.optString("ReportTime"));
			alarmInfo.setAlarmType(jsonT.optString("AlarmType"));
			alarmInfo.setAlarmId(jsonT.optString("AlarmId"));
			alarmInfo.setPicFileUrl(jsonT.optString("PicFileUrl"));
			alarmInfo.setVideoFileUrl(jsonT.optString("VideoFileUrl"));
			
			// The yyyy-MM-dd prefix of ReportTime; when it equals TimeUtil.getYearMonDay() the
			// header text becomes 今天 instead of the date.
			String alarmDay = alarmInfo.getReportTime().substring(0, 10);
			if (TimeUtil.getYearMonDay().equals(alarmDay)) {
				alarmInfo.setHeadTime("今天");
			} else {
				alarmInfo.setHeadTime(alarmDay);
			}
			// Only the first item of a new day shows the header; later items of the same day hide
			// it.
			if (!alarmDay.equals(oldAlarmDay)) {
				oldAlarmDay = alarmDay;
				alarmInfo.setIsShowHeadTime(true);
			} else {
				alarmInfo.setIsShowHeadTime(false);
			}

			// While select-all is active, newly parsed items join deleSelect already checked.
			if (checkAll) {
				deleSelect.add(alarmInfo);
				alarmInfo.setChecked(true);
			} else {
				alarmInfo.setChecked(false);
			}
			dataList.add(alarmInfo);

			// After each item, stores the epoch-millisecond time of the list's first item in
			// SharedPreferences under the account name.
			if (dataList.size() > 0){
				SharedPreferenceUtils.saveData(getActivity(), Windows.account, getTimeStamp(dataList.get(0).getReportTime()));
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into epoch milliseconds; a string that
	 * fails to parse yields 0.
	 */
	private long getTimeStamp(String stringTime){
		long timeStamp = 0L;
		try {
			Date date1 = dateFormatyyyyMMddHHmmss.parse(stringTime);
			timeStamp = date1.getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return timeStamp;
	}
	
	/**
	 * Pull-up stays off until the total exceeds the pages loaded. For example, with page size 10
	 * on page 2, a totalCount of 25 is above 20 and enables BOTH, while 20 leaves pull-down only.
	 */
	private void checkCount() {
		if (totalCount == 0) {
			lv_hisAllEventList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setRefreshMode();
		} else if (totalCount <= hisAllEventListPage_pageIndex * Windows.pageSizeAlarm) {
			lv_hisAllEventList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setRefreshMode();
		} else {
			lv_hisAllEventList.setMode(PullToRefreshBase.Mode.BOTH);
			setRefreshMode();
		}
	}
	
	/**
	 * 提示重新登录
	 */
	private void reLogin() {
		// A single-button dialog. Confirm runs WsUtil.reLogin on a new thread and posts the
		// integer result to handler with what 16660, where the progress dialog is closed.
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

			@Override
			public void confirmCallback() {
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread() {
					@Override
					public void run() {
						super.run();
						int result = WsUtil.reLogin();
						Message message = handler.obtainMessage();
						message.what = 16660;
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

}
