/*
 * Shows one camera's cloud-stored video clips for a single selected day, grouped by the hour they
 * start. Construction reads the terminal, camera, space type and camera list from the fragment
 * arguments. If the camera has storage space, the page calls the "queryYunFileReq" web service for
 * the day one page at a time; otherwise it shows a buy panel. Changing the date with the
 * previous/next buttons or the calendar dialog restarts paging from the first page. Pull-down
 * refreshes and pull-up loads the next page. Every response is added to one flat clip list, and
 * timeDetail then rebuilds the hour map, key list and expand flags, which were handed to the
 * adapter at construction and are only ever refilled in place.
 */
package com.ralviria.tykj.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.tykj.R;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunFileBean;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.CameraVersionActivity;
import com.ralviria.tykj.ui.CloudBuyActivity;
import com.ralviria.tykj.ui.CloudStorageDispatchActivity;
import com.ralviria.tykj.ui.adapter.CloudVideoAdapter;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.DensityUtils;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.util.webservice.WebServiceUtil;
import com.ralviria.tykj.widget.calendar.CalendarDialog;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchUpdate;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchYearTip;
import com.ralviria.tykj.widget.dialog.DialogLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云存储页面
 */
public class CloudStorageFragment extends BaseFragment {

    /**
     * Request modes for getYunFileList. INIT and REFRESH both restart at page 1 and clear
     * everything, while LOAD_MORE advances the page and keeps the flat clip list so the new rows
     * are added after the old ones.
     */
    private static final int GET_CLOUD_VIDEO_LIST_INIT = 0;//第一次加载
    private static final int GET_CLOUD_VIDEO_LIST_REFRESH = 1;//刷新
    private static final int GET_CLOUD_VIDEO_LIST_LOAD_MORE = 2;//加载更多

    /**
     * Direction flags for setCurrentDate; any value other than LAST_DAY moves the date forward one
     * day.
     */
    private static final int LAST_DAY = 3;
    private static final int NEXT_DAY = 4;

    private View view;
    private RelativeLayout rlDateSelect;
    private RelativeLayout rlCalendar;
    private TextView tvDateSelect;
    private ImageView ivCalendarArrow;
    private TextView tvLastDay;
    private TextView tvNextDay;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private RelativeLayout rlBuyCloud;
    private Button btnBuy;
    /**
     * No-clips header, inflated once in initView and added to or removed from the list as results
     * change; hasAddHeadView records whether it is attached so it is never added twice.
     */
    RelativeLayout rlNoCloud;
    private CalendarDialog calendarDialog;

    private Terminal terminal;
    private CameraBean cameraBean;
    private YunSpaceType yunSpaceType;
    private List<CameraBean> cameraBeanList;
    private CloudVideoAdapter cloudVideoAdapter;
    private DialogCloudDispatchYearTip dialogCloudDispatchTip;
    private DialogCloudDispatchUpdate dialogCloudDispatchUpdate;

    /**
     * One-based page number sent as PageNo; pageSize is sent as PageSize, so each request asks for
     * at most 36 clips.
     */
    private int currentPage = 1;
    private int pageSize = 36;
    private String currentDateStr;//当前选择的日期

    private boolean cloudStatusFlag = false;

