/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the history operations
 * (a camera's cloud recordings of a day, its SD-card recordings and their play URLs; the cloud
 * storage days are SettingsOps') and the files whose URLs the service hands out (GET /media/...: a placeholder
 * picture for .jpg, placeholder bytes for a clip).
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class HistoryOps {

	/** Account.extra keys of the recordings (each a map of the fields the service sends). */
	public static final String CLOUD_FILES = "history.cloudFiles", SD_FILES = "history.sdFiles";
	/** The camera answers queryVideoList this many recordings a page. */
	public static final int SD_PAGE_SIZE = 10;

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;

		// One day's cloud recordings of a camera (StartTime..EndTime, "yyyy-MM-dd HH:mm:ss"),
		// oldest first, PageSize a page.
		s.on("queryYunFile", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			List<Map<String, String>> files = select(HomeOps.list(st, account, CLOUD_FILES), text(req, "DevID"),
					text(req, "StartTime"), text(req, "EndTime"), 19, false);
			Map<String, Object> res = result(0);
			res.put("TotalRecordNum", String.valueOf(files.size()));
			String size = text(req, "PageSize");
			List<Map<String, String>> page = page(files, text(req, "PageNo"), size.equals("") ? 10 : Integer.parseInt(size));
			if (!page.isEmpty()) {
				Map<String, Object> list = new LinkedHashMap<String, Object>();
				list.put("YunFile", page);
				res.put("YunFileList", list);
			}
			return res;
		});

		// The SD-card recordings of an online camera between StartTime and EndTime
		// ("yyyyMMddHHmm"), newest first, SD_PAGE_SIZE a page.
		s.on("queryVideoList", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			if (!online(st, account, text(req, "DevId"))) {
				return result(1);
			}
			List<Map<String, String>> files = select(HomeOps.list(st, account, SD_FILES), text(req, "DevId"),
					text(req, "StartTime"), text(req, "EndTime"), 12, true);
			Map<String, Object> res = result(0);
			res.put("TotalCount", String.valueOf(files.size()));
			List<Map<String, String>> page = page(files, text(req, "PageNo"), SD_PAGE_SIZE);
			if (!page.isEmpty()) {
				Map<String, Object> list = new LinkedHashMap<String, Object>();
				list.put("VideoFile", page);
				res.put("List", list);
			}
			return res;
		});

		// Where one SD-card recording can be played: from the camera on the phone's network
		// (LocalIP/LocalPort), from the camera's public address (UpnpIP/UpnpPort), or relayed by
		// the service. A camera without an address gets 0.0.0.0, which the player skips.
		s.on("queryHistoryVideoHX", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			String devId = text(req, "DevId"), fileName = text(req, "FileName");
			Map<String, String> t = camera(st, account, devId);
			if (t == null || !"Y".equals(t.get("OnlineFlag")) || find(HomeOps.list(st, account, SD_FILES), devId, fileName) == null) {
				return result(1);
			}
			Map<String, Object> res = result(0);
			res.put("LocalPlayUrl", "http://" + address(t.get("LocalIP"), t.get("LocalPort")) + "/" + fileName);
			res.put("DirectPlayUrl", "http://" + address(t.get("UpnpIP"), t.get("UpnpPort")) + "/" + fileName);
			res.put("RelayPlayUrl", st.baseUrl + "media/sd/" + devId + "/" + fileName);
			String access = t.get("CurrAccessNum");
			res.put("CurrAccessNum", access == null ? "0" : access);
			return res;
		});

		s.context("/media/", ex -> {
			String url = st.baseUrl + ex.getRequestURI().getPath().substring(1);
			byte[] body = served(st, url) ? content(url) : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
			ex.close();
		});
	}

	/** Adds a one-minute cloud recording of a camera starting at startTime ("yyyy-MM-dd HH:mm:ss"). */
	public static Map<String, String> addCloudFile(ServiceState st, String account, String devId, String startTime,
			boolean alarm) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long start = f.parse(startTime).getTime();
		String stem = devId + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(start) + (alarm ? "_ALARM" : "");
		Map<String, String> m = new ConcurrentHashMap<String, String>();
		m.put("DevID", devId);
		m.put("StartTime", startTime);
		m.put("EndTime", f.format(start + 60000));
		m.put("FileSize", "2");
		m.put("FileName", stem + ".mp4");
		m.put("PictureUrl", st.baseUrl + "media/cloud/" + devId + "/" + stem + ".jpg");
		m.put("FileUrl", st.baseUrl + "media/cloud/" + devId + "/" + stem + ".mp4");
		HomeOps.list(st, account, CLOUD_FILES).add(m);
		return m;
	}

	/** Adds an SD-card recording of a camera: startTime "yyyyMMddHHmmss", seconds long. */
	public static Map<String, String> addSdFile(ServiceState st, String account, String devId, String startTime,
			int seconds) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		Map<String, String> m = new ConcurrentHashMap<String, String>();
		m.put("DevID", devId);
		m.put("StartTime", startTime);
		m.put("EndTime", f.format(f.parse(startTime).getTime() + seconds * 1000L));
		m.put("FileSize", String.valueOf(seconds * 65536L));
		m.put("FileName", "REC_" + startTime + ".mp4");
		HomeOps.list(st, account, SD_FILES).add(m);
		return m;
	}

	/** The camera's recordings whose StartTime (first n characters) lies in from..to, by time. */
	private static List<Map<String, String>> select(List<Map<String, String>> all, String devId, String from,
			String to, int n, boolean newestFirst) {
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : all) {
			String t = m.get("StartTime").substring(0, n);
			if (m.get("DevID").equals(devId) && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
				files.add(m);
			}
		}
		Comparator<Map<String, String>> byTime = new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return a.get("StartTime").compareTo(b.get("StartTime"));
			}
		};
		Collections.sort(files, newestFirst ? Collections.reverseOrder(byTime) : byTime);
		return files;
	}

	/** The pageNo'th (from 1) slice of size items. */
	private static List<Map<String, String>> page(List<Map<String, String>> items, String pageNo, int size) {
		int from = Math.min(items.size(), (Integer.parseInt(pageNo) - 1) * size);
		return new ArrayList<Map<String, String>>(items.subList(from, Math.min(items.size(), from + size)));
	}

	private static Map<String, String> find(List<Map<String, String>> files, String devId, String fileName) {
		for (Map<String, String> m : files) {
			if (m.get("DevID").equals(devId) && m.get("FileName").equals(fileName)) {
				return m;
			}
		}
		return null;
	}

	static Map<String, String> camera(ServiceState st, String account, String devId) {
		for (Map<String, String> t : st.cameras(account)) {
			if (devId.equals(t.get("DevID"))) {
				return t;
			}
		}
		return null;
	}

	private static boolean online(ServiceState st, String account, String devId) {
		Map<String, String> t = camera(st, account, devId);
		return t != null && "Y".equals(t.get("OnlineFlag"));
	}

	private static String address(String ip, String port) {
		return (ip == null || ip.equals("") ? "0.0.0.0" : ip) + ":" + (port == null || port.equals("") ? "80" : port);
	}

	/** Whether some account's recordings or alarms name this URL (an SD recording by its relay path). */
	@SuppressWarnings("unchecked")
	private static boolean served(ServiceState st, String url) {
		for (ServiceState.Account a : st.accounts.values()) {
			for (Object list : a.extra.values()) {
				if (!(list instanceof List)) {
					continue;
				}
				for (Object o : (List<Object>) list) {
					Map<String, String> m = o instanceof Map ? (Map<String, String>) o : null;
					if (m != null && (m.containsValue(url) || url.endsWith("/sd/" + m.get("DevID") + "/" + m.get("FileName")))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** A grey picture for .jpg, else a few bytes standing for the clip. */
	private static byte[] content(String url) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (url.endsWith(".jpg")) {
			BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 180; y++) {
				for (int x = 0; x < 320; x++) {
					picture.setRGB(x, y, 0x30405A);
				}
			}
			ImageIO.write(picture, "jpg", out);
		} else {
			out.write(("placeholder clip " + url + "\n").getBytes("UTF-8"));
		}
		return out.toByteArray();
	}
}
