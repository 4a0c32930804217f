/*
 * Cordova plugin with two actions that run on the calling thread. "gif" takes an account and login
 * session, clears stored GIF records and reloads the GIF list from the web service on a worker
 * thread, then waits for it to finish. "share" opens the system chooser to send a GIF address as
 * plain text.
 */
package com.ralviria.tykj;

import android.app.Activity;
import android.content.Intent;

import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.util.WsUtil;
import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class GifPlugin extends Plugin {
	Activity activity;
	/**
	 * Kept as a field, so an action that matches neither branch returns whatever the last call
	 * left, which is null at first.
	 */
	PluginResult result = null;
	JSONArray jsonArray = new JSONArray();
	String gifUrl, account, loginSession;

	@Override
	public PluginResult execute(String action, JSONArray params, String callbackId) {
		activity = cordova.getActivity();
		try {
			if ("gif".equals(action)) {
				account = params.getString(0).toString();
				loginSession = params.getString(1).toString();
				Thread gifThread = new Thread(new Runnable() {
					@Override
					public void run() {
						DbUtil.delGif();
						WsUtil.initGifList(account, loginSession);
						result = new PluginResult(PluginResult.Status.OK);
					}
				});
				gifThread.start();
				// join blocks execute until the database clear and list reload finish, and makes
				// sure the result written by the worker thread is seen here.
				gifThread.join();
			} else if ("share".equals(action)) {
				gifUrl = params.getString(0).toString();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (gifUrl != null) {
					intent.putExtra(Intent.EXTRA_TEXT, gifUrl);
					Intent pickIntent = Intent.createChooser(intent, "分享gif图片");
					activity.startActivityForResult(pickIntent, 1);
					result = new PluginResult(PluginResult.Status.OK);
				}
			}
		} catch (Exception e) {
			// A JSON index error or an interrupted join ends up here as an ERROR result.
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}
}
