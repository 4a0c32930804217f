// Stands in for Cordova 2's legacy plug-in base class (not served on Maven Central). The host
// hands each plug-in its context with setContext, then calls execute for each action a page asks for.
package org.apache.cordova.api;

import android.app.Activity;

import org.json.JSONArray;

public abstract class Plugin {
	public CordovaInterface cordova;
	public Activity ctx;

	public void setContext(CordovaInterface cordova) {
		this.cordova = cordova;
		this.ctx = cordova.getActivity();
	}

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
