/*
 * Lists, pages and plays recorded video for one terminal from two sources: the device's storage
 * card (queryVideoList) and cloud storage (queryYunFile). The field showSDRl selects the source,
 * and the two lists share one dataList, a page index, totalCount and the day-header tracker
 * oldAlarmDay. Each request method wraps its parameters as value/type pairs under one "...Req"
 * object and starts a SoapTask, cancelling the one it started before. Replies come back to
 * onSuccess or onFailed, which branch on the method name and request id. The cloud buttons query
 * the stored days, may then query space types, and open the cloud settings or purchase screen.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.HisFile;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpace;
import com.ralviria.tykj.ui.adapter.HisListAdapter;
import com.ralviria.tykj.ui.play.PlayCloudActivityNew;
import com.ralviria.tykj.ui.play.PlaybackActivityNew;
import com.ralviria.tykj.util.TimeUtil;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.progress.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisVideoActivity extends BasicActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,SoapTaskListener,AdapterView.OnItemClickListener{
	/**
	 * Request ids travel with each SoapTask and come back in onSuccess/onFailed, where they
	 * separate first load, page append and pull-down refresh for each source.
	 */
	private final int HISVIDEO_QUERY = 1;
	private final int HISVIDEO_LOAD_MORE = 2;
	private final int HISVIDEO_REFRESH = 3;
	private final int CLOUD_QUERY = 4;
	private final int CLOUD_LOAD_MORE = 5;
	private final int CLOUD_REFRESH = 6;
	private final int GET_HISVIDEO_PLAYURL = 7;//历史视频
	private final int REQUEST_QUERYYUNSPACE = 8;
	/**
	 * Both cloud entry buttons send this id; cloudInfo, not the id, decides where the reply leads.
	 */
	private final int QUERY_CLOUD_STORAGE = 15;//云存储 存储空间
	
	/**
	 * Set to this in initValue, and used as the Context inside callbacks and anonymous classes
	 * where this would mean the inner object.
	 */
	private HisVideoActivity mActivity;
	/**
	 * Only the latest task is kept; every request method cancels the previous one before assigning
	 * a new one here.
	 */
	private SoapTask task;
	/**
	 * Created in initHandler; receives the result of the background re-login thread started by
	 * reLogin.
	 */
	private Handler handler;
	
	private String todayYearMonDay,todayHourMinSec;
	/**
	 * The query window runs from the day thirty days back at 00:00 to today at 23:59. Each list
	 * request reformats these strings in its own way.
	 */
	private String startTime,endTime;
	private Terminal terminal;

	private ImageButton btn_back;
	private TextView txt_sd_msg,txt_cloud_msg;
	private PullToRefreshListView lv_hisVideo;
	private RelativeLayout rl_no_cloud;
	private LinearLayout rl_enter_cloud;
	private RelativeLayout rl_history;
	private ImageButton btn_cloud_set;
	
	/**
	 * True while the storage-card list is active, false for the cloud list. Refresh, load-more,
	 * header images and tab clicks all branch on it.
	 */
	private boolean showSDRl = true;
	private ListView refreshableView;
	private View headView_noMsg_sd,headView_noMsg_cloud;
	private ImageView img_headView;
	private TextView txt_headView;
	private TextView txt_refresh_msg;
	private ImageView ivNoCloudBg;

	private int hisVideoListPage_totalPage = 0;
	/**
	 * One-based page number. Callers reset it to 0 and pre-increment, so the first request sends
	 * page 1. A failed load-more decrements it so the next pull asks for the same page again.
	 */
	private int hisVideoListPage_pageIndex = 0;
	/**
	 * Total record count from the last list reply; checkCount compares dataList's size with it to
	 * decide whether pull-up loading is offered.
	 */
	private int totalCount = 0;
	
	private HisListAdapter adapter;
	/**
	 * Compact day key of the last parsed entry. It must be reset to "" whenever dataList is
	 * cleared, or the first row of a new list could lose its day header when it falls on the same
	 * day.
	 */
	private String oldAlarmDay = "";
	/**
	 * The same list instance backs each new HisListAdapter, so appending to it and calling
	 * notifyDataSetChanged shows a loaded page.
	 */
	private List<HisFile> dataList = new ArrayList<HisFile>();
	/**
	 * Used by parseHisVideoMode to parse the rebuilt start and end times when computing a clip's
	 * length.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Mirrors the terminal's Eopenestoreflag being "1"; set in initValue and again in onResume.
	 */
	private boolean cloudFlag = false;
	/**
	 * Mirrors the terminal's EstoreFlag being "1"; when it is false, cloudFlag keeps its initial
	 * false.
	 */
	private boolean hasCloud = false;

	private int userYunSpace = 0;	//用户当前使用的是哪个时长
	private List<YunSpace> yunList = new ArrayList<YunSpace>();
	/**
	 * Both this value and userYunSpace are filled from cloud query replies and passed on to
	 * CloudSetActivity by enterOther.
	 */
	private int dayOrderBefore = 0;	//剩余时间还可以购买的前多少天
	
	/**
	 * Set true by btn_cloud_set and false by rl_enter_cloud, just before queryCloudStorageDay
	 * runs.
	 */
	private boolean cloudInfo = false;//是否云存储空间信息进入
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_video);
		// initValue must run first: initView inflates headers with mActivity and reads
		// terminal-derived state.
		initValue();
		initHandler();
		initView();
		CustomProgress.show(mActivity, "正在加载", false, null);//表示正在加载	
		oldAlarmDay = "";//初始化
		// The static flag is cleared as soon as it is read, so it only affects this one entry into
		// the screen. When set, the screen opens on the cloud list with the cloud tab styled as
		// selected.
		if (Windows.isCloudToHis) {
			Windows.isCloudToHis = false;
			txt_sd_msg.setTextColor(Color.argb(255, 0, 132, 213)); 
			txt_sd_msg.setBackgroundResource(R.drawable.shape_setup_left);
			txt_cloud_msg.setTextColor(Color.argb(255, 255, 255, 255)); 
			txt_cloud_msg.setBackgroundResource(R.drawable.shape_setdown_right);
			showSDRl = false;
			getCloudVideoList(++hisVideoListPage_pageIndex,CLOUD_QUERY);
		}else {	
			getHisVideoList(++hisVideoListPage_pageIndex,HISVIDEO_QUERY);
		}
		
	}
	
	@Override
	protected void onResume() {//从云存储页面返回时，重新取terminal
		super.onResume();
		if (Windows.isCloudFinishToHis) {
			Windows.isCloudFinishToHis=false;
			terminal = Windows.terminal;
			if (terminal.getEopenestoreflag().equals("1")) {
				cloudFlag = true;
			}else {
				cloudFlag = false;
			}
			// A terminal that supports cloud but has not opened it gets the no-cloud panel over
			// the history area. Otherwise the cloud list restarts from page 1 with cleared data
			// and a reset day tracker.
			if (hasCloud&&!cloudFlag) {//购买云覆盖回看界面
				rl_no_cloud.setVisibility(View.VISIBLE);
				rl_history.setVisibility(View.GONE);
				btn_cloud_set.setVisibility(View.GONE);
			}else {
				rl_no_cloud.setVisibility(View.GONE);
				rl_history.setVisibility(View.VISIBLE);
				dataList.clear();
				oldAlarmDay = "";//初始化
				txt_sd_msg.setTextColor(Color.argb(255, 0, 132, 213)); 
				txt_sd_msg.setBackgroundResource(R.drawable.shape_setup_left);
				txt_cloud_msg.setTextColor(Color.argb(255, 255, 255, 255)); 
				txt_cloud_msg.setBackgroundResource(R.drawable.shape_setdown_right);
				showSDRl = false;
				hisVideoListPage_pageIndex = 0;
				CustomProgress.show(mActivity, "正在加载", false, null);//表示正在加载	
				getCloudVideoList(++hisVideoListPage_pageIndex,CLOUD_QUERY);
			}
		}
	}
	/**
	 * The launching intent must carry a Terminal under the "terminal" extra; there is no fallback
	 * if it is missing.
	 */
	private void initValue() {
		mActivity = this;
		terminal = (Terminal) this.getIntent().getExtras().get("terminal");
		//查询最近30天的视频
		todayYearMonDay = TimeUtil.getYearMonDay();
		todayHourMinSec = TimeUtil.getHourMinSec();
		startTime = TimeUtil.getYearMonDayThirtyAgo()+" 00:00";
		endTime = todayYearMonDay+" 23:59";//获取要查看的时间
		
		//在这里判断 是否有云存储
		if (!(terminal.getEstoreFlag().equals("1"))) {
			hasCloud=false; 
		}else {
			hasCloud=true; 
			if (terminal.getEopenestoreflag().equals("1")) {
				cloudFlag=true;
			}else {
				cloudFlag=false;
			}
		}
	}

	/**
	 * Binds views and click listeners, then builds the empty-state header. addHeadView must come
	 * after refreshableView is set, because it adds the header to that inner ListView.
	 */
	private void initView() {
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		txt_sd_msg=(TextView) findViewById(R.id.txt_sd_msg);
		txt_cloud_msg=(TextView) findViewById(R.id.txt_cloud_msg);
		lv_hisVideo=(PullToRefreshListView) findViewById(R.id.lv_hisVideo);
		rl_history=(RelativeLayout) findViewById(R.id.rl_history);
		rl_no_cloud =(RelativeLayout) findViewById(R.id.rl_no_cloud);
		rl_enter_cloud =(LinearLayout) findViewById(R.id.rl_enter_cloud);
		btn_cloud_set=(ImageButton) findViewById(R.id.btn_cloud_set);
		ivNoCloudBg = (ImageView) findViewById(R.id.iv_no_cloud);
		
		btn_back.setOnClickListener(this);
		txt_sd_msg.setOnClickListener(this);
		txt_cloud_msg.setOnClickListener(this);
		rl_enter_cloud.setOnClickListener(this);
		btn_cloud_set.setOnClickListener(this);
		refreshableView = lv_hisVideo.getRefreshableView();
		
		// Header views placed in a ListView need AbsListView layout params: full width, with
		// height wrapped to the content.
		AbsListView.LayoutParams layoutParams = new    
	            AbsListView.LayoutParams(    
	                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headView_noMsg_sd = LayoutInflater.from(mActivity).inflate(R.layout.item_headview_hisvideo_no_sd, null);
		img_headView = (ImageView) headView_noMsg_sd.findViewById(R.id.img_headView);
		txt_headView = (TextView) headView_noMsg_sd.findViewById(R.id.txt_headView);
		txt_refresh_msg=(TextView) headView_noMsg_sd.findViewById(R.id.txt_refresh_msg);
		headView_noMsg_sd.setLayoutParams(layoutParams);
		
		//云存储空间站位
		AbsListView.LayoutParams layoutParams_Yun = new    
	            AbsListView.LayoutParams(    
	                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headView_noMsg_cloud = LayoutInflater.from(mActivity).inflate(R.layout.item_headview_hisvideo_no_cloud, null);
		headView_noMsg_cloud.setLayoutParams(layoutParams_Yun);
		addHeadView("");
		initRefreshListView();
	}
	
	/**
	 * Adds the header as non-selectable, so a tap on it yields a null item in onItemClick, which
	 * that method checks for. The image follows the active source.
	 */
	private void addHeadView(String msg) {
		if (showSDRl) {
			img_headView.setImageResource(R.drawable.img_hisvideo_nomsg);
		}else {
			img_headView.setImageResource(R.drawable.img_cloud_nomsg);
		}
	
		txt_headView.setText(msg);
		txt_refresh_msg.setVisibility(View.GONE);
		refreshableView.addHeaderView(headView_noMsg_sd, null, false);
	}
	
	/**
	 * Starts with pull-down only; checkCount switches to both directions once a reply shows more
	 * pages remain.
	 */
	private void initRefreshListView() {
		lv_hisVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshMode();
		lv_hisVideo.setOnRefreshListener(this);
		lv_hisVideo.setOnItemClickListener(this);
	}

	private void setRefreshMode() {
		// The (true, false) proxy addresses the start (pull-down) indicator and the (false, true)
		// proxy the end (pull-up) one, whatever the local names say. The labels are set again
		// after every mode change.
		ILoadingLayout endLabels = lv_hisVideo.getLoadingLayoutProxy(true,  false);  
		endLabels.setPullLabel("下拉刷新…");//刚下拉时，显示此提示  
		endLabels.setRefreshingLabel("正在刷新…");// 刷新时  
		endLabels.setReleaseLabel("松开刷新…");// 下来达到一定距离时，显示此提示  
		
		ILoadingLayout startLabels = lv_hisVideo.getLoadingLayoutProxy( false, true);  
		startLabels.setPullLabel("加载更多…");// 刚上拉时，显示此提示  
		startLabels.setRefreshingLabel("正在加载…");// 加载时  
		startLabels.setReleaseLabel("松开加载…");// 上拉达到一定距离时，显示此提示  
	}

	/**
	 * Picks the pull mode. Example: totalCount 45 with 20 rows loaded gives BOTH; once the list
	 * reaches 45 rows, or when the total is 0, only pull-down remains. Rows dropped during parsing
	 * keep the size below the total, so pull-up stays available.
	 */
	private void checkCount() {
		if (totalCount==0) {
			lv_hisVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setRefreshMode();
		}else {
			if (dataList.size()>=totalCount) {//已将全部记录赋值到dataList
				lv_hisVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				setRefreshMode();
			}else {
				lv_hisVideo.setMode(PullToRefreshBase.Mode.BOTH);
				setRefreshMode();
			}
		}
	}
	
	/**
	 * Shows the empty-state header with a message. The header is removed before it is added so it
	 * is never added twice. The storage-card variant shows the icon, text and refresh hint; the
	 * cloud variant hides them and shows the full no-cloud image instead. A fresh adapter is then
	 * set on the current dataList.
	 */
	private void initadapterWithHeadView(String msg) {
		refreshableView.removeHeaderView(headView_noMsg_sd);
		txt_headView.setText(msg);
		if (showSDRl) {
			img_headView.setImageResource(R.drawable.img_hisvideo_nomsg);
			img_headView.setVisibility(View.VISIBLE);
			txt_headView.setVisibility(View.VISIBLE);
			txt_refresh_msg.setVisibility(View.VISIBLE);
			ivNoCloudBg.setVisibility(View.GONE);
		}else {
			img_headView.setImageResource(R.drawable.img_cloud_nomsg);
			img_headView.setVisibility(View.GONE);
			txt_headView.setVisibility(View.GONE);
			txt_refresh_msg.setVisibility(View.GONE);
			ivNoCloudBg.setVisibility(View.VISIBLE);
		}
		refreshableView.addHeaderView(headView_noMsg_sd, null, false);
		adapter = new HisListAdapter(mActivity, dataList);
		lv_hisVideo.setAdapter(adapter);
	}
	
	
	/**
	 * Used when rows exist: removes the empty-state header and binds a new adapter to dataList.
	 */
	private void initadapterData() {
		refreshableView.removeHeaderView(headView_noMsg_sd);
		adapter = new HisListAdapter(mActivity, dataList);
		lv_hisVideo.setAdapter(adapter);
	}

	private void initHandler() {
		// Handles only the code that reLogin posts. msg.obj holds the Integer result of
		// WsUtil.reLogin: 0 shows a success toast and stays; any other value sends the user to
		// LoginActivity and closes this screen.
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 16661:
					CustomProgress.hideProgressDialog();
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
						break;
					}
					Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(HisVideoActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	//下拉刷新  加载更多
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the page index and day tracker. dataList is cleared only when the refresh reply
		// arrives, so the old rows stay visible until then.
		oldAlarmDay = "";//初始化
		hisVideoListPage_pageIndex = 0;
		if (showSDRl) {
			getHisVideoList(++hisVideoListPage_pageIndex,HISVIDEO_REFRESH);
		}else {
			getCloudVideoList(++hisVideoListPage_pageIndex,CLOUD_REFRESH);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page. Example: with page 2 shown, this sends page 3; if that fails,
		// the index drops back to 2, and the next pull asks for page 3 again.
		if (showSDRl) {
			getHisVideoList(++hisVideoListPage_pageIndex,HISVIDEO_LOAD_MORE);
		}else {
			getCloudVideoList(++hisVideoListPage_pageIndex,CLOUD_LOAD_MORE);
		}
	}


	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		CustomProgress.hideProgressDialog();
		Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		if (requestId==HISVIDEO_LOAD_MORE||requestId==CLOUD_LOAD_MORE) {
			--hisVideoListPage_pageIndex;
		}
		if (lv_hisVideo.isRefreshing()) {
			lv_hisVideo.onRefreshComplete();
		}
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		try {
			JSONObject body = json.getJSONObject("Body");
			if (methodName.equals("queryVideoList")) {//历史视频
				CustomProgress.hideProgressDialog();
				if (lv_hisVideo.isRefreshing()) {
					lv_hisVideo.onRefreshComplete();
				}
				JSONObject data = body.getJSONObject("queryVideoListRes");
				int result = data.getInt("Result");
				if (result == 0) {
					
					// TotalCount arrives as a string; a value that is not a number goes to the
					// catch.
					totalCount = Integer.parseInt(data.getString("TotalCount"));
					if (totalCount==0) {//总数为零
						// A zero total on load-more counts as a failed load: the pre-incremented
						// page is rolled back and the rows already shown stay.
						if (requestId==HISVIDEO_LOAD_MORE) {
							--hisVideoListPage_pageIndex;
							Toast.makeText(mActivity, "加载失败，请重新加载！", Toast.LENGTH_SHORT).show();
						}else {
							dataList.clear();
							initadapterWithHeadView("暂时还没有视频哦~");	
							checkCount();//加载到底
						}
					}else {
						// QUERY and REFRESH replace the list and rebuild the adapter, which also
						// removes the empty header. LOAD_MORE appends to the same list and
						// notifies the adapter already set by an earlier QUERY or REFRESH.
						switch (requestId) {
						case HISVIDEO_QUERY:
							dataList.clear();
							parseHisVideoListJson(data);
							
							initadapterData();
							checkCount();//检查是否是最后一页
							break;
						case HISVIDEO_LOAD_MORE:
							parseHisVideoListJson(data);
							adapter.notifyDataSetChanged();
							checkCount();//检查是否是最后一页
							break;
						case HISVIDEO_REFRESH:
							dataList.clear();
							parseHisVideoListJson(data);
							
							initadapterData();
							checkCount();//检查是否是最后一页
							break;
						default:
							break;
						}
					}
				}else if(result == 2 || result==11){//失败
					reLogin();
				}else {
					// For any other Result, a first load or refresh shows the empty header, while
					// load-more keeps the current rows and only shows a toast.
					if (requestId==HISVIDEO_QUERY||requestId==HISVIDEO_REFRESH) {
						initadapterWithHeadView("暂时还没有视频哦~");
						Toast.makeText(mActivity, "哎呀，网络不给力，下拉刷新试试", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
					}
				}
			}else if (methodName.equals("queryYunFile")) {//云存储
				CustomProgress.hideProgressDialog();
				if (lv_hisVideo.isRefreshing()) {
					lv_hisVideo.onRefreshComplete();
				}
				
				JSONObject data = body.getJSONObject("queryYunFileRes");
				int result = data.getInt("Result");
				
				if (result == 0) {
					// The cloud reply names its count TotalRecordNum, unlike the storage-card
					// reply's TotalCount.
					totalCount = Integer.parseInt(data.getString("TotalRecordNum"));
					if(totalCount==0){	//总数为零	
						if (requestId==CLOUD_LOAD_MORE) {
							--hisVideoListPage_pageIndex;
							Toast.makeText(mActivity, "加载失败，请重新加载！", Toast.LENGTH_SHORT).show();
						}else {
							dataList.clear();
							initadapterWithHeadView("栏目建设中，敬请期待...");	
							ivNoCloudBg.setVisibility(View.VISIBLE);
							rl_history.setVisibility(View.GONE);
							checkCount();//加载到底
						}
					}else {
						switch (requestId) {
						case CLOUD_QUERY:
							dataList.clear();
							parseCloudFileListJson(data);
							initadapterData();
							checkCount();//检查是否是最后一页
							break;
						case CLOUD_LOAD_MORE:
							parseCloudFileListJson(data);
							adapter.notifyDataSetChanged();
							checkCount();//检查是否是最后一页
							break;
						case CLOUD_REFRESH:
							dataList.clear();
							parseCloudFileListJson(data);
							initadapterData();
							checkCount();//检查是否是最后一页
							break;
						default:
							break;
						}
					}
				}else if(result == 2 || result==11){//失败
					reLogin();
				}else {
					if (requestId==CLOUD_QUERY||requestId==CLOUD_REFRESH) {
						initadapterWithHeadView("栏目建设中，敬请期待...");	
						ivNoCloudBg.setVisibility(View.VISIBLE);
						rl_history.setVisibility(View.GONE);
						Toast.makeText(mActivity, "哎呀，网络不给力，下拉刷新试试", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
					}
				}
			}else if (methodName.equals("queryCloudStorageDay")) {
				// Day is read with getInt, so a reply without it goes to the catch even when
				// Result signals failure. EspaceType is only parsed to an int when it is used, and
				// an empty value then throws into the catch.
				JSONObject data = body.getJSONObject("queryCloudStorageDayRes");
				int result = data.getInt("Result");
				int day =data.getInt("Day");
				String espaceType= data.optString("EspaceType");
					// From the settings button the user always reaches CloudSetActivity, carrying
					// the day count and space type only when Result is 0 and Day is above 0. From
					// the enter-cloud panel, a positive day goes straight to settings, while Day 0
					// or a failed Result falls back to queryYunSpaceType.
					if (cloudInfo) {//从云存储空间信息进来
						if (result==0&&day>0) {
							dayOrderBefore = day;
							userYunSpace = Integer.parseInt(espaceType);
						}
						enterOther(CloudSetActivity.class,true);
					}else {
						if (result==0) {
							//指定天数为0时才调用云服务类型进行查询
							if (day==0) {
								queryYunSpaceType(REQUEST_QUERYYUNSPACE);
							}else {
								dayOrderBefore = day;
								userYunSpace = Integer.parseInt(espaceType);
								enterOther(CloudSetActivity.class,true);
							}	
						}else {
							queryYunSpaceType(REQUEST_QUERYYUNSPACE);
						}
					}
			}else if (methodName.equals("queryHistoryVideoHX")) {//历史视频
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("queryHistoryVideoHXRes");
				int result = data.getInt("Result");
				if (result == 0) {
					// The three play URLs are passed on as they come, with "" where a key is
					// missing. An empty CurrAccessNum counts as 0 viewers.
					String localPlayUrl = data.optString("LocalPlayUrl");
					String derictPlayUrl = data.optString("DirectPlayUrl");
					String replayPlayUrl = data.optString("RelayPlayUrl");
					String currAccessNumStr = data.optString("CurrAccessNum");
					int currAccessNum = 0;
					if(currAccessNumStr!=null&&!(currAccessNumStr.equals(""))){
						currAccessNum = Integer.parseInt(currAccessNumStr);
					}
					// Declared final so the confirm callback below can start this same intent.
					final Intent intent = new Intent(mActivity, PlaybackActivityNew.class);
					intent.putExtra("account",Windows.account);
					intent.putExtra("videoTitle", terminal.getDevName()+"历史视频");
					intent.putExtra("localPlayUrl", localPlayUrl);
					intent.putExtra("derictPlayUrl", derictPlayUrl);
					intent.putExtra("relayPlayUrl", replayPlayUrl);
					intent.putExtra("did", terminal.getDevID());
					intent.putExtra("widgetType", terminal.getWidgetType());
					intent.putExtra("directionalFlowFlag", Windows.directionalFlowFlag);
					intent.putExtra("devName", terminal.getDevName());
					// More than five current viewers asks for confirmation first. Example: 6 shows
					// the dialog, while 5 starts playback at once.
					if(currAccessNum>5){
						ConfirmUtil.shortAlert(mActivity, false, "提示", "当前终端有多人观看，可能影响视频质量，是否继续观看？", new AlertCallback() {
							@Override
							public void confirmCallback() {
								mActivity.startActivity(intent);
								mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
							@Override
							public void cancelCallback() {
							}
						});
					}else{
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}else if(result == 2 || result==11){//失败
					reLogin();
				}
				else {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}
			}else if (methodName.equals("queryYunSpaceType")) {
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("queryYunSpaceTypeRes");
				int result = data.getInt("Result");
				if (result == 0) {
					// The loop keeps overwriting userYunSpace, so the last entry with free
					// licences wins. Example: free counts 0, 2, 1 give the third entry's type id,
					// and all zeros leave flag false and userYunSpace 0. FreeLicence is parsed
					// with Integer.valueOf, so an empty value throws into the catch.
					boolean flag = false;//表示是是否有大于0的空闲配额,即看是否需要到CloudBuy页面
					parsYunSpaceListJson(data);
					for(int i=0;i<yunList.size();i++){//遍历各种资源使用情况  从而得到当前使用的是哪个时长版本
						if(Integer.valueOf(yunList.get(i).getFreeLicence())>0){
							flag = true;
							userYunSpace = Integer.valueOf(yunList.get(i).getSpaceTypeID());
						} 
					}		
					if (flag == false) {
						userYunSpace=0;
					}
					
					// Navigation happens only when cloud is not yet opened: no free quota leads to
					// the purchase screen, otherwise to settings. With cloudFlag true, this reply
					// only hides the progress dialog.
					if (!cloudFlag) {
						if (userYunSpace==0) {//跳转购买页面
							enterOther(CloudBuyActivity.class,false);
						}else {//跳转设置页面
							enterOther(CloudSetActivity.class,true);
						}
					}
				}
				else if (result == 1) {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}else if (result == 3) {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}else if (result == 2 || result==11) {
					reLogin();
				}
			}
		} catch (Exception e) {
			// Catches JSON and number-format errors from every branch above, so one bad reply
			// cannot leave the list stuck in its refreshing state.
			if (lv_hisVideo.isRefreshing()) {
				lv_hisVideo.onRefreshComplete();
			}	
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
		}
	}
	
	/**
	 * flag true targets the settings screen: the terminal goes under "terminal" along with the
	 * entry marker and the quota values. flag false targets the purchase screen, which gets only
	 * "key_terminal". Each target reads different extra keys.
	 */
	private void enterOther(Class cls,boolean flag) {
		final Intent intent = new Intent(mActivity,cls);
		intent.putExtra(flag ? "terminal" : "key_terminal", terminal);
		if (flag) {
			intent.putExtra("isFromHisToCloudSet", true);
			intent.putExtra("userYunSpace", userYunSpace);
			intent.putExtra("dayOrderBefore", dayOrderBefore);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * YunSpaceType may arrive as an array or, for a single entry, as one object. getJSONArray then
	 * throws, and the catch retries it as an object. If an array fails partway, the entries parsed
	 * before the failure stay in the list and the retry fails too.
	 */
	private void parsYunSpaceListJson(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONObject("YunSpaceTypeList").getJSONArray("YunSpaceType");
			for (int n = 0; n < jsonArray.length(); n++) {
				JSONObject json = jsonArray.getJSONObject(n);
				parseYunSpaceMode(json);
			}
		} catch (Exception e) {
			try {
				parseYunSpaceMode(jsonObject.getJSONObject("YunSpaceTypeList").getJSONObject("YunSpaceType"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * optString yields "" for a missing key, so every object given here adds an entry, even one
	 * with empty fields.
	 */
	private void parseYunSpaceMode(JSONObject json) {
		try {
			YunSpace yunSpace  = new YunSpace();
			yunSpace.setSpaceTypeID(json.optString("SpaceTypeID"));
			yunSpace.setFreeLicence(json.optString("FreeLicence"));
			yunSpace.setSpaceStoreDay(json.optString("SpaceStoreDay"));
			yunList.add(yunSpace);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Shows the history area before anything else. An offline terminal (OnlineFlag not "Y") gets
	 * the offline message in the header, and no request is sent.
	 */
	private void getHisVideoList(int pageIndex,int requestId) {
		rl_history.setVisibility(View.VISIBLE);
		ivNoCloudBg.setVisibility(View.GONE);
		//不在线不向下执行
		if(!terminal.getOnlineFlag().equals("Y")){//表示不在线
			if (lv_hisVideo.isRefreshing()) {
				lv_hisVideo.onRefreshComplete();
			}
			CustomProgress.hideProgressDialog();
			initadapterWithHeadView("设备不在线，无法查看存储卡视频");
			checkCount();//检查是否显示滚动刷新
			return;
		}
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
	
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			
			JSONObject DevId = new JSONObject();
			DevId.put("value", terminal.getDevID());
			DevId.put("type", "string");
			
			JSONObject PageNo = new JSONObject();
			PageNo.put("value", pageIndex);
			PageNo.put("type", "int");
			
			JSONObject StartTime = new JSONObject();
			// Strips the separators to a compact form. Example: "yyyy-MM-dd 23:59" becomes
			// "yyyyMMdd2359".
			StartTime.put("value",startTime.replace("-", "").replace(":", "").replace(" ", ""));
			StartTime.put("type", "string");
			
			JSONObject EndTime = new JSONObject();
			EndTime.put("value",endTime.replace("-", "").replace(":", "").replace(" ", ""));
			EndTime.put("type", "string");	
			
			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", terminal.getChannelNo());
			ChannelNo.put("type", "string");
			
			JSONObject getHisVideoListParams = new JSONObject();
			getHisVideoListParams.put("Account", Account);
			getHisVideoListParams.put("LoginSession", LoginSession);
			getHisVideoListParams.put("DevId", DevId);
			getHisVideoListParams.put("PageNo", PageNo);
			getHisVideoListParams.put("StartTime", StartTime);
			getHisVideoListParams.put("EndTime", EndTime);
			getHisVideoListParams.put("ChannelNo", ChannelNo);

			params.put("queryVideoListReq", getHisVideoListParams);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}
		// Cancelling first keeps task pointing at the one request started last.
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("queryVideoList", this, requestId);
		task.execute("queryVideoList", params.toString());
	}
	
	//云视频列表
	private void getCloudVideoList(int pageIndex,int requestId) {
		rl_history.setVisibility(View.VISIBLE);
		ivNoCloudBg.setVisibility(View.GONE);
		// Without cloud opened on the terminal, the no-cloud image replaces the history area, and
		// no request is sent.
		if(!(terminal.getEopenestoreflag().equals("1"))){//表示没有开通云存储，显示提示后不再请求
			if (lv_hisVideo.isRefreshing()) {
				lv_hisVideo.onRefreshComplete();
			}
			CustomProgress.hideProgressDialog();
			initadapterWithHeadView("栏目建设中，敬请期待...");	
			ivNoCloudBg.setVisibility(View.VISIBLE);
			rl_history.setVisibility(View.GONE);
			checkCount();//检查是否显示滚动刷新
			return;
		}
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
	
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			
			JSONObject PageNo = new JSONObject();
			PageNo.put("value", pageIndex);
			PageNo.put("type", "int");
			
			JSONObject StorageType = new JSONObject();
			StorageType.put("value",2);
			StorageType.put("type", "int");
			
			JSONObject StartTime = new JSONObject();
			// The cloud request keeps the dashes and adds seconds. Example: "yyyy-MM-dd 00:00"
			// becomes "yyyy-MM-dd 00:00:00".
			StartTime.put("value",startTime+":00");
			StartTime.put("type", "string");
			
			JSONObject EndTime = new JSONObject();
			EndTime.put("value",endTime+":00");
			EndTime.put("type", "string");	
			
			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value",0);
			ChannelNo.put("type", "int");
			
			JSONObject getYunFileParams = new JSONObject();
			getYunFileParams.put("Account", Account);
			getYunFileParams.put("LoginSession", LoginSession);
			getYunFileParams.put("DevID", DevID);
			getYunFileParams.put("PageNo", PageNo);
			getYunFileParams.put("StorageType", StorageType);	
			getYunFileParams.put("StartTime", StartTime);
			getYunFileParams.put("EndTime", EndTime);
			getYunFileParams.put("ChannelNo", ChannelNo);

			params.put("queryYunFileReq", getYunFileParams);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("queryYunFile", this, requestId);
		task.execute("queryYunFile", params.toString());
	}
	
	/**
	 * Asks the server for play URLs for one storage-card file; the queryHistoryVideoHX branch of
	 * onSuccess opens the player. The progress dialog is shown only once the parameters are built.
	 */
	private void playHisVideo(HisFile hisFile,int requestId) {//播放历史视频，一个播放返回地址
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
	
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			
			JSONObject DevId = new JSONObject();
			DevId.put("value", terminal.getDevID());
			DevId.put("type", "string");
			
			JSONObject FileName = new JSONObject();
			FileName.put("value", hisFile.getFileName());
			FileName.put("type", "string");
			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", terminal.getChannelNo());
			ChannelNo.put("type", "string");
			
			JSONObject queryHisVodParam = new JSONObject();
			queryHisVodParam.put("Account", Account);
			queryHisVodParam.put("LoginSession", LoginSession);
			queryHisVodParam.put("DevId", DevId);
			queryHisVodParam.put("FileName", FileName);
			queryHisVodParam.put("ChannelNo", ChannelNo);
			params.put("queryHistoryVideoHXReq", queryHisVodParam);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("queryHistoryVideoHX", this, requestId);
		task.execute("queryHistoryVideoHX", params.toString());
	}
	//查询云存储天数信息
	private void queryCloudStorageDay(int requestId) {
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
	
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			
			JSONObject queryCloudStorageDayParams = new JSONObject();
			queryCloudStorageDayParams.put("Account", Account);
			queryCloudStorageDayParams.put("LoginSession", LoginSession);
			queryCloudStorageDayParams.put("DevID", DevID);
			
			params.put("queryCloudStorageDayReq", queryCloudStorageDayParams);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("queryCloudStorageDay", this, requestId,true);
		task.execute("queryCloudStorageDay", params.toString());
	}
	
	/**
	 * The progress dialog shown here is hidden in the queryYunSpaceType branch of onSuccess or in
	 * its catch.
	 */
	private void queryYunSpaceType(int requestId) {	//查询设备支持的云空间规格
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
	
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			
			JSONObject queryYunSpaceTypeParams = new JSONObject();
			queryYunSpaceTypeParams.put("Account", Account);
			queryYunSpaceTypeParams.put("LoginSession", LoginSession);
			queryYunSpaceTypeParams.put("DevID", DevID);
			
			params.put("queryYunSpaceTypeReq", queryYunSpaceTypeParams);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("queryYunSpaceType", this, requestId);
		task.execute("queryYunSpaceType", params.toString());
	}
	/**
	 * Needs no server round trip: the cloud entry already carries its file URL, which goes
	 * straight to the cloud player.
	 */
	private void playRstpUrlCloud(HisFile hisFile) {
		final Intent intent = new Intent(mActivity, PlayCloudActivityNew.class);
		intent.putExtra("videoUrl", hisFile.getFileUrl());
		intent.putExtra("did", terminal.getDevID());				
		intent.putExtra("devName", terminal.getDevName()+"云存储视频");
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	//解析历史视频数据
	private void parseHisVideoListJson(JSONObject jsonObject) {
		// VideoFile may be an array or a single object; the catch retries it as an object, the
		// same fallback parsYunSpaceListJson uses.
		try {
			JSONArray jsonArray = jsonObject.getJSONObject("List").getJSONArray("VideoFile");
			for (int n = 0; n < jsonArray.length(); n++) {
				JSONObject json = jsonArray.getJSONObject(n);
				parseHisVideoMode(json);
			}
		} catch (Exception e) {
			try {
				parseHisVideoMode(jsonObject.getJSONObject("List").getJSONObject("VideoFile"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Expects compact times as yyyyMMddHHmm with optional seconds. Example: "yyyyMMddHHmmss" gives
	 * the day "yyyy-MM-dd" and the time "HH:mm:ss", while a 12-character value gets ":00" added. A
	 * shorter value, or any other exception, drops the entry without notice.
	 */
	private void parseHisVideoMode(JSONObject json) {
		try {
			HisFile hisFile = new HisFile();
			String fileName = json.optString("FileName");
			String time_start = json.optString("StartTime");
			String time_end = json.optString("EndTime");
			String startDay = time_start.substring(0, 4)+"-"+time_start.substring(4, 6)+"-"+time_start.substring(6, 8);
			String endDay = time_end.substring(0, 4)+"-"+time_end.substring(4, 6)+"-"+time_end.substring(6, 8);
			String startPoint = time_start.substring(8, 10);
			String startTimev = time_start.substring(8, 10)+":"+time_start.substring(10, 12);
			String endTimev =  time_end.substring(8, 10)+":"+time_end.substring(10, 12);
			if(time_start.length()>=14&&!time_start.substring(12, 14).equals("")){
				startTimev += ":"+time_start.substring(12, 14);
			}else{
				startTimev += ":00";
			}
			if(time_end.length()>=14&&!time_end.substring(12, 14).equals("")){
				endTimev += ":"+time_end.substring(12, 14);
			}else{
				endTimev += ":00";
			}
			// The first eight characters form the same compact day key that parseCloudFileMode
			// builds, so day headers work the same for both sources.
			String alarmDay = time_start.substring(0, 8);//只取天
			if (TimeUtil.getYearMonDayNew().equals(alarmDay)) {//今天
				hisFile.setHeadTime("今天");
			}else {
				hisFile.setHeadTime(TimeUtil.getMonDay(alarmDay));
			}
			// Headers mark changes of day between consecutive entries. Example: entries on days A,
			// A, B show headers on the first and third only. This relies on the order of the
			// server's reply.
			if (!alarmDay.equals(oldAlarmDay)) {//不等于，不是一天的 显示头
				oldAlarmDay = alarmDay;
				hisFile.setIsShowHeadTime(true);
			}else {
				hisFile.setIsShowHeadTime(false);
			}
			//视频时长
			 Date startDate = sdf.parse(startDay+" "+startTimev);
			 Date endDate = sdf.parse(endDay+" "+endTimev);
			 // The duration is in seconds. Example: 10:15:00 to 10:20:30 on the same day gives
			 // 330, which TimeUtil.getMyHourMinSec formats. Using both days handles clips that
			 // cross midnight.
			 Long diffTime = (endDate.getTime()-startDate.getTime())/1000;
			
			hisFile.setFileName(fileName);
			hisFile.setStartTime(time_start);
			hisFile.setEndTime(time_end);
			hisFile.setStartPoint(startPoint);
			hisFile.setStartTimev(startTimev);
			hisFile.setEndTimev(endTimev);
			hisFile.setDiffTime(TimeUtil.getMyHourMinSec(diffTime));
			hisFile.setFileSize(getFileSize(json.optString("FileSize")));
			
			hisFile.setHisType(1);		//设置播放类型：1历史视频，2云视频
			dataList.add(hisFile);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same array-or-single-object fallback as the other list parsers, applied to YunFile.
	 */
	private void parseCloudFileListJson(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONObject("YunFileList").getJSONArray("YunFile");
			for (int n = 0; n < jsonArray.length(); n++) {
				JSONObject json = jsonArray.getJSONObject(n);
				parseCloudFileMode(json);
			}
		} catch (Exception e) {
			try {
				parseCloudFileMode(jsonObject.getJSONObject("YunFileList").getJSONObject("YunFile"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Expects StartTime as "yyyy-MM-dd HH:mm:ss". Characters 11 to 13 give the hour, 11 to 19 the
	 * clock time, and the first 10 with dashes removed give the compact day key. A shorter value
	 * drops the entry.
	 */
	private void parseCloudFileMode(JSONObject json) {
		try {
			HisFile hisFile = new HisFile();
			String fileName = json.optString("FileName");
			String time_start = json.optString("StartTime");
			String startPoint = time_start.substring(11, 13);
			String startTimev = time_start.substring(11, 19);
			String fileSize = json.optString("FileSize");
			
			
			String alarmDay = time_start.substring(0, 10).replace("-", "");//只取天
			if (TimeUtil.getYearMonDayNew().equals(alarmDay)) {//今天
				hisFile.setHeadTime("今天");
			}else {
				hisFile.setHeadTime(TimeUtil.getMonDay(alarmDay));
			}
			if (!alarmDay.equals(oldAlarmDay)) {//不等于，不是一天的 显示头
				oldAlarmDay = alarmDay;
				hisFile.setIsShowHeadTime(true);
			}else {
				hisFile.setIsShowHeadTime(false);
			}
			hisFile.setPictureUrl(json.optString("PictureUrl"));
			
			hisFile.setHisType(2);		//设置播放类型：1历史视频，2云视频
			hisFile.setFileName(fileName);
			hisFile.setStartPoint(startPoint);
			hisFile.setStartTimev(startTimev);
			// The cloud FileSize is shown as given with "M" appended, without the unit scaling
			// done by getFileSize.
			hisFile.setFileSize(fileSize+"M");
			
			hisFile.setFileUrl(json.optString("FileUrl"));
			//判断是不是报警，看文件名
			if (fileName.indexOf("ALARM")>=0) {
				hisFile.setDiffTime("有报警");
			}else {
				hisFile.setDiffTime("无报警");
			}
			
			dataList.add(hisFile);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Integer division truncates. Examples: "512" gives "512B" (the original string), 1536 gives
	 * "1KB", and 5242880 gives "5M". A non-numeric size throws, and the caller then drops the
	 * entry.
	 */
	private String getFileSize(String size) {
		String resultSize = "";
		long fileSize = Long.parseLong(size);
		if (fileSize<1024) {
			resultSize = size+"B";
		}else if (fileSize>=1024&&fileSize<(1024*1024)) {
			resultSize = (fileSize/1024)+"KB";
		}else {
			resultSize = (fileSize/(1024*1024))+"M";
		}
		return resultSize;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.txt_cloud_msg:
			hasCloud=false;
			if (hasCloud&&!cloudFlag) {//有云但没有开启
				rl_no_cloud.setVisibility(View.GONE);
				btn_cloud_set.setVisibility(View.GONE);
				rl_history.setVisibility(View.GONE);
			}else {
				// Switching to cloud clears the rows and the day tracker first, so nothing from
				// the storage-card list mixes into the cloud pages.
				if (showSDRl) {//表示sdRl是显示的，切换到cloudRl,并且刷新数据
					dataList.clear();
					oldAlarmDay="";//初始化
					showSDRl=false;
					//刷新数据
					hisVideoListPage_pageIndex = 0;
			
					CustomProgress.show(mActivity, "正在加载", false, null);//表示正在加载
					getCloudVideoList(++hisVideoListPage_pageIndex, CLOUD_QUERY);
				}
			}
			
			txt_sd_msg.setTextColor(Color.argb(255, 0, 132, 213)); 
			txt_sd_msg.setBackgroundResource(R.drawable.shape_setup_left);
			txt_cloud_msg.setTextColor(Color.argb(255, 255, 255, 255)); 
			txt_cloud_msg.setBackgroundResource(R.drawable.shape_setdown_right);
			
			break;
		case R.id.txt_sd_msg:
			// The storage-card tab always hides the no-cloud panel and the settings button, even
			// when no reload follows.
			rl_no_cloud.setVisibility(View.GONE);
			btn_cloud_set.setVisibility(View.GONE);
			rl_history.setVisibility(View.VISIBLE);
			
			if (!showSDRl) {//切换到sdRl,并且刷新数据
				dataList.clear();
				oldAlarmDay="";//初始化
				showSDRl=true;
				//刷新数据
				hisVideoListPage_pageIndex = 0;
				
				CustomProgress.show(mActivity, "正在加载", false, null);//表示正在加载
				getHisVideoList(++hisVideoListPage_pageIndex, HISVIDEO_QUERY);
			}		
			
			txt_sd_msg.setTextColor(Color.argb(255, 255, 255, 255)); 
			txt_sd_msg.setBackgroundResource(R.drawable.shape_setdown_left);
			txt_cloud_msg.setTextColor(Color.argb(255, 0, 132, 213)); 
			txt_cloud_msg.setBackgroundResource(R.drawable.shape_setup_right);
			break;
		// Both cloud buttons send the same query; the cloudInfo value set just before decides
		// where its reply leads.
		case R.id.btn_cloud_set:
			cloudInfo= true;
			queryCloudStorageDay(QUERY_CLOUD_STORAGE);
			break;
			
		case R.id.rl_enter_cloud:
			cloudInfo= false;
			queryCloudStorageDay(QUERY_CLOUD_STORAGE);
			break;
		
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		HisFile hisFile = (HisFile)adapterView.getAdapter().getItem(position);
		if (hisFile!=null) {
			if (hisFile.getHisType()==1) {//历史录像
				playHisVideo(hisFile,GET_HISVIDEO_PLAYURL);
			}
			else if(hisFile.getHisType()==2){//云录像
				playRstpUrlCloud(hisFile);
			}
			
		}
	}
	/**
	 * On confirm, WsUtil.reLogin runs on a new thread and its result is posted through handler, so
	 * the toast and navigation run on the handler's thread. Cancel leaves the user on this screen.
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
			@Override
			public void confirmCallback() {
				CustomProgress.show(mActivity, "正在登录", false, null);
				new Thread() {
					public void run() {
						super.run();
						int result = WsUtil.reLogin();
						Message msg = handler.obtainMessage();
						msg.what = 16661;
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
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_his_video, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
