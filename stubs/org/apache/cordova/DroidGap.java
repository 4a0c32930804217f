// Stands in for Cordova 2's DroidGap (not served on Maven Central): an Activity that shows its
// pages in a WebView and is the host (CordovaInterface) its plug-ins run in.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {
	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		setContentView(appView);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** Settings travel as the intent's extras, where the host reads them. */
	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	/** The splash time and images are not shown: the page is loaded at once. */
	public void loadUrl(String url, int time, String firstImage, String secondImage) {
		appView.loadUrl(url);
	}
}
