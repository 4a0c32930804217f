/*
 * Shows cloud recordings grouped by an integer key. Each row of the outer list takes one key from
 * keyList, labels it with the key followed by "点", and splits that key's files from allYunFileMap
 * into two nested grids, each fed by its own CloudVideoItemAdapter. Rows with more than four files
 * get an expand control whose open or closed state lives in expandList. expandList is a list
 * supplied by the caller and indexed by the same position as keyList. Tapping the control flips
 * that entry and redraws the list, which rebuilds the grids with the new visibility.
 */
package com.ralviria.tykj.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.view.HXGridView;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.YunFileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudVideoAdapter extends BaseAdapter
{
    private Activity context;
    private Map<Integer,List<YunFileBean>> allYunFileMap;
    private List<Integer> keyList;
    private CameraBean cameraBean;
    /**
     * Threshold for splitting a row: five or more files get two grids and the expand control, four
     * or fewer get a single grid.
     */
    private static int MAX_COUNT = 4;

    //展开收回状态集合
    private List<Boolean> expandList;

    public CloudVideoAdapter(Activity context, Map<Integer,List<YunFileBean>> allYunFileMap, List<Integer> keyList,List<Boolean> expandList,CameraBean cameraBean)
    {
        this.context = context;
        this.allYunFileMap = allYunFileMap;
        this.keyList = keyList;
        this.expandList = expandList;
        this.cameraBean = cameraBean;
    }

    @Override
    public int getCount()
    {
        return keyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole file list for the row's key, not a single file.
        return allYunFileMap.get(keyList.get(position));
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
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_cloud, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.topGridView = (HXGridView) convertView.findViewById(R.id.grid_top);
            viewHolder.bottomGridView = (HXGridView) convertView.findViewById(R.id.grid_bottom);
            viewHolder.rlExpand = (RelativeLayout) convertView.findViewById(R.id.rl_expand);
            viewHolder.btnExpand =  (ImageButton) convertView.findViewById(R.id.btn_expand);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For example, key 14 is shown as "14点".
        viewHolder.tvTime.setText(keyList.get(position)+"点");
        List<YunFileBean> allList = allYunFileMap.get(keyList.get(position));
        List<YunFileBean> topList = new ArrayList<YunFileBean>();
        List<YunFileBean> bottomList = new ArrayList<YunFileBean>();
        // Example: seven files put indices 0 to 3 in the top grid and 4 to 6 in the bottom grid,
        // and the bottom grid stays hidden until the row is expanded.
        if(allList.size() > MAX_COUNT){
            //设置按钮状态
            if(!expandList.get(position)){
                viewHolder.btnExpand.setBackgroundResource(R.mipmap.icon_item_arrow_down);
                viewHolder.bottomGridView.setVisibility(View.GONE);
            }else{
                viewHolder.btnExpand.setBackgroundResource(R.mipmap.icon_item_arrow_up);
                viewHolder.bottomGridView.setVisibility(View.VISIBLE);
            }
            // Each branch sets all visibilities because convertView may be a recycled row that
            // last showed the other layout.
            viewHolder.topGridView.setVisibility(View.VISIBLE);
            viewHolder.rlExpand.setVisibility(View.VISIBLE);
            //上方
            for(int i = 0 ;i<4;i++){
                topList.add(allList.get(i));
            }
            //下方
            for(int i = 4 ;i<allList.size();i++){
                bottomList.add(allList.get(i));
            }
            CloudVideoItemAdapter topAdapter = new CloudVideoItemAdapter(context,topList,cameraBean);
            viewHolder.topGridView.setAdapter(topAdapter);
            CloudVideoItemAdapter bottomAdapter = new CloudVideoItemAdapter(context,bottomList,cameraBean);
            viewHolder.bottomGridView.setAdapter(bottomAdapter);
        }else{
            viewHolder.topGridView.setVisibility(View.VISIBLE);
            viewHolder.bottomGridView.setVisibility(View.GONE);
            viewHolder.rlExpand.setVisibility(View.INVISIBLE);
            // A short list is handed to the grid as the map's own list, not a copy.
            topList = allList;
            CloudVideoItemAdapter topAdapter = new CloudVideoItemAdapter(context,topList,cameraBean);
            viewHolder.topGridView.setAdapter(topAdapter);
        }

        // A fresh listener is attached on each bind, so a recycled row toggles the entry for its
        // current position, not the position it was created for.
        viewHolder.rlExpand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if(!expandList.get(position)){
                    expandList.set(position,true);
                }else{
                    expandList.set(position,false);
                }
                // The redraw reruns getView for visible rows, and that is where the arrow icon and
                // the bottom grid's visibility actually change.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder
    {
        TextView tvTime;
        HXGridView topGridView;
        HXGridView bottomGridView;
        RelativeLayout rlExpand;
        ImageButton btnExpand;
    }

}
