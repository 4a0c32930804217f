/*
 * Lists alarm records for IndexActivity, one row per AlarmInfo, with an optional selection
 * checkbox. getView recycles rows through ViewHolder, and bind copies each record into its row: a
 * normalized alarm-type label, an optional header time, report time, device name, a play icon when
 * a video URL exists, and a Glide-loaded snapshot. updateList changes isCheckShow and redraws,
 * which switches checkbox visibility for all rows at once. The constructor also builds a Volley
 * ImageLoader backed by BitmapCache over a RequestQueue kept in a static field, so every instance
 * in the process shares one queue.
 */
package com.ralviria.tykj.ui.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.view.RoundImageView;
import com.ralviria.tykj.model.AlarmInfo;
import com.ralviria.tykj.ui.IndexActivity;

import java.util.List;

public class HisAllEventAdapter extends BaseAdapter{

    private IndexActivity context;
    private boolean isCheckShow;
    private ImageLoader mImageLoader;
    private List<AlarmInfo> dataList;
    /**
     * Created lazily from the application context rather than the activity, so the shared static
     * queue holds no reference to an activity.
     */
    private static RequestQueue sQueue;

    public HisAllEventAdapter(IndexActivity context, List<AlarmInfo> dataList, boolean isCheckShow){
        this.dataList = dataList;
        this.context = context;
        this.isCheckShow = isCheckShow;

        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mImageLoader = new ImageLoader(sQueue, new BitmapCache());
    }

    /**
     * Leaves dataList null; getCount then reports zero rows.
     */
    public HisAllEventAdapter(){
    }

    /**
     * Only the flag changes; the list is untouched, and each row's checked state is read again
     * from its AlarmInfo on the redraw.
     */
    public void updateList(boolean isCheckShow){
        this.isCheckShow = isCheckShow;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.item_alarm, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(dataList.get(position), position);
        return convertView;
    }

    public class BitmapCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            // The budget is 10 × 1024 × 1024 = 10,485,760 bytes. sizeOf charges each bitmap its
            // pixel bytes; for example, a 120 × 80 ARGB_8888 bitmap costs 480 × 80 = 38,400 bytes,
            // so about 273 such bitmaps fit before the least recently used ones are evicted.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }


    /**
     * Holds the row's views, found once when the row is inflated and reused each time the row is
     * recycled.
     */
    public class ViewHolder {

        private TextView txt_alarmTime;
        private RelativeLayout rl_alarmTime;
        public CheckBox check_box;
        private RoundImageView img_camera;
        private ImageView btn_cameraPlay;
        private TextView txt_reportTime;
        private TextView txt_alarmTypeName;
        private TextView txt_devName;

        public ViewHolder(View view) {
            txt_alarmTime = (TextView) view.findViewById(R.id.txt_alarmTime);
            rl_alarmTime = (RelativeLayout) view.findViewById(R.id.rl_alarmTime);
            check_box = (CheckBox) view.findViewById(R.id.check_box);

            img_camera = (RoundImageView) view.findViewById(R.id.img_camera);
            btn_cameraPlay = (ImageView) view.findViewById(R.id.btn_cameraPlay);
            txt_reportTime = (TextView) view.findViewById(R.id.txt_reportTime);
            txt_alarmTypeName = (TextView) view.findViewById(R.id.txt_alarmTypeName);
            txt_devName = (TextView) view.findViewById(R.id.txt_devName);

            check_box = (CheckBox) view.findViewById(R.id.check_box);
        }

        public  void bind(final AlarmInfo alarmInfo,final int position){
            // Only three known type names are kept as they are; any other value, empty included,
            // is shown as the generic external-device alarm label. The type must be non-null,
            // since equals is called on it.
            String alarmTypeName = alarmInfo.getAlarmType();
            if(!(alarmTypeName.equals("物体移动") || alarmTypeName.equals("人员活动") || alarmTypeName.equals("紧急呼救"))){
                alarmTypeName = "外接设备告警";
            }
            txt_alarmTime.setText(alarmInfo.getHeadTime());
            // The header text is set on every row but is shown only when the record's flag asks
            // for it.
            if(alarmInfo.getIsShowHeadTime()){
                rl_alarmTime.setVisibility(View.VISIBLE);
            }else{
                rl_alarmTime.setVisibility(View.GONE);
            }

            // Drops the first ten characters; for a value shaped like yyyy-MM-dd HH:mm:ss that
            // leaves a space followed by the time. A value shorter than ten characters makes
            // substring throw.
            txt_reportTime.setText(alarmInfo.getReportTime().substring(10));
            txt_alarmTypeName.setText("检测到" + alarmTypeName);
            txt_devName.setText(alarmInfo.getDevName());

            // An empty video URL hides the play icon; the URL must be non-null, because equals is
            // called on it.
            if(alarmInfo.getVideoFileUrl().equals("")){
                btn_cameraPlay.setVisibility(View.GONE);
            }else{
                btn_cameraPlay.setVisibility(View.VISIBLE);
            }

            // Reset first so that a recycled row with no picture URL starts from the default
            // image, not the previous item's picture, and a load still pending for it is cancelled.
            Glide.clear(img_camera);
            img_camera.setImageResource(R.drawable.home_po1);
            if(!alarmInfo.getPicFileUrl().equals("")) {
              Glide.with(context)
                  .load(alarmInfo.getPicFileUrl())
                  .placeholder(R.drawable.home_po1)
                  .into(img_camera);
            }
            // The checked state is reapplied from the record on every bind, because a recycled
            // row's CheckBox still holds the previous record's state.
            check_box.setChecked(alarmInfo.getChecked());
            // Visibility follows the adapter-wide flag set by the constructor or updateList, not
            // anything stored in the record.
            if(isCheckShow){
                check_box.setVisibility(View.VISIBLE);
            }else{
                check_box.setVisibility(View.GONE);
            }

        }
    }
}
