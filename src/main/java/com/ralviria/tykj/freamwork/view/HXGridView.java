/*
 * A GridView that measures itself tall enough for all its items, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.ralviria.tykj.freamwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的网格：高度撑开到全部条目，可放在列表行或 ScrollView 里。
 */
public class HXGridView extends GridView {

    public HXGridView(Context context) {
        super(context);
    }

    public HXGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge limit lets the grid take its full content height; MAX_VALUE
        // >> 2 fits in MeasureSpec's 30 size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
