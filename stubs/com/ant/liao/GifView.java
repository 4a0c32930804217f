// Stands in for com.ant.liao.GifView (a GIF view library, not served on Maven Central):
// an ImageView that shows the first frame of the GIF it is given.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView {
	public enum GifImageType { COVER }

	private int showWidth, showHeight;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only the first frame is shown, at once, as COVER asks. */
	public void setGifImageType(GifImageType type) {
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
	}

	/** May be called from any thread; the frame is set on the view's own thread. */
	public void setGifImage(InputStream is) {
		Bitmap frame = BitmapFactory.decodeStream(is);
		if (frame == null) {
			return;
		}
		if (showWidth > 0 && showHeight > 0) {
			frame = Bitmap.createScaledBitmap(frame, showWidth, showHeight, true);
		}
		final Bitmap shown = frame;
		post(new Runnable() {
			@Override
			public void run() {
				setImageBitmap(shown);
			}
		});
	}
}
