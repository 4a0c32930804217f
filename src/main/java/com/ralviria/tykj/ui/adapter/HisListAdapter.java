/*
 * List adapter for history video entries. Each row shows an optional date header, a duration and a
 * size. Entries with hisType 1 show a start-to-end time and no picture. Other entries show a start
 * time and a picture loaded with Glide. Rows are recycled, with a ViewHolder kept in each view's
 * tag.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviria.tykj.R;
import com.ralviria.tykj.model.HisFile;

import java.util.List;

/**
 * 历史视频列表：当天第一条显示日期头；SD卡录像显示起止时间和时长，云录像显示开始时间、报警标记和封面
 */
public class HisListAdapter extends BaseAdapter {

    private Context context;
    private List<HisFile> dataList;

    public HisListAdapter(Context context, List<HisFile> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and stored in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_his_video, null);
            holder = new ViewHolder();
            holder.rl_headTime = (RelativeLayout) convertView.findViewById(R.id.rl_headTime);
            holder.txt_headTime = (TextView) convertView.findViewById(R.id.txt_headTime);
            holder.img_video = (ImageView) convertView.findViewById(R.id.img_video);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_diffTime = (TextView) convertView.findViewById(R.id.txt_diffTime);
            holder.txt_fileSize = (TextView) convertView.findViewById(R.id.txt_fileSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HisFile hisFile = dataList.get(position);
        holder.txt_headTime.setText(hisFile.getHeadTime());
        // Visibility is set for every row, because a recycled row may still show an earlier
        // header.
        holder.rl_headTime.setVisibility(hisFile.getIsShowHeadTime() ? View.VISIBLE : View.GONE);
        holder.txt_diffTime.setText(hisFile.getDiffTime());
        holder.txt_fileSize.setText(hisFile.getFileSize());
        // Type 1 rows hide the picture; for example, start 10:00 and end 10:05 shows "10:00 -
        // 10:05".
        if (hisFile.getHisType() == 1) {
            holder.txt_time.setText(hisFile.getStartTimev() + " - " + hisFile.getEndTimev());
            holder.img_video.setVisibility(View.GONE);
        } else {
            holder.txt_time.setText(hisFile.getStartTimev());
            // Visibility is restored here because a recycled row may have been a type 1 row.
            holder.img_video.setVisibility(View.VISIBLE);
            // The default capture image shows while loading and when loading fails. Loading into
            // the same ImageView replaces that view's earlier request, so a reused row does not
            // show a stale picture.
            Glide.with(context)
                    .load(hisFile.getPictureUrl())
                    .placeholder(R.mipmap.bg_capture_default)
                    .error(R.mipmap.bg_capture_default)
                    .into(holder.img_video);
        }
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        RelativeLayout rl_headTime;
        TextView txt_headTime;
        ImageView img_video;
        TextView txt_time;
        TextView txt_diffTime;
        TextView txt_fileSize;
    }
}
