/*
 * Adds a hidden text header above an inflated ListView and watches the list's touches. A downward
 * drag that starts while the list is scrolled to its top shows the header. Releasing it past the
 * threshold marks the view as refreshing and calls the listener. While refreshing, touches are
 * ignored until finishRefreshing hides the header again. onTouch always returns false, so the list
 * keeps scrolling normally.
 */
package com.ralviria.tykj.ui.confdev;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新：包住一个 ListView，列表在顶部时向下拉过 60dp 松手即回调 onRefresh，
 * 刷新完成后由调用方 finishRefreshing()。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DP = 60;

	private PullToRefreshListener listener;
	private TextView header;
	private ListView listView;
	private float downY = -1;
	private boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		// The header is added in the constructor, before the XML children, so it stays the first
		// child and sits above the list.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
				listView.setOnTouchListener(this);
			}
		}
	}

	/** @param id 调用方给的刷新控件编号（只有一个列表时不用） */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
	}

	public void finishRefreshing() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (refreshing) {
			return false;
		}
		float pull = event.getRawY() - downY;
		// The threshold is in pixels: at density 2.0, 60 dp is 120 px, so a 130 px drag counts as
		// far. pull only matters when downY is at least 0.
		boolean far = pull > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean atTop = listView.getChildCount() == 0
					|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
			// -1 marks a gesture that did not start at the top, so the MOVE and UP branches then
			// do nothing.
			downY = atTop ? event.getRawY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && pull > 0) {
				header.setVisibility(VISIBLE);
				header.setText(far ? "释放立即刷新" : "下拉可以刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && far) {
				refreshing = true;
				header.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				header.setVisibility(GONE);
			}
			downY = -1;
			break;
		default:
			break;
		}
		return false;
	}
}
