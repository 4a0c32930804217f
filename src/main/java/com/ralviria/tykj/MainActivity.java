package com.ralviria.tykj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralviria.tykj.common.Path;
import com.ralviria.tykj.component.db.DbUtil;
import com.ralviria.tykj.ui.LoginWelcomeActivity;
import com.ralviria.tykj.ui.ShowGuideActivity;
import com.ralviria.tykj.util.LocalStorageUtil;

/**
 * The launcher: opens the database, then the welcome screen, with the guide over it once per version.
 */
public class MainActivity extends Activity {

	public static MainActivity mainActivity;
	public static String IMG_PATH = Path.IMG_PATH;
	public static String VIDEO_PATH = Path.VIDEO_PATH;
	public static String PRINTSCREEN_PATH = Path.PRINTSCREEN_PATH;
	public static String DB_PATH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		getDatabasePath("tykj.db").getParentFile().mkdirs();
		DB_PATH = getDatabasePath("tykj.db").getPath();
		DbUtil.initDb(this);
		Intent welcome = new Intent(this, LoginWelcomeActivity.class);
		if (!getLocalVersion().equals(LocalStorageUtil.getItem(this, "showGuide"))) {
			// the welcome screen (with 注册) lies under the guide, where the login screen's back leads
			startActivities(new Intent[] { welcome, new Intent(this, ShowGuideActivity.class) });
		} else {
			startActivity(welcome);
		}
		finish();
	}

	public static String getLocalVersion() {
		try {
			Context context = ClientApplication.getAppContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public void sendJavascript(String js) {
		// The hybrid version's page took these scripts; this version holds no such page (no assets/www).
	}
}
