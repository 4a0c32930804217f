package com.ralviria.tykj.util;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Utils {

	/** The bytes as one line of standard Base64 (the voice-clip upload's fileContent). */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
