/*
 * Folder paths for saved pictures, videos, screenshots and decoded output, all under one "189tykj"
 * folder on external storage.
 */
package com.ralviria.tykj.common;

import android.os.Environment;

/**
 * 文件路径公用类
 */
public class Path {
	/**
	 * Built once, when the class is first loaded. It keeps the storage path from that moment.
	 */
	public static final String IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
	         + "/189tykj/pictures";
	 
	 public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
	         + "/189tykj/videos";
	 
	 public static final String PRINTSCREEN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
	         + "/189tykj/printscreen";
	 public static final String DECODE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
	         + "/189tykj/decode";
}
