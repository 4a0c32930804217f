package com.ralviria.tykj.util.progress;

import android.content.Context;

/**
 * The same waiting dialog as {@link com.ralviria.tykj.CustomProgress}.
 */
public class CustomProgress extends com.ralviria.tykj.CustomProgress {

	public CustomProgress(Context context) {
		super(context);
	}
}
