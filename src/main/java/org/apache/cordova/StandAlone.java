/*
 * Starts the Cordova web app: it sets a splash image, fills the application-wide map from names to
 * resource IDs, then loads the bundled start page.
 */
package org.apache.cordova;

import android.os.Bundle;

import com.ant.liao.R;
import com.jsict.jszx.GlobalApplication;

import java.util.HashMap;

public class StandAlone extends DroidGap {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setIntegerProperty("splashscreen", R.drawable.icon);
		initResourceMap();
		super.setIntegerProperty("splashscreen_center", R.drawable.icon);
		// The second argument is 20 * 1000 = 20000 and the two file paths are passed on as given.
		super.loadUrl("file:///android_asset/www/index.html", 20 * 1000,
				"/sdcard/1.jpg", "/sdcard/2.png");
	}
	private void initResourceMap(){
		 GlobalApplication phoneApp = (GlobalApplication)getApplication();
		 // The map lives on the application object and is created only when it is still null, so
		 // entries from an earlier launch stay and a repeated key is simply overwritten.
		 if(null == phoneApp.resourceMap)
			 phoneApp.resourceMap = new HashMap<String, Integer>();
		 phoneApp.resourceMap.put("preview_view", com.ralviria.tykj.R.dimen.appkefu_indicator_right_padding);
		 phoneApp.resourceMap.put("beep", com.ralviria.tykj.R.xml.config);
		 phoneApp.resourceMap.put("code_main", R.string.hello);
		 phoneApp.resourceMap.put("viewfinder_view", com.ralviria.tykj.R.dimen.appkefu_indicator_corner_radius);
		 // Some entries are stored as literal integers rather than R constants; they go into the
		 // map unchanged.
		 phoneApp.resourceMap.put("viewfinder_mask", 2131099671);
		 phoneApp.resourceMap.put("result_view", 2131099657);
		 phoneApp.resourceMap.put("viewfinder_frame", 2131099669);
		 phoneApp.resourceMap.put("viewfinder_laser", 2131099670);
		 phoneApp.resourceMap.put("possible_result_points", 2131099652);
		 phoneApp.resourceMap.put("exit_dlg_title", com.ralviria.tykj.R.color.appkefu_dialog_title_text);
		 phoneApp.resourceMap.put("exit_dlg_message", com.ralviria.tykj.R.color.appkefu_dialog_body_text);
		 phoneApp.resourceMap.put("exit_dlg_ok_btn", com.ralviria.tykj.R.color.appkefu_dialog_form_text);
		 phoneApp.resourceMap.put("exit_dlg_cancel_btn", com.ralviria.tykj.R.color.appkefu_dialog_button_negative);
		 phoneApp.resourceMap.put("webpage", com.ralviria.tykj.R.layout.add_dev_manual);
		 phoneApp.resourceMap.put("webpage_btn", com.ralviria.tykj.R.dimen.appkefu_popup_menu_width);
		 phoneApp.resourceMap.put("webpage_webview", com.ralviria.tykj.R.dimen.appkefu_header_footer_left_right_padding);
		 phoneApp.resourceMap.put("webpage_title", com.ralviria.tykj.R.dimen.appkefu_popup_menu_yoff);
		 
		 phoneApp.resourceMap.put("small_image_layout", com.ralviria.tykj.R.layout.activity_tag_list);
		
	}
}
