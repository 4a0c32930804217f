/*
 * Renders one grid cell per cloud recording and opens playback when a cell is tapped. getView
 * fills each cell from the YunFileBean at its position: a clock time cut from the start time by
 * getTime, an alarm label chosen by the file name, and a cover picture loaded by Glide. The click
 * handler sends the file URL, plus the device ID and name from the shared CameraBean, to
 * PlayCloudActivityNew and then applies a left-push transition. Each adapter has its own pair of
 * date formats, reused on every bind.
 */
package com.ralviria.tykj.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.view.RoundImageView;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.YunFileBean;
import com.ralviria.tykj.ui.play.PlayCloudActivityNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CloudVideoItemAdapter extends BaseAdapter
{
    private Activity context;
    private List<YunFileBean> yunFileBeanList;
    private CameraBean cameraBean;
    /**
     * Output format for the cell's time label; the full timestamp format below is the one used to
     * parse input.
     */
    private SimpleDateFormat dateFormatHHmmss = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CloudVideoItemAdapter(Activity context,List<YunFileBean> yunFileBeanList,CameraBean cameraBean)
    {
        this.context = context;
        this.yunFileBeanList = yunFileBeanList;
        this.cameraBean = cameraBean;
    }

    @Override
    public int getCount()
    {
        return yunFileBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return yunFileBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_cloud_grid_item, null);
            viewHolder.rlItem = (RelativeLayout)convertView.findViewById(R.id.rl_item);
            viewHolder.captureImage = (RoundImageView)convertView.findViewById(R.id.iv_capture);
            viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.tvDuration = (TextView)convertView.findViewById(R.id.tv_duration);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Marked final so the image-related calls below refer to the item bound to this cell.
        final YunFileBean yunFileBean = yunFileBeanList.get(position);
        //时间
        viewHolder.tvTime.setText(getTime(yunFileBean.getStartTime()));
        //是否报警
        viewHolder.tvDuration.setText(yunFileBean.getFileName().contains("ALARM")?"有报警":"无报警");
        //封面
        Glide.with(context)
                .load(yunFileBean.getPictureUrl())
                .placeholder(R.mipmap.bg_capture_default)
                .error(R.mipmap.bg_capture_default)
                .override(120,80)
                .into(viewHolder.captureImage);

        viewHolder.rlItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context,PlayCloudActivityNew.class);
                // The item is looked up again at click time, so the extras come from whatever is
                // at this position in the list when the tap happens.
                intent.putExtra("videoUrl",yunFileBeanList.get(position).getFileUrl());
                intent.putExtra("did",cameraBean.getDevID());
                intent.putExtra("devName",cameraBean.getDevName());
                context.startActivity(intent);
                // Called right after startActivity so that this launch uses the push-left
                // animation pair in place of the default transition.
                context.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        return convertView;
    }

    static class ViewHolder
    {
        RelativeLayout rlItem;
        RoundImageView captureImage;
        TextView tvTime;
        TextView tvDuration;
    }

    /**
     * Reduces a full "yyyy-MM-dd HH:mm:ss" timestamp to its time part; for example, an input
     * ending in "09:05:30" gives "09:05:30". Text that does not parse in that format yields an
     * empty string, which leaves the time label blank.
     */
    private String getTime(String time){
        String newTime = "";
        try
        {
            Date date = dateFormatyyyyMMddHHmmss.parse(time);
            newTime = dateFormatHHmmss.format(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return  newTime;
    }

    private String getDuration(String startTime,String endTime){
        String duration = "";
        try
        {
            Date dateStart = dateFormatyyyyMMddHHmmss.parse(startTime);
            Date dateEnd = dateFormatyyyyMMddHHmmss.parse(endTime);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateStart);

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateEnd);

            int  m=calendarStart.get(calendarStart.MINUTE);
            int  s=calendarStart.get(calendarStart.SECOND);
            int  m_=calendarEnd.get(calendarEnd.MINUTE);
            int  s_=calendarEnd.get(calendarEnd.SECOND);
            duration = "05分00秒";
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return  duration;
    }
}
