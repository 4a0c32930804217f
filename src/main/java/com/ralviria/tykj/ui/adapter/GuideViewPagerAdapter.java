/*
 * ViewPager adapter that shows a list of prepared views, one per page. Each view serves as its own
 * page key.
 */
package com.ralviria.tykj.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the guide, one view each.
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	private List<View> views = new ArrayList<View>();

	/**
	 * The context is not kept; pages come only from setViews.
	 */
	public GuideViewPagerAdapter(Context context) {
	}

	public void setViews(List<View> views) {
		// The given list is kept as is, and notifyDataSetChanged makes the pager read getCount
		// again.
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adds the page view to the pager and returns that same view as the key. isViewFromObject
		// then matches the key by identity.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