    /**
     * Flat list of every clip loaded so far for the selected day, across all pages; the three
     * collections below are rebuilt from it by timeDetail.
     */
    private List<YunFileBean> yunFileBeanList = new ArrayList<>();
    /**
     * Hour (0-23) mapped to that hour's clips; keyList holds the hours in the order they first
     * appear, and expandList holds one false flag per entry of keyList at the same index.
     */
    private Map<Integer, List<YunFileBean>> allYunListMap = new HashMap<>();
    private List<Integer> keyList = new ArrayList<>();
    private List<Boolean> expandList = new ArrayList<>();
    private boolean hasAddHeadView = false;
    /**
     * Parses clip StartTime values, which carry a time part; dateFormatyyyyMMdd holds the selected
     * day, which is also the form of currentDateStr.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Clip count taken just before a load-more request, used afterwards to scroll back near the
     * rows that were already on screen.
     */
    private int bottomIndex = 0;
    private DialogLoading dialogLoading;
    private SimpleDateFormat dateFormatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_cloud_video, null);
        initValue();
        initView(view);
        initListener();
        return view;
    }

    /**
     * getArguments must be non-null and must carry key_camera, since initView dereferences
     * cameraBean right away. The selected date starts as today in yyyy-MM-dd form.
     */
    private void initValue() {
        Bundle bundle = getArguments();
        terminal = (Terminal) bundle.get("key_terminal");
        cameraBean = (CameraBean) bundle.getSerializable("key_camera");
        yunSpaceType = (YunSpaceType) bundle.getSerializable("key_yun_space_type");
        cameraBeanList = (List<CameraBean>) bundle.getSerializable("key_camera_list");
        currentDateStr = dateFormatyyyyMMdd.format(Calendar.getInstance().getTime());
    }

    private void initView(View view) {
        rlDateSelect = (RelativeLayout) view.findViewById(R.id.rl_date_select);
        rlCalendar = (RelativeLayout) view.findViewById(R.id.rl_calendar);
        tvDateSelect = (TextView) view.findViewById(R.id.tv_date_select);
        ivCalendarArrow = (ImageView) view.findViewById(R.id.iv_calendar_arrow);
        tvLastDay = (TextView) view.findViewById(R.id.tv_last_day);
        tvNextDay = (TextView) view.findViewById(R.id.tv_next_day);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.cloud_video_list);
        listView = pullToRefreshListView.getRefreshableView();
        //无云存储情况提示窗口
        AbsListView.LayoutParams layoutParamsYun = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlNoCloud = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_no_cloud_video, null);
        rlNoCloud.setLayoutParams(layoutParamsYun);
        rlBuyCloud = (RelativeLayout) view.findViewById(R.id.rl_buy_cloud);
        btnBuy = (Button) view.findViewById(R.id.btn_buy);
        // With storage space the list is set up and the first load starts at once. Without it the
        // date bar and list are hidden, leaving the buy panel, and the buy button shows only when
        // the stored user type is "1" (the default is "0" when nothing is stored).
        if (cameraBean.isEstorgeSpace()) {
            rlBuyCloud.setVisibility(View.GONE);
            tvDateSelect.setText(currentDateStr);
            pullToRefreshListView.setScrollingWhileRefreshingEnabled(false);//刷新时禁止滚动
            // BOTH turns on pull-down (refresh) and pull-up (load more), which reach the two
            // callbacks registered in initListener.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            cloudVideoAdapter = new CloudVideoAdapter(getActivity(), allYunListMap, keyList, expandList, cameraBean);
            pullToRefreshListView.setAdapter(cloudVideoAdapter);
            getYunFileList(GET_CLOUD_VIDEO_LIST_INIT);
        } else {
            rlDateSelect.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);
            String userType = SharedPreferenceUtils.getData(getActivity(),
                    "key_user_type", "0").toString();
            if ("1".equals(userType)) {
                btnBuy.setVisibility(View.VISIBLE);
            } else {
                btnBuy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All listeners are registered in both branches of initView, because every view they attach to
     * is found in either case.
     */
    private void initListener() {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy flow: a camera that supports it and has both a space type and a camera list
                // gets the dispatch tip dialog; a supporting camera missing either one goes
                // straight to CloudBuyActivity; an unsupported camera gets the firmware update
                // dialog.
                if (cameraBean.isSupportJiangSuCloud()) {
                    if (null != yunSpaceType && null != cameraBeanList) {
                        showCloudDispatchDialog();
                    } else {
                        Intent intent = new Intent(getActivity(), CloudBuyActivity.class);
                        intent.putExtra("key_terminal", terminal);
                        startActivity(intent);
                    }
                } else {
                    showDialogCloudDispatchUpdate();
                }
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getYunFileList(GET_CLOUD_VIDEO_LIST_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The count is taken before the request because LOAD_MORE adds to this list, and
                // timeDetail scrolls to bottomIndex - 1 afterwards.
                bottomIndex = yunFileBeanList.size();
                getYunFileList(GET_CLOUD_VIDEO_LIST_LOAD_MORE);
            }
        });
        rlCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog();
                // The arrow points up while the calendar is open; choosing a date or cancelling
                // the dialog sets it back down.
                ivCalendarArrow.setBackgroundResource(R.mipmap.icon_calendar_arrow_up);
            }
        });
        tvLastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentDate(LAST_DAY);
            }
        });
        tvNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentDate(NEXT_DAY);
            }
        });

    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Confirm opens
     * CameraVersionActivity and passes the terminal under the extra key "terminal", not
     * "key_terminal".
     */
    private void showDialogCloudDispatchUpdate() {
        dialogCloudDispatchUpdate = new DialogCloudDispatchUpdate(getActivity());
        dialogCloudDispatchUpdate.setOnCancelClickListener(new DialogCloudDispatchUpdate.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCloudDispatchUpdate.dismiss();
            }
        });
        dialogCloudDispatchUpdate.setOnConfirmClickListener(new DialogCloudDispatchUpdate.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogCloudDispatchUpdate.dismiss();
                Intent intent = new Intent(getActivity(), CameraVersionActivity.class);
                intent.putExtra("terminal", terminal);
                startActivity(intent);
            }
        });
        dialogCloudDispatchUpdate.setCancelable(false);
        dialogCloudDispatchUpdate.show();
    }

    /**
     * Also non-cancellable; confirm passes the space type, camera and terminal on to
     * CloudStorageDispatchActivity.
     */
    private void showCloudDispatchDialog() {
        dialogCloudDispatchTip = new DialogCloudDispatchYearTip(getActivity());
        dialogCloudDispatchTip.setOnCancelClickListener(new DialogCloudDispatchYearTip.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCloudDispatchTip.dismiss();
            }
        });
        dialogCloudDispatchTip.setOnConfirmClickListener(new DialogCloudDispatchYearTip.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogCloudDispatchTip.dismiss();
                Intent intent = new Intent(getActivity(), CloudStorageDispatchActivity.class);
                intent.putExtra("key_yun_space_type", yunSpaceType);
                intent.putExtra("key_camera", cameraBean);
                intent.putExtra("key_terminal", terminal);
                startActivity(intent);
            }
        });
        dialogCloudDispatchTip.setCancelable(false);
        dialogCloudDispatchTip.show();
    }

    /**
     * 选择上一天  下一天
     */
    private void setCurrentDate(int mode) {
        try {
            // Parses the stored day, moves it one day through Calendar so month and year
            // boundaries roll over (the first of a month minus one gives the last day of the
            // previous month), writes it back and reloads with INIT. If parsing fails, the date
            // stays as it was and nothing is reloaded.
            Date date = dateFormatyyyyMMdd.parse(currentDateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (mode == LAST_DAY) {
                calendar.add(Calendar.DATE, -1);    //日期减1
            } else {
                calendar.add(Calendar.DATE, 1);    //日期加1
            }
            currentDateStr = dateFormatyyyyMMdd.format(calendar.getTime());
            tvDateSelect.setText(currentDateStr);
            getYunFileList(GET_CLOUD_VIDEO_LIST_INIT);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示日历对话框
     */
    private void showCalendarDialog() {
        // The dialog is created once and reused. The listeners are set again on each show,
        // replacing the ones from the previous show.
        if (null == calendarDialog) {
            calendarDialog = new CalendarDialog(getActivity());
        }
        calendarDialog.setCanceledOnTouchOutside(true);
        // Anchors the calendar to the top-right corner, with no horizontal offset and 90dp down
        // from the top.
        setDialogAttributes(calendarDialog, true, 0, DensityUtils.dp2px(getActivity(), 90.0f));
        calendarDialog.show();
        calendarDialog.setOnDateClickListener(new CalendarDialog.OnDateClickListener() {
            @Override
            public void onClick(String date) {
                LogUtils.e("showCalendarDialog", date);
                ivCalendarArrow.setBackgroundResource(R.mipmap.icon_calendar_arrow_down);
                // The chosen string is used as given in the request's StartTime and EndTime. It is
                // also parsed later by setCurrentDate, so a string that does not parse as
                // yyyy-MM-dd makes the previous/next buttons do nothing.
                currentDateStr = date;
                tvDateSelect.setText(currentDateStr);
                calendarDialog.dismiss();
                getYunFileList(GET_CLOUD_VIDEO_LIST_INIT);
            }
        });
        calendarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ivCalendarArrow.setBackgroundResource(R.mipmap.icon_calendar_arrow_down);
            }
        });
    }

    private void setDialogAttributes(Dialog dlg, boolean right, int xpos, int ypos) {
        // Any exception here is swallowed, and the dialog then shows with whatever window
        // attributes it already had.
        try {
            //设置对话框窗口参数
            Window win = dlg.getWindow();
            WindowManager.LayoutParams wl = win.getAttributes();
            win.setWindowAnimations(R.style.dialogCalendarWindowAnim);
            win.setBackgroundDrawableResource(R.color.transparent);
            if (right) {
                // With RIGHT gravity, x is measured from the right edge of the screen; with TOP, y
                // is measured from the top.
                wl.gravity = Gravity.TOP | Gravity.RIGHT;
            } else {
                wl.gravity = Gravity.TOP | Gravity.LEFT;
            }
            wl.x = xpos;
            wl.y = ypos;
            wl.alpha = 1.0f;
            win.setAttributes(wl);
        } catch (Exception e) {
        }
    }

    /**
     * 调用接口获取每日云存储视频列表
     *
     * @param modeRefresh 刷新模式
     */
    private void getYunFileList(final int modeRefresh) {
        // The loading indicator is hidden in both onSuccess and onError, so every call ends by
        // closing it.
        CustomProgress.show(getActivity(), "正在加载", false, null);
        if (modeRefresh == GET_CLOUD_VIDEO_LIST_INIT) {
            currentPage = 1;
            yunFileBeanList.clear();
            allYunListMap.clear();
            keyList.clear();
            expandList.clear();
        } else if (modeRefresh == GET_CLOUD_VIDEO_LIST_REFRESH) {
            currentPage = 1;
            yunFileBeanList.clear();
            allYunListMap.clear();
            keyList.clear();
            expandList.clear();
        } else if (modeRefresh == GET_CLOUD_VIDEO_LIST_LOAD_MORE) {
            currentPage = currentPage + 1;
            // LOAD_MORE clears only the grouped structures, because timeDetail regroups the whole
            // flat list; keeping them would repeat every earlier hour in keyList.
            allYunListMap.clear();
            keyList.clear();
            expandList.clear();
        }
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        // PageNo and PageSize select the page; StorageType 2 and ChannelNo 0 are fixed. The time
        // range covers the whole selected day, from 00:00:00 to 23:59:59.
        params.put("PageNo", currentPage);
        params.put("PageSize", pageSize);
        params.put("StorageType", 2);
        params.put("StartTime", currentDateStr + " 00:00:00");
        params.put("EndTime", currentDateStr + " 23:59:59");
        params.put("ChannelNo", 0);
        LogUtils.e("queryYunFileReq", params.toString());
        WebServiceUtil.callWebService("queryYunFileReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                // Ends the pull animation from either direction before the response is handled.
                pullToRefreshListView.onRefreshComplete();
                CustomProgress.hideProgressDialog();
                LogUtils.e("queryYunFileReq", String.valueOf(result));
                JSONObject body = result.optJSONObject("Body");
                JSONObject queryVideoListRes = body.optJSONObject("queryYunFileRes");
                String resultCode = queryVideoListRes.optString("Result");
                // Clips are parsed only when Result is "0"; any other code leaves the flat list as
                // it was, which is empty after INIT or REFRESH, so the empty header shows.
                if ("0".equals(resultCode)) {
                    try {
                        // YunFile can be an array or a single object. getJSONArray throws
                        // JSONException on a single object, and the catch below retries reading it
                        // as one object. Only that path sets DevID and drops an entry whose
                        // FileName is empty. If YunFileList itself is absent, both attempts throw
                        // and no clip is added.
                        JSONArray yunFileList = queryVideoListRes.getJSONObject("YunFileList").getJSONArray("YunFile");
                        for (int i = 0; i < yunFileList.length(); i++) {
                            JSONObject obj = yunFileList.optJSONObject(i);
                            String startTime = obj.optString("StartTime");
                            String endTime = obj.optString("EndTime");
                            String fileSize = obj.optString("FileSize");
                            String fileName = obj.optString("FileName");
                            String pictureUrl = obj.optString("PictureUrl");
                            String fileUrl = obj.optString("FileUrl");
                            YunFileBean yunFileBean = new YunFileBean();
                            yunFileBean.setStartTime(startTime);
                            yunFileBean.setEndTime(endTime);
                            yunFileBean.setFileSize(fileSize);
                            yunFileBean.setFileName(fileName);
                            yunFileBean.setFileUrl(fileUrl);
                            yunFileBean.setPictureUrl(pictureUrl);
                            yunFileBeanList.add(yunFileBean);
                        }
                        LogUtils.e("yunFileBeanList", String.valueOf(yunFileBeanList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            JSONObject obj = queryVideoListRes.getJSONObject("YunFileList").getJSONObject("YunFile");
                            String startTime = obj.optString("StartTime");
                            String endTime = obj.optString("EndTime");
                            String fileSize = obj.optString("FileSize");
                            String fileName = obj.optString("FileName");
                            String pictureUrl = obj.optString("PictureUrl");
                            String fileUrl = obj.optString("FileUrl");
                            YunFileBean yunFileBean = new YunFileBean();
                            yunFileBean.setDevID(cameraBean.getDevID());
                            yunFileBean.setStartTime(startTime);
                            yunFileBean.setEndTime(endTime);
                            yunFileBean.setFileSize(fileSize);
                            yunFileBean.setFileName(fileName);
                            yunFileBean.setFileUrl(fileUrl);
                            yunFileBean.setPictureUrl(pictureUrl);
                            if (!AppUtils.isEmpty(yunFileBean.getFileName())) {
                                yunFileBeanList.add(yunFileBean);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        LogUtils.e("yunFileBeanList", String.valueOf(yunFileBeanList));
                    }
                }
                // When clips exist, the list is regrouped and any no-clips header is removed,
                // restoring pull in both directions. When none exist, the header is added once and
                // pulling is limited to pull-down, since there is no next page to load.
                if (yunFileBeanList.size() > 0) {
                    timeDetail(yunFileBeanList, modeRefresh);
                    if (hasAddHeadView) {
                        listView.removeHeaderView(rlNoCloud);
                        hasAddHeadView = false;
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    if (hasAddHeadView == false) {
                        listView.addHeaderView(rlNoCloud);
                        hasAddHeadView = true;
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                pullToRefreshListView.onRefreshComplete();
                CustomProgress.hideProgressDialog();
                // A failed load-more takes back the page increment and regroups the unchanged flat
                // list, because the grouped structures were cleared before the request. Passing
                // REFRESH skips the scroll. Failed INIT or REFRESH calls leave everything cleared.
                if (modeRefresh == GET_CLOUD_VIDEO_LIST_LOAD_MORE) {
                    currentPage = currentPage - 1;
                    timeDetail(yunFileBeanList, GET_CLOUD_VIDEO_LIST_REFRESH);
                }
            }
        });
    }

    /**
     * 按小时对视频列表分组，键值对存入map、键存入list
     *
     * @param yunFileBeanList 要处理的视频列表
     */
    private void timeDetail(List<YunFileBean> yunFileBeanList, int modeRefresh) {
        // Groups clips by the hour of StartTime, starting a new group whenever a clip's hour
        // differs from the clip just before it. For example, clips at 10:05, 10:40 and 11:02 give
        // keys [10, 11], 10 mapped to two clips, 11 mapped to one, and expandList [false, false],
        // so every group starts collapsed.
        int lastHour = -1;
        for (YunFileBean yunFileBean : yunFileBeanList) {
            int currHour = getHour(yunFileBean.getStartTime());
            if (currHour != lastHour) {
                List<YunFileBean> yunFileList = new ArrayList<>();
                yunFileList.add(yunFileBean);
                allYunListMap.put(currHour, yunFileList);
                keyList.add(currHour);
                expandList.add(false);
            } else {
                List<YunFileBean> yunFileList = allYunListMap.get(currHour);
                yunFileList.add(yunFileBean);
                allYunListMap.put(currHour, yunFileList);
            }
            lastHour = currHour;
        }
        cloudVideoAdapter.notifyDataSetChanged();
        if (modeRefresh == GET_CLOUD_VIDEO_LIST_LOAD_MORE) {
            // Scrolls to position bottomIndex - 1. For example, if 36 clips were held before the
            // load-more, the list moves to position 35.
            pullToRefreshListView.getRefreshableView().setSelection(bottomIndex - 1);
        }
    }

    /**
     * 从时间字符串中获取小时
     *
     * @param dateStr String类型的时间参数
     * @return 小时
     */
    private int getHour(String dateStr) {
        // Returns the 0-23 hour of a "yyyy-MM-dd HH:mm:ss" string; a time part of 14:05:00 gives
        // 14. A string that fails to parse returns 0, so such clips fall into the midnight group.
        int hour = 0;
        try {
            Date date = dateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hour;
    }

}
