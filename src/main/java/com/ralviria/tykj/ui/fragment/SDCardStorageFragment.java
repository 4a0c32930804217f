/*
 * Lists the video recordings stored on a terminal's SD card over the last week and lets the user
 * page through them with pull-to-refresh. onCreateView reads the terminal, camera and date range
 * from the arguments, builds the list around an adapter that is given the fragment's item list and
 * first-of-day flag list, and requests page 1. Each pull down reloads from page 1 and each pull up
 * appends the next page. The web-service callback turns each returned file into an SDCardFileBean
 * with a formatted date, times and duration, recomputes the per-item flags and swaps in a
 * no-SD-card header when the list is empty. A second request resolves a file name to play URLs and
 * opens the playback screen.
 */
package com.ralviria.tykj.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.tykj.R;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.SDCardFileBean;
import com.ralviria.tykj.model.SDCardVideoBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.adapter.SDCardVideoAdapter;
import com.ralviria.tykj.ui.play.PlaybackActivityNew;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.util.webservice.WebServiceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端SDcard录像Fragment
 */

public class SDCardStorageFragment extends BaseFragment {

    private static final String TAG = "SDCardStorageFragment";

    /**
     * Request types passed to getSDCardVideoList. They decide whether the page counter and lists
     * are reset (INIT, REFRESH) or advanced and kept (LOAD_MORE), and whether a failure rolls the
     * page back.
     */
    private static final int GET_SDCARD_VIDEO_LIST_INIT = 0;
    private static final int GET_SDCARD_VIDEO_LIST_REFRESH = 1;
    private static final int GET_SDCARD_VIDEO_LIST_LOAD_MORE = 2;

    View view;

    private Terminal terminal;
    private CameraBean cameraBean;
    /**
     * Bounds of the query window as yyyyMMdd strings: today and seven days earlier. They are set
     * once in initValue and are not updated by refresh or load more.
     */
    private String currentDateStr;
    private String lastDateStr;

    private SDCardVideoAdapter sdCardVideoAdapter;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;

    /**
     * 1-based page number sent as PageNo. LOAD_MORE raises it before the request, and the
     * callbacks lower it again when the request fails or the result code is not "0", so the next
     * pull up asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Item count captured just before a load more, used to scroll back to the last item already
     * shown. With 20 items loaded it is 20, and the list selects position 19 after the new page
     * arrives.
     */
    private int bottomIndex = 0;

    /**
     * 没有SDCard卡的head
     */
    RelativeLayout rlNoSDCard;

    /**
     * Formats the request window dates. dateFormatyyyyMMdd has the same pattern and is used for
     * each item's grouping date in getDate.
     */
    private SimpleDateFormat dateFormatyyyyMMddParams = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat dateFormatyyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    //sdcard录像文件列表
    private List<SDCardFileBean> sdCardFileBeanList = new ArrayList<>();

    //判断视频item是否为当天录像第一个视频
    private List<Boolean> listFirstFile = new ArrayList<>();


    /**
     * Parse format for server times once getDate, getTime and millis have padded 12-character
     * values with 00 seconds. dateFormatHHmmss renders the times shown for each item.
     */
    private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat dateFormatHHmmss = new SimpleDateFormat("HH:mm:ss");

    /**
     * True while rlNoSDCard is attached as a list header. The success callback checks it so the
     * header is added at most once and removed only when present.
     */
    private boolean hasAddHeadView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root params are ignored until the returned
        // view is attached. initValue must run before initView, because initView builds the
        // adapter with terminal and immediately sends a request that uses cameraBean and the date
        // strings.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sdcard_video, null);
        initValue();
        initView(view);
        initListener();

