/*
 * Cordova plugin whose queryAll action returns every stored file path as a JSON array from the
 * local database.
 */
package com.ralviria.tykj;

import com.phonegap.api.Plugin;
import com.ralviria.tykj.component.db.DbUtil;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class QueryPlugin extends Plugin {
	/**
	 * Kept as a field, so an unknown action returns the previous call's result, which is null at
	 * first.
	 */
	PluginResult result = null;
	JSONArray jsonArray = new JSONArray();
	@Override
	public PluginResult execute(String action, JSONArray params, String callbackId) {
		try {
			if("queryAll".equals(action)){
				jsonArray = DbUtil.queryAllFilePath();
				if (jsonArray.length() == 0) {
					// An empty table is reported as the string "0" instead of an empty array, so
					// callers check for that value.
					result = new PluginResult(PluginResult.Status.OK, "0");
					return result;
				} else {
					result = new PluginResult(PluginResult.Status.OK, jsonArray);
				}
			}
		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}

}
