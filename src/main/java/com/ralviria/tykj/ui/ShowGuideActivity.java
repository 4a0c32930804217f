/*
 * Shows a swipeable first-run guide and then sends the user to LoginActivity. Creating the screen
 * records the local app version under the key showGuide. The pager then holds one full-screen
 * image per entry in pics, followed by an inflated page whose enter button starts LoginActivity
 * and closes the guide.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.ui.adapter.GuideViewPagerAdapter;
import com.ralviria.tykj.util.LocalStorageUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowGuideActivity extends BasicActivity {
	private ViewPager viewPager;
	private GuideViewPagerAdapter adapter;
	private List<View> list;
	/**
	 * Each drawable becomes one page, in order; adding an entry adds a page before the final enter
	 * page.
	 */
	private final static int[] pics={R.drawable.guide0,R.drawable.guide1};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_guide);
		initValue();
		initView();
	}

	private void initValue() {
		
		// Written as soon as the guide opens, before the user reaches the last page.
		LocalStorageUtil.setItem(this,"showGuide",MainActivity.getLocalVersion());
	}

	private void initView() {
		list = new ArrayList<View>();
		// One params object is shared by all image pages, and FIT_XY below stretches each image to
		// fill it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i =0; i < pics.length; i++) {
			ImageView v=new ImageView(this);
			v.setLayoutParams(params);
			v.setImageResource(pics[i]);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			list.add(v);
		}
		// Appended after the image pages, so the enter button appears only on the final page.
		View view0=LayoutInflater.from(this).inflate(R.layout.item_show_guide, null);
		Button btn_enter=(Button) view0.findViewById(R.id.btn_enter);

		ImageView guide_three=(ImageView) view0.findViewById(R.id.guide_three);
		btn_enter.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShowGuideActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				// Finishing after starting login keeps back from returning to the guide.
				finish();
				
			}
		});
		
		list.add(view0);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		adapter = new GuideViewPagerAdapter(this);
		// The adapter receives the full list, with the image pages first and the enter page last.
		adapter.setViews(list);
		viewPager.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_show_guide, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
