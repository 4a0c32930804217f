// Stands in for Cordova 2's LOG (not served on Maven Central): writes to Android's log.
package org.apache.cordova.api;

import android.util.Log;

public class LOG {
	public static void d(String tag, String s) {
		Log.d(tag, s);
	}
}
