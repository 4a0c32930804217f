/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the album's daily GIFs
 * (each account's list, the GIF files themselves, deleting them) and the daily-GIF settings
 * (switch and compound rule).
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class AlbumOps {

	/** Account.extra keys: the GIFs (GifAddress, Tcode, Tname, GifDate, PICNAME) and the compound rule. */
	public static final String GIFS = "gifs", RULE = "gifRule";

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;

		// The account's GIFs dated StartDate..EndDate (yyyyMMdd), of camera Tname or all ("").
		s.on("queryUserGif", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			List<Map<String, String>> gifs = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : HomeOps.list(st, account, GIFS)) {
				String day = g.get("GifDate").substring(0, 8);
				if (day.compareTo(text(req, "StartDate")) >= 0 && day.compareTo(text(req, "EndDate")) <= 0
						&& (text(req, "Tname").equals("") || text(req, "Tname").equals(g.get("Tname")))) {
					gifs.add(g);
				}
			}
			Map<String, Object> res = result(0);
			if (!gifs.isEmpty()) {
				Map<String, Object> list = new LinkedHashMap<String, Object>();
				list.put("Gif", gifs);
				res.put("GifList", list);
			}
			return res;
		});

		// PICNAME: the comma-joined names of the GIFs to delete; names that are no GIF are passed over.
		s.on("deleGif", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			List<String> names = Arrays.asList(text(req, "PICNAME").split(","));
			List<Map<String, String>> gifs = HomeOps.list(st, account, GIFS);
			for (Map<String, String> g : gifs) {
				if (names.contains(g.get("PICNAME"))) {
					gifs.remove(g);
				}
			}
			return result(0);
		});

		s.on("setDailyPicFlag", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			st.accounts.get(account).dayCaptureFlag = text(req, "DayCaptureFlag");
			return result(0);
		});

		// StartHour, EndHour (0..23, end 0 = next day's midnight), Interval (1..4 = 15..60 minutes).
		s.on("setPictureCompoundRule", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> rule = new ConcurrentHashMap<String, String>();
			for (String f : new String[] { "StartHour", "EndHour", "Interval" }) {
				rule.put(f, text(req, f));
			}
			st.accounts.get(account).extra.put(RULE, rule);
			return result(0);
		});

		// The rule last set; empty fields while none is set.
		s.on("queryPictureCompoundRule", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Object rule = st.accounts.get(account).extra.get(RULE);
			Map<String, Object> res = result(0);
			for (String f : new String[] { "StartHour", "EndHour", "Interval" }) {
				res.put(f, rule == null ? "" : ((Map<?, ?>) rule).get(f));
			}
			return res;
		});

		// The GIF files whose URLs queryUserGif hands out: /gif/<PICNAME>.gif
		s.context("/gif/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/gif/".length()).replace(".gif", "");
			byte[] body = null;
			for (ServiceState.Account a : st.accounts.values()) {
				for (Map<String, String> g : HomeOps.list(st, a.account, GIFS)) {
					if (g.get("PICNAME").equals(name)) {
						body = picture("gif", Color.ORANGE);
					}
				}
			}
			ex.getResponseHeaders().set("Content-Type", "image/gif");
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
			ex.close();
		});
	}

	/** Adds a daily GIF of a camera, dated day (yyyyMMdd), to the account's list; returns its fields. */
	public static Map<String, String> addGif(ServiceState st, String account, String devId, String devName, String day) {
		Map<String, String> g = new ConcurrentHashMap<String, String>();
		String name = devId + "_" + day;
		g.put("PICNAME", name);
		g.put("GifAddress", st.baseUrl + "gif/" + name + ".gif");
		g.put("Tcode", devId);
		g.put("Tname", devName);
		g.put("GifDate", day);
		HomeOps.list(st, account, GIFS).add(g);
		return g;
	}

	/** A small picture of one colour in the given ImageIO format. */
	static byte[] picture(String format, Color color) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
