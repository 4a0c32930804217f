/*
 * Robolectric tests build MainActivity, then a StandAlone host, and call plug-ins through
 * CordovaPluginsExample.exec, which finds each plug-in in config.xml. Most tests call an action
 * that opens a dialog or loads data, answer the dialog as a user would where there is one, then
 * call the read-back action and check its message. Only the GIF test starts a ServiceStub, and it
 * stops the stub in finally.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.CordovaPluginsExample.exec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralviria.stub.AlbumOps;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.component.db.DbUtil;

import org.apache.cordova.StandAlone;
import org.apache.cordova.api.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The plug-ins that need the app's start (its database and MainActivity, the page host they
 * notify), called through config.xml as a page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsAppTest {
	private StandAlone host;

	@Before
	public void setUp() {
		// MainActivity is built before the host so the plug-ins find the app's database ready.
		Robolectric.buildActivity(MainActivity.class).setup();
		host = Robolectric.buildActivity(StandAlone.class).setup().get();
	}

	@Test
	public void timePluginKeepsThePickedTime() throws Exception {
		exec(host, "TimePlugin", "setTime", "[]");
		// setTime returns before the picker shows, so the looper is idled before the dialog is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", exec(host, "TimePlugin", "getTime", "[]").getMessage());
	}

	@Test
	public void cameraNamePluginGivesThePickedCamerasIdAndName() throws Exception {
		exec(host, "CameraNamePlugin", "setCameraName", "[[\"客厅\", \"门口\"], [\"A1\", \"A2\"]]");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView names = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Row 1 is 门口, whose id A2 sits at the same index of the second array. getCameraName
		// answers with the id, then the name.
		names.performItemClick(names.getChildAt(1), 1, 1);
		assertEquals("[\"A2\",\"门口\"]", exec(host, "CameraNamePlugin", "getCameraName", "[]").getMessage());
	}

	@Test
	public void queryPluginListsTheStoredFilesOrZeroWhenNone() throws Exception {
		// An empty store answers 0 rather than an empty array.
		assertEquals("0", exec(host, "QueryPlugin", "queryAll", "[]").getMessage());
		DbUtil.insertRecord("A1", 0, "snap.jpg", "/sdcard/189tykj/pictures/snap.jpg", "客厅", "");
		// The answer is a JSON array of the stored paths, with slashes escaped.
		assertEquals("[\"\\/sdcard\\/189tykj\\/pictures\\/snap.jpg\"]",
				exec(host, "QueryPlugin", "queryAll", "[]").getMessage());
	}

	@Test
	public void gifPluginReloadsTheAccountsGifsAndSharesOne() throws Exception {
		ServiceStub service = ServiceStub.start();
		try {
			service.state.addAccount("13800000000", "abc123");
			String session = service.state.newSession("13800000000");
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			String url = AlbumOps.addGif(service.state, "13800000000", "A1", "客厅", today).get("GifAddress");
			// An older local GIF row is stored first. After the reload, only today's A1 entry from
			// the stub remains.
			DbUtil.insertGif("http://service.example:9000/gif/old.gif", "A1", "客厅", "2020-01-01", "old");
			// the first call answers once the list is reloaded
			assertEquals(PluginResult.Status.OK, exec(host, "GifPlugin", "gif", "[\"13800000000\", \"" + session + "\"]").getStatus());
			assertEquals("[{\"photo\":\"A1_" + today + "\",\"preView\":\"A1_" + today + "\"}]", DbUtil.query("2").toString());

			exec(host, "GifPlugin", "share", "[\"" + url + "\"]");
			// share starts a chooser wrapping a send intent whose text is the GIF's address.
			Intent chooser = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			ServiceStub.stop();
		}
	}
}
