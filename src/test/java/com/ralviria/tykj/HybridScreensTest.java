/*
 * Robolectric tests for two web-based screens, both checked through the shadow WebView's last
 * loaded URL. Before each test a loopback HTTP server starts on a free port and serves the same
 * page, with one relative link, for every path; it is stopped after the test. The first test opens
 * MyWebView on that server, pulls the link out of the page itself, passes it to the view's
 * WebViewClient, and then presses back. The second test starts StandAlone and checks what it
 * registers and what it loads.
 */
package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.StandAlone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The hybrid version's screens: MyWebView and the hybrid start, StandAlone. */
@RunWith(RobolectricTestRunner.class)
public class HybridScreensTest {
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back through getAddress;
		// the second 0 keeps the default backlog.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The href is relative, so the test has to resolve it against the URL that was
				// loaded.
				byte[] page = "<html><body><a href=\"/help2.html\">更多</a></body></html>".getBytes("UTF-8");
				// The length is the byte count of the UTF-8 encoding, not the character count,
				// because the link text is not ASCII.
				exchange.sendResponseHeaders(200, page.length);
				OutputStream out = exchange.getResponseBody();
				out.write(page);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void myWebViewShowsTheServedPageAndFollowsItsLinksInPlace() throws Exception {
		// The port comes from the running server, so fetching this URL later reaches it.
		String url = "http://mobile.example:" + server.getAddress().getPort() + "/help.html";
		ActivityController<MyWebView> controller = Robolectric.buildActivity(MyWebView.class,
				new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("url", url)).setup();
		MyWebView screen = controller.get();
		WebView webView = (WebView) screen.findViewById(R.id.mywebview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		// The renderer's part: read the page and tap its link.
		InputStream in = new URL(url).openStream();
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		// find must succeed before group(1) is read; otherwise group throws IllegalStateException.
		assertTrue(link.find());
		// Resolving "/help2.html" against the loaded URL keeps its scheme, host and port and
		// replaces only the path.
		String linked = new URL(new URL(url), link.group(1)).toString();
		// A true return means the client took the link itself, and the next line checks that it
		// loaded the link into the same WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, linked));
		assertEquals(linked, shadowOf(webView).getLastLoadedUrl());

		screen.findViewById(R.id.btn_bck).performClick();
		// The back button finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void standAloneFillsTheResourceMapAndOpensTheHybridPages() {
		StandAlone start = Robolectric.buildActivity(StandAlone.class).setup().get();
		ClientApplication app = (ClientApplication) start.getApplication();
		assertEquals(Integer.valueOf(R.xml.config), app.resourceMap.get("beep"));
		// The web view is found by position, as the first child of the activity's content frame,
		// because it is looked up without an id.
		WebView pages = (WebView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/www/index.html", shadowOf(pages).getLastLoadedUrl());
	}
}
