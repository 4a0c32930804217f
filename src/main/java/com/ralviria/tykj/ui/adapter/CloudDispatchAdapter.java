/*
 * Lists cameras for a cloud-storage assignment screen, one row per CameraBean with its name, an
 * assignment status and a checkbox. Cameras whose isEstorgeSpace flag is set are shown as already
 * assigned and are disabled. The others stay clickable and show their checkbox with the bean's
 * isChecked state.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.view.RoundImageView;
import com.ralviria.tykj.model.CameraBean;

import java.util.List;

public class CloudDispatchAdapter extends BaseAdapter {
    private Context context;
    private List<CameraBean> cameraBeanList;

    public CloudDispatchAdapter(Context context, List<CameraBean> list) {
        this.context = context;
        this.cameraBeanList = list;
    }

    @Override
    public int getCount() {
        // The list is not null-checked here, so it must be non-null before the adapter is
        // attached.
        return cameraBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return cameraBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Assigned cameras are disabled, so clicks reach only the rows that show a checkbox in
        // getView.
        return !cameraBeanList.get(position).isEstorgeSpace();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_cloud_dispatch, null);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.tvCameraName = (TextView) convertView.findViewById(R.id.tv_camera_name);
            viewHolder.ivCameraBg = (RoundImageView) convertView.findViewById(R.id.iv_camera_bg);
            viewHolder.tvDispatchStatus = (TextView) convertView.findViewById(R.id.tv_dispatch_status);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches below set background, status text, colour and checkbox visibility, and the
        // checked state is set after them, because a recycled row still holds the previous
        // camera's values.
        CameraBean cameraBean = cameraBeanList.get(position);

        if (cameraBean.isEstorgeSpace()) {
            // An assigned camera gets the dispatch background, the finished status in the theme
            // colour and no checkbox; an unassigned one gets a white background, the nothing
            // status in the btn_orange colour and a visible checkbox.
            viewHolder.rlItem.setBackgroundResource(R.color.dispatch_item_bg);
            viewHolder.tvDispatchStatus.setText(context.getString(R.string.cloud_storage_dispatch_finish));
            viewHolder.tvDispatchStatus.setTextColor(context.getResources().getColor(R.color.theme_color));
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.rlItem.setBackgroundResource(R.color.white);
            viewHolder.tvDispatchStatus.setText(context.getString(R.string.cloud_storage_dispatch_nothing));
            viewHolder.tvDispatchStatus.setTextColor(context.getResources().getColor(R.color.btn_orange));
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        viewHolder.tvCameraName.setText(cameraBean.getDevName());

        // The checked state is written in both cases, true or false, so a reused checkbox never
        // keeps another camera's tick.
        if (cameraBean.isChecked()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rlItem;
        TextView tvCameraName;
        TextView tvDispatchStatus;
        RoundImageView ivCameraBg;
        CheckBox checkBox;
    }

}
