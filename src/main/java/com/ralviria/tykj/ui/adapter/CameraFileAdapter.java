/*
 * Lists captured camera files (photos, videos and daily summaries) with a date, time, camera name,
 * type badge and thumbnail, and supports a selection mode with a checkbox on each row. The hosting
 * screen switches selection mode through updateList, and each getView binds the row's CameraFile
 * through the recycled ViewHolder. Whether a row is clickable and whether its checkbox shows both
 * depend on selection mode, the file type and isMainUserType, so isEnabled and bind have to agree
 * when either rule changes.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.view.RoundImageView;
import com.ralviria.tykj.model.CameraFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraFileAdapter extends BaseAdapter{
    private List<CameraFile> dataList;
    private FragmentActivity context;
    private boolean isCheckShow;
    private Handler handler;
    /**
     * Produces today's date as an eight-digit year-month-day string, which bind compares with each
     * file's createTime to decide whether to show the today label.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private boolean isMainUserType;//是否管理员

    public CameraFileAdapter() {

    }

    public CameraFileAdapter(List<CameraFile> dataList,FragmentActivity context,
                             boolean isChcekAll,boolean isCheckShow,Handler handler, boolean isMainUserType){
        super();
        this.dataList = dataList;
        this.context = context;
        this.isCheckShow = isCheckShow;
        this.handler = handler;
        this.isMainUserType = isMainUserType;
    }

    /**
     * Changing isCheckShow alone would not redraw anything; notifyDataSetChanged makes the list
     * call getView again, so the visible rows re-run bind with the new mode.
     */
    public void updateList(boolean isCheckShow) {
        this.isCheckShow = isCheckShow;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        if(convertView==null){
            convertView =LayoutInflater.from(context).inflate(R.layout.item_camerafile, null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so bind must set each view
        // state it touches or a reused row keeps the previous file's values.
        holder.bind(dataList.get(position), position);
        return convertView;
    }

    /**
     * The || is evaluated before ?:, so the result is true whenever selection mode is off or the
     * user is a main user; e.g. a sub-account in selection mode with a type "2" file gives false.
     */
    @Override
    public boolean isEnabled(int position) {
        //子账号编辑状态下每日缩影条目不可点击
        return !isCheckShow || isMainUserType ? true : !dataList.get(position).getType().equals("2");
    }

    public class ViewHolder{
        public CheckBox check_box;
        public TextView txt_createTime,txt_typeName,txt_myTime,txt_typeName_right;
        public int position;
        public CameraFile cameraFile;
        private RoundImageView img_camera;
        public ImageView btn_cameraPlay;
        private TextView txt_cameraName;

        public ViewHolder(View view) {
            check_box = (CheckBox)view.findViewById(R.id.check_box);
            txt_createTime = (TextView)view.findViewById(R.id.txt_createTime);
            txt_typeName = (TextView)view.findViewById(R.id.txt_typeName);
            txt_myTime = (TextView)view.findViewById(R.id.txt_myTime);
            txt_cameraName = (TextView)view.findViewById(R.id.txt_cameraName);
            img_camera = (RoundImageView)view.findViewById(R.id.img_camera);
            txt_typeName_right = (TextView)view.findViewById(R.id.txt_typeName_right);
            btn_cameraPlay = (ImageView)view.findViewById(R.id.btn_cameraPlay);
        }

        public void bind(final CameraFile cameraFile,final int position){
            this.position = position;
            this.cameraFile = cameraFile;
            // createTime is compared as a string, so it matches only when it is stored in the same
            // yyyyMMdd form the formatter produces.
            if(sdf.format(new Date()).equals(cameraFile.getCreateTime())){
                txt_createTime.setText("今天");
            }else{
                txt_createTime.setText(cameraFile.getCreateTime());
            }
            txt_myTime.setText(cameraFile.getMyTime());
            txt_cameraName.setText(cameraFile.getDevName());

            // The checked state comes from the model because views are recycled; otherwise the
            // checkbox's own state would carry over to another file.
            check_box.setChecked(cameraFile.getChecked());

            if(isCheckShow){
                check_box.setVisibility(View.VISIBLE);
            }else{
                check_box.setVisibility(View.GONE);
            }

            if(cameraFile.getType().equals("0")){//照片
                txt_typeName.setText("照片");
                txt_typeName_right.setText("照片");
                btn_cameraPlay.setVisibility(View.GONE);
                txt_typeName_right.setBackgroundResource(R.drawable.shape_camera_type_photo);
                // Photos load from filePath only when that file exists locally; otherwise the
                // placeholder drawable is loaded directly, so a recycled row does not keep the
                // previous thumbnail.
                if(checkFileExit(cameraFile.getFilePath())){
                    //加载图片显示
                    Glide.with(context.getApplicationContext()).load(cameraFile.getFilePath()).placeholder(R.drawable.home_po1).into(img_camera);
                }else{
                    Glide.with(context.getApplicationContext()).load(R.drawable.home_po1).into(img_camera);
                }
            }else if(cameraFile.getType().equals("1")){//录像
                txt_typeName.setText("录像");
                txt_typeName_right.setText("录像");
                btn_cameraPlay.setVisibility(View.VISIBLE);
                txt_typeName_right.setBackgroundResource(R.drawable.shape_camera_type_video);
                // Videos check and load fileName rather than filePath, with the same placeholder
                // fallback.
                if(checkFileExit(cameraFile.getFileName())){
                    //加载图片显示
                    Glide.with(context.getApplicationContext()).load(cameraFile.getFileName()).placeholder(R.drawable.home_po1).into(img_camera);
                }else{
                    Glide.with(context.getApplicationContext()).load(R.drawable.home_po1).into(img_camera);
                }
            }else{//每日缩影
                txt_typeName.setText("每日缩影");
                txt_typeName_right.setText("每日缩影");
                btn_cameraPlay.setVisibility(View.GONE);
                txt_typeName_right.setBackgroundResource(R.drawable.shape_camera_type_gif);
                // Any type other than "0" or "1" ends up here and loads fileName without an
                // existence check.
                Glide.with(context.getApplicationContext()).load(cameraFile.getFileName()).placeholder(R.drawable.home_po1).into(img_camera);
                // This runs after the selection-mode visibility set above, so for a sub-account it
                // turns VISIBLE into GONE.
                if(!isMainUserType){ // 子账号下此类条目不可选择
                    check_box.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns false for a missing file and also for any exception, such as the
         * NullPointerException from new File(null), so a null path falls back to the placeholder.
         */
        private boolean checkFileExit(String filePath) {
            boolean result = false;
            try{
                File f = new File(filePath);
                if (f.exists()) {
                    result = true;
                }
            }catch (Exception e){

            }
            return result;
        }
    }
}
