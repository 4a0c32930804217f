package com.ralviria.tykj;

import android.app.Activity;
import android.content.Context;

import com.jsict.jszx.GlobalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities so that exit and logout can close them. It is also
 * the hybrid start's GlobalApplication (org.apache.cordova.StandAlone casts to it).
 */
public class ClientApplication extends GlobalApplication {

	private static ClientApplication instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ClientApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Closes the open instances of the given screen.
	 */
	public void removeOtherSingleActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
				activityList.remove(activity);
			}
		}
	}

	/**
	 * Closes every open screen.
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
