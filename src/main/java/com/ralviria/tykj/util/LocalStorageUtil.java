package com.ralviria.tykj.util;

import android.content.Context;

/**
 * Small key/value store of the app; an absent key reads as "".
 */
public class LocalStorageUtil {

	private static final String NAME = "localStorage";

	public static String getItem(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setItem(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
