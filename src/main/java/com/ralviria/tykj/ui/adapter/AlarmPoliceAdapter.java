/*
 * Feeds a list view with alarm policies for AlarmPolicyListActivity, one row per AlarmPolicy
 * showing a weekday label and its start-end time range. Rows are inflated once and then reused
 * through the ViewHolder stored in the view's tag. getView turns the policy's numeric week string
 * into a label through getWeek.
 */
package com.ralviria.tykj.ui.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.model.AlarmPolicy;
import com.ralviria.tykj.ui.AlarmPolicyListActivity;

import java.util.List;

public class AlarmPoliceAdapter extends BaseAdapter{

    private AlarmPolicyListActivity context;
    private List<AlarmPolicy> dataList;
    private Handler handler;
    private AlarmPolicy alarmPolicy;

    public AlarmPoliceAdapter(AlarmPolicyListActivity context, List<AlarmPolicy> dataList, Handler handler){
        this.context = context;
        this.dataList = dataList;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return dataList != null?dataList.size():0;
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
        // A recycled convertView already carries its holder in the tag, so inflation and the view
        // lookups happen only for new rows.
        if(convertView==null){
            convertView =LayoutInflater.from(context).inflate(R.layout.item_alarm_police, null);
            holder=new ViewHolder();
            holder.txt_week = (TextView)convertView.findViewById(R.id.txt_week);
            holder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        alarmPolicy = dataList.get(position);
        holder.txt_week.setText(getWeek(alarmPolicy.getWeek()));
        // Both times are shown as stored, joined by a hyphen; e.g. start "08:00" and end "18:00"
        // give "08:00-18:00".
        holder.txt_time.setText(alarmPolicy.getStartTime()+"-"+alarmPolicy.getEndTime());
        return convertView;
    }

    public class ViewHolder {
        public TextView txt_week,txt_time;
    }

    private String getWeek(String week){
        String result = "";
        // The week string must parse as an integer, or parseInt throws NumberFormatException; 1
        // through 7 map to weekday labels from Monday to Sunday, and any other number keeps the
        // empty result, e.g. "3" gives 星期三 and "0" gives "".
        switch (Integer.parseInt(week)){
            case 1:
                result = "星期一";
                break;
            case 2:
                result = "星期二";
                break;
            case 3:
                result = "星期三";
                break;
            case 4:
                result = "星期四";
                break;
            case 5:
                result = "星期五";
                break;
            case 6:
                result = "星期六";
                break;
            case 7:
                result = "星期日";
                break;
        }
        return result;
    }
}
