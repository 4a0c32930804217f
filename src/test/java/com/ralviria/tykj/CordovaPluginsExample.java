package com.ralviria.tykj;

import android.content.res.XmlResourceParser;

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

/**
 * Does the hybrid host's part for its plug-ins: starts the hybrid's start screen (StandAlone, a
 * DroidGap), reads res/xml/config.xml, and calls each plug-in's actions the way a page would,
 * printing their results. Run: mvn -o test -Dtest=CordovaPluginsExample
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
		System.out.println(name + "." + action + args + " -> "
				+ (result == null ? "null" : result.getStatus() + " " + result.getMessage()));
		return result;
	}

	@Test
	public void runPlugins() throws Exception {
		StandAlone host = Robolectric.buildActivity(StandAlone.class).setup().get();
		exec(host, "QrCodePlugin", "EncodeQrCode", "[\"http://mobile.example/camera?id=A100\", \"null\"]");
	}
}
