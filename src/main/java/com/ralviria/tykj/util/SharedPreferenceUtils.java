/*
 * Stores and reads single values in the "config" preferences file. The runtime type of the value
 * being saved, or of the default when reading, picks boolean, long, int or string access. A key
 * should therefore be read with a default of the same type it was saved with.
 */
package com.ralviria.tykj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the app's preferences; the type of the default (or the value) picks the getter.
 */
public class SharedPreferenceUtils {

	private static final String NAME = "config";

	public static void saveData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Any other value, including floats and null, is stored as its String.valueOf text, so
			// a saved null becomes "null".
			editor.putString(key, String.valueOf(value));
		}
		// commit writes to disk before returning.
		editor.commit();
	}

	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		}
		// Strings and a null default land here; a null default stays null instead of becoming
		// "null".
		return sp.getString(key, defValue == null ? null : String.valueOf(defValue));
	}
}
