/*
 * Checks for app updates against a version server and fetches the latest download details. Both
 * request URLs and the local storage paths are built once, when the class first loads, so
 * MainActivity.getLocalVersion() and the external storage directory are read at that moment.
 * getLastestVersion and getDownloadUrl each send a GET with 10-second timeouts and unwrap the body
 * with stripCallback. They then read either the "result" field or a VersionInfo through Gson, and
 * give null on any failure.
 */
package com.ralviria.tykj.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.model.VersionInfo;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Description：版本检查
 */
public class VersionUtil {

	//版本服务器地址
	public static final String serverUrl = "http://203.0.113.10:9000";

	//检查更新
	public static final String checkUpdateUrl = serverUrl +
			"/jsp/version/checkUpdate.action?callback=?&versionNumber=" +
			MainActivity.getLocalVersion() + "&versionPlatform=7";

	//获取最新的版本更新地址
	public static final String getLatestVersionUrl = serverUrl +
			"/jsp/version/getLatestVersionUrl.action?callback=?&versionPlatform=7";

	//本地apk下载存储path
	public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separatorChar + "189tykj" + File.separatorChar;

	//apk存储path
	public static String apkPath = basePath + "tykjapk" + File.separatorChar;

	//临时下载path
	public static String tempPath = basePath + "tmpapk" + File.separatorChar;

	public static final int down_file = 7;
	public static final int down_cancle = 8;
	public static final int down_error = 9;
	public static final int totle_size = 1;
	public static final int down_size = 2;
	public static final int toast_flag = 6;
	public static final int down_reboot = 16;
	public static final int no_result = 17;
	public static final int obtained_version = 18;

	public static final String updateVersionType = "7";

	/**
	 * 获取版本号
	 * @return
	 */
	public static String getVerName(Context context) {
		// This value is returned only when the package lookup throws NameNotFoundException.
		String verName = "1.0.0";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verName = pi.versionName;
			return verName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verName;
	}

	/**
	 * 获取最新安装包版本
	 * @return
	 */
	public static String getLastestVersion() {
		String res = null;
		JSONObject jsonObject;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet requestGet = new HttpGet(checkUpdateUrl);

			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10000);

			HttpResponse response = client.execute(requestGet);
			// Any status other than 200 returns null without reading the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String content = stripCallback(EntityUtils.toString(response.getEntity(),
						"utf-8"));
				jsonObject = new JSONObject(content);
			} else {
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		} finally {
			// Runs on every exit path, including the early returns, and releases the client's
			// connections.
			client.getConnectionManager().shutdown();
		}

		try {
			// A missing "result" key or a failed read leaves res null.
			if (jsonObject.has("result")) {
				res = jsonObject.getString("result");
				Log.e("checkUpdateUrl", res);
			}
		} catch (Exception e) {

		}


		return res;
	}


	/**
	 * 获取需更新的版本下载路径
	 * @return
	 */
	public static VersionInfo getDownloadUrl() {
		VersionInfo res = null;
		String content;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet requestGet = new HttpGet(getLatestVersionUrl);

			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10000);

			HttpResponse response = client.execute(requestGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				content = stripCallback(EntityUtils.toString(response.getEntity(),
						"utf-8"));
			} else {
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		} finally {
			client.getConnectionManager().shutdown();
		}

		try {
			// A body that Gson cannot map throws inside this try, and the exception is swallowed,
			// so the result stays null.
			res = (VersionInfo) jsonToString(content, VersionInfo.class);
		} catch (Exception e) {

		}
		return res;
	}

	/**
	 * Trims the body, drops one leading "?", then removes the outer parentheses only if both ends
	 * have them. For example, "?({\"a\":1})" becomes {"a":1}, plain JSON passes through unchanged,
	 * and a trailing ";" keeps the parentheses in place.
	 */
	private static String stripCallback(String content) {
		String s = content.trim();
		if (s.startsWith("?")) {
			s = s.substring(1).trim();
		}
		if (s.startsWith("(") && s.endsWith(")")) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Parses json into an instance of pojoCalss with a new Gson and returns it as Object, so
	 * callers must cast the result.
	 */
	public static Object jsonToString(String json, Class pojoCalss) {
		Gson gson = new Gson();
		Object pojo = gson.fromJson(json, pojoCalss);
		return pojo;
	}

}
