/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): adding a camera to an
 * account (addDev, setDevOffLine, getDeviceStatus; the name it is given is SettingsOps' setDevName)
 * and the cameras the service knows.
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CameraOps {

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;

		// 0 newly bound, 6 bound before (BindAccount tells to whom), 1 no such user, 2 session
		// ended, 3 no such camera, 4 wrong code.
		s.on("addDev", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(st.accounts.containsKey(text(req, "Account")) ? 2 : 1);
			}
			String devId = text(req, "DevID");
			Map<String, String> dev = st.devices.get(devId);
			if (dev == null) {
				return result(3);
			}
			if (!dev.get("DevKey").equals(text(req, "DevKey"))) {
				return result(4);
			}
			Map<String, Object> res;
			synchronized (dev) {
				if (dev.get("BindAccount").isEmpty()) {
					dev.put("BindAccount", account);
					st.addCamera(account, devId, devId, "Y".equals(dev.get("OnlineFlag"))).put("Dcode", dev.get("DevCode"));
					res = result(0);
				} else {
					res = result(6);
				}
			}
			res.put("ApFlag", dev.get("ApFlag"));
			res.put("BarCodeSetFlag", "0");
			res.put("OnlineFlag", dev.get("OnlineFlag"));
			res.put("BindAccount", dev.get("BindAccount"));
			res.put("DevCode", dev.get("DevCode"));
			return res;
		});

		// The camera is being set up again over its hotspot: it counts as offline until it reports in.
		s.on("setDevOffLine", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			if (camera(st, account, text(req, "DevID")) == null) {
				return result(3);
			}
			setOnline(st, text(req, "DevID"), false);
			return result(0);
		});

		// 1 online, 0 not yet, 3 no such camera.
		s.on("getDeviceStatus", req -> {
			Map<String, String> dev = st.devices.get(text(req, "DevID"));
			return result(dev == null ? 3 : "Y".equals(dev.get("OnlineFlag")) ? 1 : 0);
		});
	}

	/** A camera made in the factory: unbound, offline, set up over its hotspot (ApFlag Y). */
	public static Map<String, String> addDevice(ServiceState st, String devId, String devKey, String devCode) {
		Map<String, String> dev = new ConcurrentHashMap<String, String>();
		dev.put("DevKey", devKey);
		dev.put("DevCode", devCode);
		dev.put("ApFlag", "Y");
		dev.put("OnlineFlag", "N");
		dev.put("BindAccount", "");
		st.devices.put(devId, dev);
		return dev;
	}

	/** The camera reports in (or is taken offline): its flag in the service and in every list it is on. */
	public static void setOnline(ServiceState st, String devId, boolean online) {
		String flag = online ? "Y" : "N";
		Map<String, String> dev = st.devices.get(devId);
		if (dev != null) {
			dev.put("OnlineFlag", flag);
		}
		for (List<Map<String, String>> list : st.cameras.values()) {
			for (Map<String, String> t : list) {
				if (devId.equals(t.get("DevID"))) {
					t.put("OnlineFlag", flag);
				}
			}
		}
	}

	/** The account's camera with this ID, or null. */
	static Map<String, String> camera(ServiceState st, String account, String devId) {
		for (Map<String, String> t : st.cameras(account)) {
			if (devId.equals(t.get("DevID"))) {
				return t;
			}
		}
		return null;
	}
}
