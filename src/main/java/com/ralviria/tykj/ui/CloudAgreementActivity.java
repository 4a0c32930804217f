/*
 * Shows the cloud service agreement as a zoomable image. Glide downloads the picture to a local
 * file, that file is handed to a SubsamplingScaleImageView, and the back row finishes the
 * activity.
 */
package com.ralviria.tykj.ui;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;

import java.io.File;

public class CloudAgreementActivity extends BasicActivity {
	private RelativeLayout rlBack;
	private SubsamplingScaleImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_agreement);
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});

		imageView = (SubsamplingScaleImageView) findViewById(R.id.iv_agreement);
		// 下载图片
		Glide.with(this).load("http://www.vendor.example/portal/yccxy.jpg")
		.downloadOnly(new SimpleTarget<File>() {
			@Override
			public void onResourceReady(File resource,
					GlideAnimation<? super File> animation) {
				// The image is set only once the download is ready, at scale 1, with its top-left
				// corner at the origin and no rotation.
				imageView.setImage(ImageSource.uri(Uri.fromFile(resource)),
						new ImageViewState(1, new PointF(0, 0), 0));
			}
		});
	}
}
