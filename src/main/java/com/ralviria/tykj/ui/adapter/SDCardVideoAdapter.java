/*
 * Binds a list of SD card recording entries to list rows, each showing a date header, a time span,
 * a duration, a file size and a thumbnail loaded through Glide. The caller passes the entries, a
 * parallel list of flags that marks which rows start a new date group, and the terminal whose
 * device ID is used when a row is tapped. A tap sends a queryHistoryVideoHXReq web service call
 * built from the session values in Windows and the entry's file name. When the reply has Result
 * "0" and a relay play URL, the playback activity starts with the returned URLs and terminal
 * details. A progress dialog is shown before the call, and both the success and error callbacks
 * close it.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.view.RoundImageView;
import com.ralviria.tykj.model.SDCardFileBean;
import com.ralviria.tykj.model.SDCardVideoBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.play.PlaybackActivityNew;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.ToastUtils;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.util.webservice.WebServiceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * SD卡视频列表
 */

public class SDCardVideoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so if the caller changes this list it must then notify the adapter;
     * getCount and getItem both read it directly.
     */
    private List<SDCardFileBean> sdCardFileBeanList;
    /**
     * Indexed like sdCardFileBeanList, so it must hold at least as many flags as there are
     * entries; true means the row shows the date header.
     */
    private List<Boolean> listFirstFile;
    private Terminal terminal;
    private SimpleDateFormat dateFormatHHmmss = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Today's date in this pattern is compared as text with each entry's getDate(), so entry dates
     * must also be yyyyMMdd strings to get the today label.
     */
    private SimpleDateFormat dateFormatyyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    public SDCardVideoAdapter(Context context, List<SDCardFileBean> sdCardFileBeanList, Terminal terminal, List<Boolean> listFirstFile) {
        this.context = context;
        this.sdCardFileBeanList = sdCardFileBeanList;
        this.terminal = terminal;
        this.listFirstFile = listFirstFile;
    }

    @Override
    public int getCount() {
        return sdCardFileBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return sdCardFileBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is made once per inflated row and stored as its tag, so a recycled row skips
        // every findViewById lookup.
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_sdcard_video_list, null);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_sdcard_item);
            viewHolder.captureImage = (RoundImageView) convertView.findViewById(R.id.iv_capture);
            viewHolder.rlDate = (RelativeLayout) convertView.findViewById(R.id.rl_date);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvSegmentTime = (TextView) convertView.findViewById(R.id.tv_segment_time);
            viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SDCardFileBean sdCardFileBean = sdCardFileBeanList.get(position);
        // Recomputed on each bind, so a list left open past midnight labels the new day correctly
        // on the next redraw.
        String date = dateFormatyyyyMMdd.format(Calendar.getInstance().getTime());
        if (sdCardFileBean.getDate().equals(date)) {
            viewHolder.tvDate.setText("今天");
        } else {
            viewHolder.tvDate.setText(sdCardFileBean.getDate());
        }
        // Unboxes the flag, so the flag list needs a non-null value at every position that is
        // shown.
        if (listFirstFile.get(position)) {
            viewHolder.rlDate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlDate.setVisibility(View.GONE);
        }
        viewHolder.tvSegmentTime.setText(sdCardFileBean.getStartTimeFormat() + " - " + sdCardFileBean.getEndTimeFormat());
        viewHolder.tvDuration.setText("时长：" + sdCardFileBean.getDuration());
        viewHolder.tvSize.setText("文件：" + getFileSizeFormat(sdCardFileBean.getFileSize()));
        // The same default image serves as both the placeholder and the error image; calling
        // into() again on a recycled image view replaces that view's earlier Glide request.
        Glide.with(context)
                .load(sdCardFileBean.getFileName())
                .placeholder(R.mipmap.bg_capture_default)
                .error(R.mipmap.bg_capture_default)
                .into(viewHolder.captureImage);

        // The listener is set again on every bind so that a recycled row opens the entry captured
        // for its current position, not the one it showed before.
        viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device ID, no request is sent and only the failure toast appears.
                if (!AppUtils.isEmpty(terminal.getDevID())) {
                    getSDCardVideoPlayUrl(sdCardFileBean, terminal.getDevID());
                } else {
                    ToastUtils.showToast(context, "视频读取失败！");
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        // 条目按钮
        RelativeLayout rlItem;
        // 截图
        RoundImageView captureImage;
        // 日期
        RelativeLayout rlDate;
        // 日期
        TextView tvDate;
        // 时间段
        TextView tvSegmentTime;
        // 视频时长
        TextView tvDuration;
        // 文件大小
        TextView tvSize;
    }

    /**
     * Sizes are in bytes and whole-number division truncates. For example, 1572864 gives "1M",
     * while exactly 1048576 is not greater than the limit and gives "1024KB". parseLong throws on
     * text that is not a number or is above Long.MAX_VALUE.
     */
    private String getFileSizeFormat(String fileSize) {
        long fileSizeFormat = Long.parseLong(fileSize);
        String str = "";
        if (fileSizeFormat > 1024 * 1024) {
            fileSizeFormat = fileSizeFormat / (1024 * 1024);
            str = fileSizeFormat + "M";
        } else {
            // Sizes under 1024 bytes give "0KB"; for example, 512 / 1024 is 0.
            fileSizeFormat = fileSizeFormat / 1024;
            str = fileSizeFormat + "KB";
        }
        return str;
    }

    private String getDuration(String startTime, String endTime) {
        String duration = "";
        try {
            Date dateStart = dateFormatyyyyMMddHHmmss.parse(startTime);
            Date dateEnd = dateFormatyyyyMMddHHmmss.parse(endTime);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateStart);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateEnd);
            int startMin = calendarStart.get(Calendar.MINUTE);
            int startSec = calendarStart.get(Calendar.SECOND);
            int endMin = calendarEnd.get(Calendar.MINUTE);
            int endSec = calendarEnd.get(Calendar.SECOND);
            int durationMin = endMin - startMin;
            int durationSec = endSec - startSec;
            duration = durationMin + "分" + durationSec + "秒";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * 查询历史视频播放URL
     */
    private void getSDCardVideoPlayUrl(SDCardFileBean sdCardFileBean, final String devID) {
        // Shown before the request; onSuccess and onError below each hide it.
        CustomProgress.show(context, "正在加载", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<String, Object>();
        // 参数
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevId", devID);// 设备ID
        params.put("FileName", sdCardFileBean.getFileName());
        // Every request asks for channel 0.
        params.put("ChannelNo", 0);// 频道号

        WebServiceUtil.callWebService("queryHistoryVideoHXReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("queryHistoryVideoHXReq", String.valueOf(jsonObject));
                // The reply is expected as Body, then queryHistoryVideoHXRes, then a Result
                // string, where "0" means success.
                JSONObject bodyRes = jsonObject.optJSONObject("Body");
                JSONObject queryVideoListRes = bodyRes.optJSONObject("queryHistoryVideoHXRes");
                String result = queryVideoListRes.optString("Result");//结果
                if ("0".equals(result)) {
                    String relayPlayUrl = queryVideoListRes.optString("RelayPlayUrl");
                    String localPlayUrl = queryVideoListRes.optString("LocalPlayUrl");
                    String directPlayUrl = queryVideoListRes.optString("DirectPlayUrl");
                    SDCardVideoBean sdCardVideoBean = new SDCardVideoBean();
                    sdCardVideoBean.setDevID(devID);
                    sdCardVideoBean.setRelayPlayUrl(relayPlayUrl);
                    sdCardVideoBean.setDirectPlayUrl(directPlayUrl);
                    sdCardVideoBean.setLocalPlayUrl(localPlayUrl);
                    // Only the relay URL decides whether playback opens; a successful reply with
                    // an empty relay URL closes the dialog and shows no message.
                    if (!AppUtils.isEmpty(relayPlayUrl)) {
                        Intent it = new Intent(context, PlaybackActivityNew.class);
                        //账号
                        it.putExtra("account", Windows.account);
                        it.putExtra("videoTitle", terminal.getDevName() + "历史视频");
                        it.putExtra("localPlayUrl", localPlayUrl);
                        // Intent extras are looked up by exact key, so the receiving activity must
                        // use these spellings, including derictPlayUrl.
                        it.putExtra("derictPlayUrl", directPlayUrl);
                        it.putExtra("relayPlayUrl", relayPlayUrl);
                        it.putExtra("did", terminal.getDevID());
                        it.putExtra("widgetType", terminal.getWidgetType());
                        it.putExtra("directionalFlowFlag", Windows.directionalFlowFlag);
                        it.putExtra("devName", terminal.getDevName());
                        context.startActivity(it);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Network or parse errors from the web service show the same failure toast as a
                // missing device ID.
                CustomProgress.hideProgressDialog();
                ToastUtils.showToast(context, "视频读取失败！");
            }
        });
    }
}
