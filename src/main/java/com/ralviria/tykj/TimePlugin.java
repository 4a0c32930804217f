/*
 * Cordova plugin for picking a time of day. setTime opens a 24-hour picker on the UI thread, set
 * to the current time. When the user confirms, the plugin stores the choice as HH:mm in the static
 * time field and in jsonObject, then calls the page's rr() function. getTime returns the stored
 * value, or "" if none has been set yet.
 */
package com.ralviria.tykj;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.phonegap.api.Plugin;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimePlugin extends Plugin {
	private TimePickerDialog tpd;
	private String hour, min;
	/**
	 * Static, so the last chosen time is shared by every plugin instance for the whole process.
	 */
	private static String time;
	JSONObject jsonObject = new JSONObject();
	Activity activity;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		activity = cordova.getActivity();
		PluginResult result = null;
		if (action.equals("setTime")) {
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 时间监听事件
					TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
							// Zero-pads both parts, so 9 and 5 become "09:05".
							if (hourOfDay < 10) {
								hour = "0" + hourOfDay;
							} else {
								hour = hourOfDay + "";
							}
							if (minute < 10) {
								min = "0" + minute;
							} else {
								min = minute + "";
							}
							time = hour + ":" + min;
							try {
								jsonObject.put("Time", time);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							tpd.dismiss();
							// The page is told through rr(); the JavaScript try/catch ignores a
							// page that has no such function.
							MainActivity.mainActivity.sendJavascript(
											"try{rr();}catch(e){}");
						}
					};
					Calendar dd = Calendar.getInstance(TimeZone.getDefault());
					int hourOfDay = dd.get(Calendar.HOUR_OF_DAY);// 当前小时
					int minute = dd.get(Calendar.MINUTE);// 当前分钟
					tpd = new TimePickerDialog(activity, otsl, hourOfDay,
							minute, true);
					tpd.show();
				}
			});
			// The dialog has only been posted, not answered, so this returns the time stored
			// before, which is null on the first call; the page reads the new value with getTime
			// after rr() fires.
			result = new PluginResult(PluginResult.Status.OK, time);
		} else if (action.equals("getTime")) {
			if(time == null){
				// Replaces null with "" so callers always get a string.
				time = "";
			}
			result = new PluginResult(PluginResult.Status.OK, time);
		}
		return result;
	}
}
