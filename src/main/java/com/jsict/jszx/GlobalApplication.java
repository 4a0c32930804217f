package com.jsict.jszx;

import android.app.Application;

import java.util.HashMap;

/**
 * The hybrid app's Application: holds the name-to-resource-id map its pages' native parts read.
 */
public class GlobalApplication extends Application {
	public HashMap<String, Integer> resourceMap;
}
