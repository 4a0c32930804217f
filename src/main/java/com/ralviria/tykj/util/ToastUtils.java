/*
 * Shows short toasts: either plain text, or a hand-built vertical layout with an image above the
 * message, centred on screen.
 */
package com.ralviria.tykj.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A toast showing a picture above the message.
	 */
	public static void showTwo(Context context, String msg, int drawableRes) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView image = new ImageView(context);
		image.setImageResource(drawableRes);
		layout.addView(image);
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);
		// A Toast made with new has no view of its own, so it shows only the layout passed to
		// setView.
		Toast toast = new Toast(context);
		toast.setView(layout);
		// Zero offsets place the image-and-text layout at the exact centre of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
