/*
 * Shows one camera's current firmware version and either its latest version or a note that it is
 * already up to date. Both values come from the Terminal passed in the "terminal" extra, and no
 * request is made.
 */
package com.ralviria.tykj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.util.AppUtils;

/**
 * 固件版本: the current and the latest firmware version of one camera (extra "terminal"), as the
 * camera list reported them.
 */
public class CameraVersionActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_version);
		// The extra is required; without extras getExtras returns null and the screen fails to
		// open.
		Terminal terminal = (Terminal) getIntent().getExtras().get("terminal");
		((TextView) findViewById(R.id.txt_version)).setText("当前版本：" + terminal.getVersion());
		// If AppUtils.isEmpty reports the latest version empty, or it equals the current one, the
		// screen shows 已是最新版本. For example, current 1.2 and latest 1.3 shows 最新版本：1.3.
		String latest = terminal.getLatestVersion();
		((TextView) findViewById(R.id.txt_latest_version)).setText(
				AppUtils.isEmpty(latest) || latest.equals(terminal.getVersion()) ? "已是最新版本" : "最新版本：" + latest);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
	}
}
