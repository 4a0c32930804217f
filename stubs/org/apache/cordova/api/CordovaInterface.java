// Stands in for Cordova 2's CordovaInterface (not served on Maven Central): the host a plug-in runs in.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
