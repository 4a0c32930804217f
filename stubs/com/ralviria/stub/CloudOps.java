/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): cloud storage (giving a
 * camera one of the account's cloud space types, turning it off) and the WeChat-pay orders of
 * /cxf/WeChatPayServices. An order stays unpaid: only a test's own call (markPaid) pays it.
 * Also stands in for the vendor's web server that holds the cloud agreement picture
 * (http://www.vendor.example/portal/yccxy.jpg, port 80 or the property web.stub.port).
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudOps {

	/** Account.extra key: the account's orders. */
	public static final String ORDERS = "orders";
	/** Days of service a free licence gives. */
	public static final int LICENCE_DAYS = 365;

	private static HttpServer web;

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;

		// Gives camera DevID the space type StorageSpace and opens its cloud storage. A camera
		// without days left takes one of the account's free licences of that type.
		s.on("setYunSpace", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> camera = camera(st, account, text(req, "DevID"));
			if (camera == null) {
				return result(1);
			}
			SettingsOps.Settings settings = SettingsOps.of(s, account, camera.get("DevID"));
			if (settings.cloudDay <= 0) {
				Map<String, String> licence = null;
				for (Map<String, String> t : HomeOps.list(st, account, HomeOps.SPACE_TYPES)) {
					if (t.get("SpaceTypeID").equals(text(req, "StorageSpace")) && Integer.parseInt(t.get("FreeLicence")) > 0) {
						licence = t;
					}
				}
				if (licence == null) {
					return result(1);
				}
				licence.put("FreeLicence", String.valueOf(Integer.parseInt(licence.get("FreeLicence")) - 1));
				// Day (queryCloudStorageDay) counts until the last recording expires: service plus storage days.
				settings.cloudDay = LICENCE_DAYS + Integer.parseInt(licence.get("SpaceStoreDay"));
			}
			camera.put("EstorgeSpace", text(req, "StorageSpace"));
			camera.put("Eopenestoreflag", "1");
			return result(0);
		});

		s.on("delYunSpace", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> camera = camera(st, account, text(req, "DevID"));
			if (camera == null) {
				return result(1);
			}
			camera.put("Eopenestoreflag", "0");
			return result(0);
		});

		// An order of camera DevID from the request (TotalFee, EspaceType, PackageType), with the
		// fields WeChat's PayReq takes.
		s.on("generatePaymentOrder", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			if (camera(st, account, text(req, "DevID")) == null || text(req, "TotalFee").equals("")) {
				return result(1);
			}
			Map<String, String> order = new ConcurrentHashMap<String, String>();
			for (String f : new String[] { "DevID", "TotalFee", "SpbillCreateIp", "EspaceType", "PackageType" }) {
				order.put(f, text(req, f));
			}
			order.put("OutTradeNo", UUID.randomUUID().toString().replace("-", ""));
			order.put("PrepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
			order.put("AppId", "WX_APP_ID_PLACEHOLDER");
			order.put("PartnerId", "1900000109");
			order.put("PackageNo", "Sign=WXPay");
			order.put("Noncestr", UUID.randomUUID().toString().replace("-", ""));
			order.put("Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			order.put("Sign", md5("appid=" + order.get("AppId") + "&noncestr=" + order.get("Noncestr") + "&package="
					+ order.get("PackageNo") + "&partnerid=" + order.get("PartnerId") + "&prepayid="
					+ order.get("PrepayId") + "&timestamp=" + order.get("Timestamp")));
			order.put("Paid", "0");
			orders(st, account).put(order.get("OutTradeNo"), order);
			Map<String, Object> res = result(0);
			for (String f : new String[] { "OutTradeNo", "PrepayId", "AppId", "PartnerId", "PackageNo", "Noncestr",
					"Timestamp", "Sign" }) {
				res.put(f, order.get(f));
			}
			return res;
		});

		// Result 0 only for a paid order of the account; 1 unpaid or unknown.
		s.on("queryPaymentOrder", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> order = orders(st, account).get(text(req, "OutTradeNo"));
			return result(order != null && order.get("Paid").equals("1") ? 0 : 1);
		});

		synchronized (CloudOps.class) {
			if (web == null) {
				try {
					web = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("web.stub.port", 80)), 0);
					web.createContext("/portal/yccxy.jpg", ex -> {
						byte[] body = AlbumOps.picture("jpg", Color.WHITE);
						ex.getResponseHeaders().set("Content-Type", "image/jpeg");
						ex.sendResponseHeaders(200, body.length);
						OutputStream out = ex.getResponseBody();
						out.write(body);
						out.close();
					});
					web.start();
				} catch (IOException e) {
					// port 80 needs privileges this run lacks: the agreement screen stays blank
					System.err.println("agreement picture not served: " + e);
				}
			}
		}
	}

	/**
	 * Marks an order paid (a test's own call; nothing else pays an order). As the service does on
	 * payment, the order's camera gets the plan bought: its space type (EspaceType "1" keeps 7 days
	 * of recordings, "3" 30), cloud storage open, and the package's months (PackageType 1-4: 1, 3,
	 * 6, 12) added to its days, which count the storage days too (see setYunSpace).
	 */
	public static void markPaid(ServiceStub s, String outTradeNo) {
		for (ServiceState.Account a : s.state.accounts.values()) {
			Map<String, String> order = orders(s.state, a.account).get(outTradeNo);
			if (order != null && order.get("Paid").equals("0")) {
				order.put("Paid", "1");
				Map<String, String> camera = camera(s.state, a.account, order.get("DevID"));
				camera.put("EstorgeSpace", order.get("EspaceType"));
				camera.put("Eopenestoreflag", "1");
				SettingsOps.Settings settings = SettingsOps.of(s, a.account, order.get("DevID"));
				LocalDate today = LocalDate.now();
				int months = new int[] { 1, 3, 6, 12 }[Integer.parseInt(order.get("PackageType")) - 1];
				int storeDays = order.get("EspaceType").equals("1") ? 7 : 30;
				settings.cloudDay = Math.max(settings.cloudDay, storeDays)
						+ (int) ChronoUnit.DAYS.between(today, today.plusMonths(months));
			}
		}
	}

	/** The account's orders by OutTradeNo. */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> orders(ServiceState st, String account) {
		Map<String, Object> extra = st.accounts.get(account).extra;
		synchronized (extra) {
			Object orders = extra.get(ORDERS);
			if (orders == null) {
				orders = new ConcurrentHashMap<String, Map<String, String>>();
				extra.put(ORDERS, orders);
			}
			return (Map<String, Map<String, String>>) orders;
		}
	}

	private static Map<String, String> camera(ServiceState st, String account, String devId) {
		for (Map<String, String> t : st.cameras(account)) {
			if (devId.equals(t.get("DevID"))) {
				return t;
			}
		}
		return null;
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032X", new BigInteger(1, d));
	}
}
