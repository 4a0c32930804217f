/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the live-view operations
 * (play URLs, PTZ, focus, voice clips) and camera shares, plus the voice-clip upload
 * (HTTP POST /tykdFtpServer/ftpsvr/uploadFtpFile.action) and the clips it hands out.
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LiveOps {

	/** Focus steps a lens has; setFocusHX answers 1 at either end. */
	static final int FOCUS_STEPS = 5;

	/**
	 * The camera commands an account sent, oldest first, e.g. "getPlayUrlHX CAM1 2",
	 * "ptzControl CAM1 3", "setFocusHX CAM1 1", "voiceControl CAM1 &lt;fileId&gt; &lt;url&gt; &lt;length&gt;".
	 */
	@SuppressWarnings("unchecked")
	public static List<String> commands(ServiceState st, String account) {
		return (List<String>) extra(st, account, "live.commands", new CopyOnWriteArrayList<String>());
	}

	/** The account's shares by DevID: StartTime, EndTime, Title, Summary, Address, ShareUrl, FullshareUrl, Status. */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> shares(ServiceState st, String account) {
		return (Map<String, Map<String, String>>) extra(st, account, "live.shares",
				new ConcurrentHashMap<String, Map<String, String>>());
	}

	private static Object extra(ServiceState st, String account, String key, Object empty) {
		Map<String, Object> extra = st.accounts.get(account).extra;
		Object v = extra.get(key);
		if (v == null) {
			extra.put(key, empty);
			v = empty;
		}
		return v;
	}

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;
		// uploaded clips by fileID without its extension
		final Map<String, byte[]> clips = new ConcurrentHashMap<String, byte[]>();

		// Local and direct URLs come from the camera's LocalIP/LocalPort and UpnpIP/UpnpPort
		// (0.0.0.0, which the players skip, when it has none); the relay is this service's port.
		s.on("getPlayUrlHX", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> cam = camera(st, account, text(req, "DevID"));
			if (cam == null || !"Y".equals(cam.get("OnlineFlag"))) {
				return result(1);
			}
			String stream = cam.get("DevID") + "_" + text(req, "StreamType");
			URI base = URI.create(st.baseUrl);
			commands(st, account).add("getPlayUrlHX " + cam.get("DevID") + " " + text(req, "StreamType"));
			Map<String, Object> res = result(0);
			res.put("CurrAccessNum", cam.containsKey("CurrAccessNum") ? cam.get("CurrAccessNum") : "1");
			res.put("LocalPlayUrl", url(cam.get("LocalIP"), cam.get("LocalPort"), stream));
			res.put("DirectPlayUrl", url(cam.get("UpnpIP"), cam.get("UpnpPort"), stream));
			res.put("RelayPlayUrl", url(base.getHost(), String.valueOf(base.getPort()), stream));
			return res;
		});

		// -1: the camera has no PTZ (same rule as the live view's PTZ controls).
		s.on("ptzControl", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> cam = camera(st, account, text(req, "DevID"));
			if (cam == null || !("1".equals(cam.get("PtzFlag")) || "Y".equalsIgnoreCase(cam.get("CloudsControlFlag")))) {
				return result(-1);
			}
			commands(st, account).add("ptzControl " + cam.get("DevID") + " " + text(req, "PtzDirection"));
			return result(0);
		});

		// FocusParam 1 one step in, 2 one step out, 0 stop; 1 at the end of the lens' range.
		s.on("setFocusHX", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> cam = camera(st, account, text(req, "DevID"));
			if (cam == null || !"1".equals(cam.get("Hx_focusFlag"))) {
				return result(-1);
			}
			String param = text(req, "FocusParam");
			commands(st, account).add("setFocusHX " + cam.get("DevID") + " " + param);
			int level = cam.containsKey("FocusLevel") ? Integer.parseInt(cam.get("FocusLevel")) : 0;
			int next = param.equals("1") ? level + 1 : param.equals("2") ? level - 1 : level;
			if (next < 0 || next > FOCUS_STEPS) {
				return result(1);
			}
			cam.put("FocusLevel", String.valueOf(next));
			return result(0);
		});

		// The camera plays a clip uploaded before; -1 for an unknown clip.
		s.on("voiceControl", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> cam = camera(st, account, text(req, "DevID"));
			if (cam == null || !clips.containsKey(text(req, "FileID"))) {
				return result(-1);
			}
			commands(st, account).add("voiceControl " + cam.get("DevID") + " " + text(req, "FileID") + " "
					+ text(req, "FileURL") + " " + text(req, "FileLength"));
			return result(0);
		});

		// Status 1 asks for the running share (EndTime not passed yet); TotalRecordNum is always there.
		s.on("queryTransferShareLogs", req -> {
			String account = st.accountOf(req);
			Map<String, Object> res = result(account == null ? 2 : 0);
			if (account == null) {
				res.put("TotalRecordNum", "0");
				return res;
			}
			Map<String, String> share = shares(st, account).get(text(req, "DevID"));
			if (share != null && "1".equals(share.get("Status")) && share.get("EndTime").compareTo(now()) > 0) {
				res.put("TotalRecordNum", "1");
				Map<String, Object> log = new LinkedHashMap<String, Object>();
				for (String f : new String[] { "StartTime", "EndTime", "ShareUrl", "FullshareUrl", "Title", "Summary", "Address" }) {
					log.put(f, share.get(f));
				}
				Map<String, Object> list = new LinkedHashMap<String, Object>();
				list.put("TransferShareLog", log);
				res.put("TransferShareLogList", list);
			} else {
				res.put("TotalRecordNum", "0");
			}
			return res;
		});

		s.on("saveTransferShareLog", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			if (camera(st, account, text(req, "DevID")) == null) {
				return result(1);
			}
			Map<String, String> share = new ConcurrentHashMap<String, String>();
			String id = UUID.randomUUID().toString().replace("-", "");
			share.put("ShareUrl", "share/" + id);
			share.put("FullshareUrl", st.baseUrl + "share/" + id);
			share.put("Status", "1");
			copyShareFields(req, share);
			shares(st, account).put(text(req, "DevID"), share);
			Map<String, Object> res = result(0);
			res.put("ShareUrl", share.get("ShareUrl"));
			res.put("FullshareUrl", share.get("FullshareUrl"));
			return res;
		});

		// Status 2 stops the share; 1 runs it again with the times and texts sent.
		s.on("setTransferShareStatus", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> share = shares(st, account).get(text(req, "DevID"));
			if (share == null) {
				return result(1);
			}
			if (text(req, "Status").equals("1")) {
				copyShareFields(req, share);
			}
			share.put("Status", text(req, "Status"));
			return result(0);
		});

		s.context("/tykdFtpServer/ftpsvr/uploadFtpFile.action", ex -> {
			Map<String, String> form = form(ex);
			String fileId = String.valueOf(form.get("fileID"));
			String json;
			if (!String.valueOf(form.get("account")).equals(st.sessions.get(String.valueOf(form.get("loginSession"))))
					|| !fileId.contains(".") || form.get("fileContent") == null) {
				json = "{\"result\":\"1\"}";
			} else {
				clips.put(fileId.substring(0, fileId.lastIndexOf('.')), Base64.getDecoder().decode(form.get("fileContent")));
				json = "{\"result\":\"0\",\"fileID\":\"" + fileId + "\",\"fileURL\":\"" + st.baseUrl + "voice/clip/"
						+ fileId + "\"}";
			}
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		});

		s.context("/voice/clip/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/voice/clip/".length());
			byte[] clip = name.contains(".") ? clips.get(name.substring(0, name.lastIndexOf('.'))) : null;
			if (clip == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "audio/wav", clip);
			}
		});
	}

	private static Map<String, String> camera(ServiceState st, String account, String devId) {
		for (Map<String, String> cam : st.cameras(account)) {
			if (devId.equals(cam.get("DevID"))) {
				return cam;
			}
		}
		return null;
	}

	private static String url(String host, String port, String stream) {
		boolean known = host != null && !host.isEmpty() && port != null && !port.isEmpty();
		return "rtsp://" + (known ? host + ":" + port : "0.0.0.0:554") + "/" + stream;
	}

	private static void copyShareFields(Map<String, Object> req, Map<String, String> share) {
		for (String f : new String[] { "StartTime", "EndTime", "Title", "Summary", "Address" }) {
			share.put(f, text(req, f));
		}
	}

	/** yyyyMMddHHmmss, the form of the share times. */
	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body.toByteArray(), StandardCharsets.US_ASCII).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
