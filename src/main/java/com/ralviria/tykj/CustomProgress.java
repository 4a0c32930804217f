/*
 * Keeps a single waiting dialog tracked. show first closes the dialog held in the static
 * customProgress, then builds, configures and shows a new one. hideProgressDialog later dismisses
 * that dialog and forgets it.
 */
package com.ralviria.tykj;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The waiting dialog: a spinner and a message. The last one shown is closed by hideProgressDialog.
 */
public class CustomProgress extends Dialog {

	/**
	 * The dialog most recently made by show; null before any show and after hideProgressDialog.
	 */
	private static CustomProgress customProgress;
	private final TextView message;

	public CustomProgress(Context context) {
		super(context, R.style.dialog_action);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setTextColor(0xFFFFFFFF);
		layout.addView(message);
		layout.setBackgroundColor(0xCC000000);
		setContentView(layout);
	}

	public void setMessage(CharSequence msg) {
		message.setText(msg);
	}

	public static CustomProgress show(Context context, CharSequence msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Closing the previous dialog first means only one dialog is ever tracked, so a later
		// hideProgressDialog reaches the one now on screen.
		hideProgressDialog();
		customProgress = new CustomProgress(context);
		customProgress.setMessage(msg);
		customProgress.setCancelable(cancelable);
		customProgress.setOnCancelListener(cancelListener);
		customProgress.show();
		return customProgress;
	}

	public static void hideProgressDialog() {
		if (customProgress != null) {
			// dismiss can throw once the screen that showed the dialog is gone; the reference is
			// cleared whether or not it throws.
			try {
				customProgress.dismiss();
			} catch (Exception e) {
				// the screen that showed it is gone
			}
			customProgress = null;
		}
	}
}
