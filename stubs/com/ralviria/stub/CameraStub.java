/*
 * Stand-in for the camera, a device that cannot be had here. It answers the camera's Wi-Fi set-up
 * protocol (HTTP POST /wifi with GET_WIFI_REQ / SET_WIFI_REQ, which the real camera serves on
 * 192.168.0.1:8888 inside its own open hotspot named by its ID) on 127.0.0.1; the app is pointed
 * at it by the system property camera.address. Once given a network it sees and that network's
 * password, it leaves hotspot mode (hotspotOn turns false) and reports itself online to the
 * service stand-in.
 */
package com.ralviria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class CameraStub {

	/** A network the camera sees, with the password it takes (security 0: open). */
	private static class Network {
		final String ssid;
		final int security;
		final int signal;
		final String password;

		Network(String ssid, int security, int signal, String password) {
			this.ssid = ssid;
			this.security = security;
			this.signal = signal;
			this.password = password;
		}
	}

	public final String devId;
	private final ServiceState service;
	private final List<Network> networks = new CopyOnWriteArrayList<Network>();
	private final HttpServer server;
	/** Its own hotspot (SSID = devId) is up until it has joined a network. */
	public volatile boolean hotspotOn = true;
	/** The network it joined, or null. */
	public volatile String joined;

	/** A camera with this label (ID, code, model), known to the service, listening on 127.0.0.1:port. */
	public CameraStub(String devId, String devKey, String devCode, ServiceState service, int port) throws IOException {
		this.devId = devId;
		this.service = service;
		CameraOps.addDevice(service, devId, devKey, devCode);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wifi", this::wifi);
	}

	/** Adds a network in the camera's reach. */
	public CameraStub sees(String ssid, int security, int signal, String password) {
		networks.add(new Network(ssid, security, signal, password));
		return this;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void wifi(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		Network join = null;
		int status = 200;
		try {
			Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(ex.getRequestBody()).getDocumentElement();
			if (req.getTagName().equals("GET_WIFI_REQ")) {
				sb.append("<GET_WIFI_RES><Result>0</Result>");
				for (Network n : networks) {
					sb.append("<WifiSSID><SSID>").append(escape(n.ssid)).append("</SSID><Security>")
							.append(n.security).append("</Security><Signal>").append(n.signal)
							.append("</Signal></WifiSSID>");
				}
				sb.append("</GET_WIFI_RES>");
			} else if (req.getTagName().equals("SET_WIFI_REQ")) {
				String ssid = field(req, "SSID");
				for (Network n : networks) {
					if (n.ssid.equals(ssid) && (n.security == 0 || n.password.equals(field(req, "Password")))) {
						join = n;
					}
				}
				sb.append("<SET_WIFI_RES><Result>").append(join != null ? 0 : 1).append("</Result></SET_WIFI_RES>");
			} else {
				status = 400;
			}
		} catch (Exception e) {
			status = 400;
		}
		byte[] b = sb.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
		if (join != null) {
			joined = join.ssid;
			hotspotOn = false;
			CameraOps.setOnline(service, devId, true);
		}
	}

	private static String field(Element e, String name) {
		return e.getElementsByTagName(name).getLength() > 0 ? e.getElementsByTagName(name).item(0).getTextContent() : "";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
