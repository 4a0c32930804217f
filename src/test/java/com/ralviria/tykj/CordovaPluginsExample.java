package com.ralviria.tykj;

import android.content.res.XmlResourceParser;

import com.ralviria.stub.AlbumOps;
import com.ralviria.stub.ServiceStub;

import org.apache.cordova.DroidGap;
import org.apache.cordova.StandAlone;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Does the hybrid host's part for its plug-ins: with the service stand-in up and the app started,
 * starts the hybrid's start screen (StandAlone, a DroidGap), reads res/xml/config.xml, and calls
 * each plug-in's actions the way a page would, printing their results (null: no result yet, the
 * plug-in's work goes on in the background or waits for the user).
 * Run: mvn -o test -Dtest=CordovaPluginsExample
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsExample {

	/** The plug-in that config.xml registers under this name, joined to the host. */
	static Plugin plugin(DroidGap host, String name) throws Exception {
		XmlResourceParser xml = host.getResources().getXml(R.xml.config);
		for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
			if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
					&& name.equals(xml.getAttributeValue(null, "name"))) {
				Plugin plugin = (Plugin) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
				plugin.setContext(host);
				return plugin;
			}
		}
		throw new IllegalArgumentException("no plug-in " + name + " in config.xml");
	}

	/** What a page's cordova.exec(service, action, args) does, printed. */
	static PluginResult exec(DroidGap host, String name, String action, String args) throws Exception {
		PluginResult result = plugin(host, name).execute(action, new JSONArray(args), name + "." + action);
		String message = result == null || result.getMessage() == null ? "" : " " + result.getMessage();
		System.out.println(name + "." + action + args + " -> " + (result == null ? "null" : result.getStatus()) + message);
		return result;
	}

	@Test
	public void runPlugins() throws Exception {
		ServiceStub service = ServiceStub.start();
		try {
			service.state.addAccount("13800000000", "abc123");
			String session = service.state.newSession("13800000000");
			String gif = AlbumOps.addGif(service.state, "13800000000", "A1", "客厅",
					new SimpleDateFormat("yyyyMMdd").format(new Date())).get("GifAddress");
			Robolectric.buildActivity(MainActivity.class).setup();
			StandAlone host = Robolectric.buildActivity(StandAlone.class).setup().get();
			exec(host, "QueryPlugin", "queryAll", "[]");
			exec(host, "GifPlugin", "gif", "[\"13800000000\", \"" + session + "\"]");
			exec(host, "GifPlugin", "share", "[\"" + gif + "\"]");
			exec(host, "QrCodePlugin", "EncodeQrCode", "[\"http://mobile.example/camera?id=A100\", \"null\"]");
			exec(host, "TimePlugin", "setTime", "[]");
			exec(host, "TimePlugin", "getTime", "[]");
			exec(host, "CameraNamePlugin", "setCameraName", "[[\"客厅\", \"门口\"], [\"A1\", \"A2\"]]");
			exec(host, "CameraNamePlugin", "getCameraName", "[]");
		} finally {
			ServiceStub.stop();
		}
	}
}