        return view;
    }

    private void initValue() {
        Bundle bundle = getArguments();
        // The arguments must carry the camera under key_camera, because the first request, sent
        // from initView, reads its device id. The terminal goes to the adapter and supplies the
        // playback extras.
        terminal = (Terminal) bundle.get("key_terminal");
        cameraBean = (CameraBean) bundle.getSerializable("key_camera");

        currentDateStr = dateFormatyyyyMMddParams.format(Calendar.getInstance().getTime());
        Calendar lastCalendar = Calendar.getInstance();
        // Together with the 0000 and 2359 suffixes added in getSDCardVideoList, the window runs
        // from midnight seven days back to 23:59 today.
        lastCalendar.add(Calendar.DATE, -7);    //前7天
        lastDateStr = dateFormatyyyyMMddParams.format(lastCalendar.getTime());
    }

    private void initView(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.sdcard_video_list);
        listView = pullToRefreshListView.getRefreshableView();

        // The no-SD-card view is inflated without a parent, so it gets full-width, wrap-height
        // list params here. It is attached as a header only later, when a response leaves the list
        // empty.
        AbsListView.LayoutParams layoutParamsYun = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        rlNoSDCard = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_no_sdcard_video, null);
        rlNoSDCard.setLayoutParams(layoutParamsYun);

        // Scrolling is blocked while a refresh runs. BOTH enables pull down for refresh and pull
        // up for the next page until an empty result narrows it.
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The fragment only changes sdCardFileBeanList and listFirstFile in place and never
        // reassigns them. It calls notifyDataSetChanged after editing them.
        sdCardVideoAdapter = new SDCardVideoAdapter(getActivity(), sdCardFileBeanList, terminal, listFirstFile);
        pullToRefreshListView.setAdapter(sdCardVideoAdapter);

        // The first page is requested as soon as the view exists. INIT clears the lists without a
        // notify because the adapter was just created.
        getSDCardVideoList(GET_SDCARD_VIDEO_LIST_INIT);
    }

    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getSDCardVideoList(GET_SDCARD_VIDEO_LIST_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Recorded before the request so the success callback can scroll to the boundary
                // between the old items and the new ones.
                bottomIndex = sdCardFileBeanList.size();

                getSDCardVideoList(GET_SDCARD_VIDEO_LIST_LOAD_MORE);
            }
        });
    }

    /**
     * 获取终端SDCard录像文件列表
     */
    private void getSDCardVideoList(int type) {
        // Both callbacks hide this dialog, whatever the result.
        CustomProgress.show(getActivity(), "正在加载", false, null);

        // listFirstFile holds one flag per item in sdCardFileBeanList. It is emptied together with
        // the list and rebuilt from the whole list only when a successful, non-empty response arrives.

        if (type == GET_SDCARD_VIDEO_LIST_INIT) {
            currentPage = 1;
            sdCardFileBeanList.clear();
            listFirstFile.clear();
        } else if (type == GET_SDCARD_VIDEO_LIST_REFRESH) {
            // REFRESH differs from INIT only in notifying at once, so the rows already on screen
            // disappear while the request is in flight.
            currentPage = 1;
            sdCardFileBeanList.clear();
            listFirstFile.clear();
            sdCardVideoAdapter.notifyDataSetChanged();
        } else if (type == GET_SDCARD_VIDEO_LIST_LOAD_MORE) {
            // LOAD_MORE keeps the existing items, and the callback appends the new page to them.
            currentPage = currentPage + 1;
        }


        SimpleArrayMap params = new SimpleArrayMap();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevId", cameraBean.getDevID());
        params.put("PageNo", currentPage);
        // The suffixes produce 12-character yyyyMMddHHmm values. The parsing helpers below accept
        // both 12-character and 14-character times.
        params.put("StartTime", lastDateStr + "0000");
        params.put("EndTime", currentDateStr + "2359");
        params.put("ChannelNo", "0");

        // 日志中不输出登录会话
        LogUtils.e("queryVideoListReq", "DevId=" + cameraBean.getDevID() + ", PageNo=" + currentPage);

        WebServiceUtil.callWebService("queryVideoListReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                // Stops the pull indicator before any parsing, so it does not stay visible when
                // the response is not a success.
                pullToRefreshListView.onRefreshComplete();
                CustomProgress.hideProgressDialog();

                LogUtils.e("queryVideoListReq", String.valueOf(result));

                // The payload is nested as Body, then queryVideoListRes, and only a Result of "0"
                // is treated as success.
                JSONObject body = result.optJSONObject("Body");
                JSONObject queryVideoListRes = body.optJSONObject("queryVideoListRes");
                String resultCode = queryVideoListRes.optString("Result");
                if ("0".equals(resultCode)) {
                    try {
                        // VideoFile is read as an array first. When it is a single object,
                        // getJSONArray throws and the catch block reads it again as one object, so
                        // both shapes yield items. Inside this block the local array named
                        // terminal hides the terminal field.
                        JSONArray terminal = queryVideoListRes.getJSONObject("List").getJSONArray("VideoFile");
                        for (int i = 0; i < terminal.length(); i++) {
                            JSONObject obj = terminal.optJSONObject(i);
                            String startTime = obj.optString("StartTime");
                            String endTime = obj.optString("EndTime");
                            String fileSize = obj.optString("FileSize");
                            String fileName = obj.optString("FileName");

                            SDCardFileBean sdCardFileBean = new SDCardFileBean();
                            sdCardFileBean.setStartTime(startTime);
                            sdCardFileBean.setEndTime(endTime);
                            sdCardFileBean.setFileSize(fileSize);
                            sdCardFileBean.setFileName(fileName);
                            sdCardFileBean.setDate(getDate(startTime));
                            sdCardFileBean.setStartTimeFormat(getTime(startTime));
                            sdCardFileBean.setEndTimeFormat(getTime(endTime));
                            // Duration is end minus start in millis. millis substitutes the
                            // current time for any time it cannot parse.
                            sdCardFileBean.setDuration(getDuration(millis(endTime) - millis(startTime)));

                            // A bean is built for every entry but kept only when StartTime is not
                            // empty.
                            if (!AppUtils.isEmpty(startTime))
                                sdCardFileBeanList.add(sdCardFileBean);
                        }

                        LogUtils.e("sdCardFileBeanList", String.valueOf(sdCardFileBeanList));
                    } catch (JSONException e) {
                        e.printStackTrace();

                        try {
                            // Single-file fallback. If List or VideoFile is absent this throws
                            // too, and no item is added.
                            JSONObject obj = queryVideoListRes.getJSONObject("List").getJSONObject("VideoFile");
                            String startTime = obj.optString("StartTime");
                            String endTime = obj.optString("EndTime");
                            String fileSize = obj.optString("FileSize");
                            String fileName = obj.optString("FileName");

                            SDCardFileBean sdCardFileBean = new SDCardFileBean();
                            sdCardFileBean.setStartTime(startTime);
                            sdCardFileBean.setEndTime(endTime);
                            sdCardFileBean.setFileSize(fileSize);
                            sdCardFileBean.setFileName(fileName);
                            sdCardFileBean.setDate(getDate(startTime));
                            sdCardFileBean.setStartTimeFormat(getTime(startTime));
                            sdCardFileBean.setEndTimeFormat(getTime(endTime));
                            sdCardFileBean.setDuration(getDuration(millis(endTime) - millis(startTime)));

                            if (!AppUtils.isEmpty(startTime))
                                sdCardFileBeanList.add(sdCardFileBean);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        LogUtils.e("sdCardFileBeanList", String.valueOf(sdCardFileBeanList));
                    }


                    // Flags are rebuilt for the whole list, earlier pages included, so there is
                    // one per item. Each item is compared only with the one before it: dates A, A,
                    // B, A give true, false, true, true.
                    if (sdCardFileBeanList.size() > 0) {
                        listFirstFile.clear();
                        String lastDate = "";
                        for (int i = 0; i < sdCardFileBeanList.size(); i++) {
                            String curDate = sdCardFileBeanList.get(i).getDate();

                            if (!curDate.equals(lastDate)) {
                                listFirstFile.add(true);
                            } else {
                                listFirstFile.add(false);
                            }

                            lastDate = curDate;
                        }

                        // The adapter is notified only when there are items. REFRESH has already
                        // notified after clearing.
                        sdCardVideoAdapter.notifyDataSetChanged();

                        // For load more, scrolls to bottomIndex - 1, the last item from before
                        // this page.
                        if (type == GET_SDCARD_VIDEO_LIST_LOAD_MORE) {
                            ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(bottomIndex - 1);
                        }
                    }
                } else if (type == GET_SDCARD_VIDEO_LIST_LOAD_MORE) {
                    // A non-success result on load more undoes the page increment, so the same
                    // page is requested next time. For INIT and REFRESH the page stays 1 and the
                    // list stays empty.
                    currentPage = currentPage - 1;
                }


                // Header state follows the list after every success. An empty list gets the
                // no-SD-card header and pull down only, since there is no page to continue from.
                // Once items exist, the header is removed and both directions are restored.
                if (sdCardFileBeanList.size() > 0) {
                    if (hasAddHeadView) {
                        listView.removeHeaderView(rlNoSDCard);
                        hasAddHeadView = false;

                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    if (!hasAddHeadView) {
                        listView.addHeaderView(rlNoSDCard);
                        hasAddHeadView = true;

                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                pullToRefreshListView.onRefreshComplete();
                CustomProgress.hideProgressDialog();

                // Same rollback as for a non-success result. On INIT or REFRESH the list was
                // already cleared and stays empty, and the header is not changed here.
                if (type == GET_SDCARD_VIDEO_LIST_LOAD_MORE) {
                    currentPage = currentPage - 1;
                }
            }
        });
    }

    /**
     * 获取录像文件的地址
     */
    private void getSDCardVideoPlayUrl(SDCardFileBean sdCardFileBean) {
        // Asks the service for the play URLs of one file, identified by its FileName on channel 0
        // and the camera's device id.
        CustomProgress.show(getActivity(), "正在加载", false, null);

        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevId", cameraBean.getDevID());
        params.put("FileName", sdCardFileBean.getFileName());
        params.put("ChannelNo", 0);

        WebServiceUtil.callWebService("queryHistoryVideoHXReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();

                LogUtils.e("queryHistoryVideoHXReq", String.valueOf(result));

                JSONObject body = result.optJSONObject("Body");
                JSONObject queryVideoListRes = body.optJSONObject("queryHistoryVideoHXRes");
                String resultCode = queryVideoListRes.optString("Result");
                // Playback opens only on a Result of "0" with a non-empty relay URL. Otherwise the
                // dialog closes and nothing else happens.
                if ("0".equals(resultCode)) {
                    String relayPlayUrl = queryVideoListRes.optString("RelayPlayUrl");      //中转播放地址
                    String localPlayUrl = queryVideoListRes.optString("LocalPlayUrl");      //本地播放地址
                    String directPlayUrl = queryVideoListRes.optString("DirectPlayUrl");    //直接播放地址

                    SDCardVideoBean sdCardVideoBean = new SDCardVideoBean();
                    sdCardVideoBean.setDevID(cameraBean.getDevID());
                    sdCardVideoBean.setRelayPlayUrl(relayPlayUrl);
                    sdCardVideoBean.setDirectPlayUrl(directPlayUrl);
                    sdCardVideoBean.setLocalPlayUrl(localPlayUrl);


                    if (!AppUtils.isEmpty(relayPlayUrl)) {
                        Intent intent = new Intent(getActivity(), PlaybackActivityNew.class);
                        intent.putExtra("account", Windows.account);
                        intent.putExtra("videoTitle", terminal.getDevName() + "历史视频");
                        intent.putExtra("localPlayUrl", localPlayUrl);
                        // The key derictPlayUrl is spelled as it stands, so a receiver must use
                        // this exact key to read the direct URL.
                        intent.putExtra("derictPlayUrl", directPlayUrl);
                        intent.putExtra("relayPlayUrl", relayPlayUrl);
                        // The device id for playback comes from terminal, while the request above
                        // used cameraBean's id.
                        intent.putExtra("did", terminal.getDevID());
                        intent.putExtra("widgetType", terminal.getWidgetType());
                        intent.putExtra("directionalFlowFlag", Windows.directionalFlowFlag);
                        intent.putExtra("devName", terminal.getDevName());

                        startActivity(intent);

                        // The slide transition is set right after startActivity, which is where
                        // overridePendingTransition takes effect.
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                CustomProgress.hideProgressDialog();
            }
        });
    }


    /**
     * Returns the yyyyMMdd day of a server time, used to group items. A 12-character time gets 00
     * seconds appended first, and a value that still fails to parse gives an empty string.
     */
    private String getDate(String startTime) {
        String tmpStartTime = startTime;
        if(startTime.length() == 12){
            tmpStartTime += "00";
        }

        String result="";

        try {
            Date date = dateFormatyyyyMMddHHmmss.parse(tmpStartTime);
            result = dateFormatyyyyMMdd.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same padding and parse as getDate but returns the clock time. A 12-character value ending in
     * 1230 becomes 12:30:00, and an unparseable one becomes an empty string.
     */
    private String getTime(String time) {
        String tmpTime = time;
        if(time.length() == 12){
            tmpTime += "00";
        }

        String result="";
        try {
            Date date = dateFormatyyyyMMddHHmmss.parse(tmpTime);
            result = dateFormatHHmmss.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取毫秒
     */
    private long millis(String stringTime) {
        // Epoch millis of a server time, padded the same way as in getDate.
        String tmpStringTime = stringTime;
        if(tmpStringTime.length() == 12){
            tmpStringTime += "00";
        }

        long milliseconds = 0;

        try {
            Date date = dateFormatyyyyMMddHHmmss.parse(tmpStringTime);
            milliseconds = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure yields the current time instead of an error, so a duration computed
            // from it is not a real length.
            milliseconds = System.currentTimeMillis();
        }

        return milliseconds;
    }

    /**
     * The difference in millis is shown as total minutes and seconds, so hours are counted in
     * the minutes. For example, 3,725,000 ms (1 h 2 min 5 s) displays as 62分05秒.
     */
    private String getDuration(long millis) {
        // Integer division drops leftover millis, so 1,999 ms counts as 1 second and shows as
        // 00分01秒.
        long seconds = millis / 1000;
        String duration = String.format("%02d分%02d秒", seconds / 60, seconds % 60);

        return duration;
    }

}
