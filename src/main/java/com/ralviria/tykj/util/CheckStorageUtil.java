package com.ralviria.tykj.util;

import android.os.Environment;

/**
 * 存储空间检查
 */
public class CheckStorageUtil {

	/** Room a talk-back clip needs: about a minute of 8 kHz µ-law plus its WAV copy. */
	private static final long VOICE_BYTES = 1024 * 1024;

	/** Whether the external storage, where the clips are recorded, is mounted and has room for one. */
	public static boolean checkStorageForVoice() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().getUsableSpace() > VOICE_BYTES;
	}
}
