/*
 * A two-tab switch that inflates its layout and moves the selection between a cloud tab and an SD
 * card tab. The cloud tab starts selected. Tapping either title first calls the registered
 * OnSegmentSelectListener with the tapped title and its index, TAB_CLOUD or TAB_SDCARD. It then
 * marks the tapped tab's container and text selected and the other tab's unselected. The listener
 * is called without a null check, so it must be set before the first tap.
 */
package com.ralviria.tykj.freamwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tykj.R;

/**
 * 视频云图切换的视图
 */
public class SegmentControllerView extends RelativeLayout {
    private TextView tvCloudTitle;
    private TextView tvSDCardTitle;
    private RelativeLayout rlCloudTitle;
    private RelativeLayout rlSDCardTitle;

    public SegmentControllerView(Context context) {
        super(context);
        initView();
    }

    public SegmentControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SegmentControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The fields are looked up after inflation because the views come from the inflated layout
     * attached to this view.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.view_segment_controller, this);
        rlCloudTitle = (RelativeLayout) findViewById(R.id.rl_cloud_title);
        rlSDCardTitle = (RelativeLayout) findViewById(R.id.rl_sdcard_title);
        tvCloudTitle = (TextView) findViewById(R.id.tv_cloud_title);
        tvSDCardTitle = (TextView) findViewById(R.id.tv_sdcard_title);

        // Sets the initial state without notifying the listener.
        rlCloudTitle.setSelected(true);
        tvCloudTitle.setSelected(true);

        tvCloudTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the selection changes, so it sees the previous
                // selection. Tapping the already selected tab still notifies it.
                onSegmentSelectListener.setOnSelect(tvCloudTitle, TAB_CLOUD);

                rlCloudTitle.setSelected(true);
                tvCloudTitle.setSelected(true);
                rlSDCardTitle.setSelected(false);
                tvSDCardTitle.setSelected(false);
            }
        });
        tvSDCardTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSegmentSelectListener.setOnSelect(tvSDCardTitle, TAB_SDCARD);

                rlCloudTitle.setSelected(false);
                tvCloudTitle.setSelected(false);
                rlSDCardTitle.setSelected(true);
                tvSDCardTitle.setSelected(true);
            }
        });
    }

    /**
     * Indexes passed to the listener.
     */
    public static final int TAB_CLOUD = 0;    //云
    public static final int TAB_SDCARD = 1;   //SD卡

    public interface OnSegmentSelectListener {
        public void setOnSelect(View view, int index);
    }

    /**
     * Public field, also settable through setOnSegmentSelectListener, and read on every tap.
     */
    public OnSegmentSelectListener onSegmentSelectListener;

    public void setOnSegmentSelectListener(OnSegmentSelectListener listener) {
        this.onSegmentSelectListener = listener;
    }
}
