/*
 * Shows a swipeable, zoomable photo gallery. onCreate reads the "url" extra as a JSON array and
 * keeps each entry's "photo" string. A ViewPager adapter builds one SubsamplingScaleImageView per
 * page from those strings. The page listener and the first showPos call keep the "n/total" label
 * in step with the current page.
 */
package com.ralviria.tykj.freamwork.view.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralviria.tykj.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：extra "url" 是照片的JSON数组 [{"photo": 路径}]，从第 "currPos" 张开始，左右滑动切换，可缩放
 */
public class ImageActivity extends Activity {

    /**
     * Filled in onCreate before the adapter is set; getCount and instantiateItem read it from
     * there on.
     */
    private List<String> photos = new ArrayList<String>();
    private TextView txtPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        try {
            JSONArray url = new JSONArray(getIntent().getStringExtra("url"));
            for (int i = 0; i < url.length(); i++) {
                photos.add(url.getJSONObject(i).getString("photo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        txtPos = (TextView) findViewById(R.id.txt_image_pos);
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.pager_image);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the image view itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SubsamplingScaleImageView image = new SubsamplingScaleImageView(ImageActivity.this);
                image.setImage(ImageSource.uri(photos.get(position)));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view here pairs with addView in instantiateItem, so pages that
                // leave the pager are dropped from the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPos(position);
            }
        });
        // currPos arrives as a string extra; a value that is not a number throws
        // NumberFormatException here.
        int currPos = Integer.parseInt(getIntent().getStringExtra("currPos"));
        pager.setCurrentItem(currPos);
        // Called directly because setCurrentItem reports no page change when the position is
        // already current, as with position 0.
        showPos(currPos);
    }

    private void showPos(int position) {
        // The label counts from 1: position 2 of 5 photos shows "3/5".
        txtPos.setText((position + 1) + "/" + photos.size());
    }
}
