/*
 * A ListView that measures itself tall enough for all its rows, so it can sit inside a ScrollView
 * without scrolling itself.
 */
package com.ralviria.tykj.freamwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的列表：高度撑开到全部条目，可放在 ScrollView 里。
 */
public class HXListView extends ListView {

    public HXListView(Context context) {
        super(context);
    }

    public HXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge limit lets the list take its full content height; MAX_VALUE
        // >> 2 fits in MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
