/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the camera-settings and
 * alarm-settings operations. Each camera keeps its settings (Settings, in its account's extra map)
 * so that a value set is read back; a name set and a deletion change the account's camera list.
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SettingsOps {

	/** What a camera keeps besides its list fields. Tests may set it up through {@link #of}. */
	public static class Settings {
		public volatile int inversion;
		public volatile int microPhone = 1;
		public volatile String alarmFlag = "0";
		/** "1" (high) .. "5" (low). */
		public volatile String sensitivity = "3";
		/** Week ("1" Monday .. "7" Sunday), StartTime, EndTime. */
		public final List<String[]> policies = new CopyOnWriteArrayList<String[]>();
		/** The memory card state (100 none, 101 normal, 102 unformatted, 103 error, 104 full) and sizes in M. */
		public volatile int storeStatus = 101;
		public volatile int totalSize = 7600;
		public volatile int freeSize = 5200;
		/** Cloud storage days left. */
		public volatile int cloudDay;
		/** The networks the camera sees: SSID, Security code, Signal. */
		public final List<String[]> networks = new CopyOnWriteArrayList<String[]>();
		/** The SSID of the network the camera is on. */
		public volatile String wifi = "";
	}

	private interface CameraOp {
		Map<String, Object> handle(Map<String, Object> req, Map<String, String> camera, Settings settings);
	}

	/** The settings of the account's camera devId (made with the defaults on first use). */
	public static Settings of(ServiceStub s, String account, String devId) {
		Map<String, Object> extra = s.state.accounts.get(account).extra;
		synchronized (extra) {
			Object settings = extra.get("settings:" + devId);
			if (settings == null) {
				settings = new Settings();
				extra.put("settings:" + devId, settings);
			}
			return (Settings) settings;
		}
	}

	/** Answers 2 without a valid session, 1 for a camera not of the account (or offline, when it must be online). */
	private static void on(final ServiceStub s, String op, final boolean online, final CameraOp h) {
		s.on(op, req -> {
			String account = s.state.accountOf(req);
			if (account == null) {
				return result(2);
			}
			for (Map<String, String> camera : s.state.cameras(account)) {
				if (camera.get("DevID").equals(text(req, "DevID"))) {
					if (online && !"Y".equals(camera.get("OnlineFlag"))) {
						return result(1);
					}
					return h.handle(req, camera, of(s, account, camera.get("DevID")));
				}
			}
			return result(1);
		});
	}

	static void register(final ServiceStub s) {
		on(s, "setDevName", false, (req, camera, st) -> {
			camera.put("DevName", text(req, "NewName"));
			return result(0);
		});

		on(s, "nullifyDev", false, (req, camera, st) -> {
			String account = s.state.accountOf(req);
			s.state.cameras(account).remove(camera);
			s.state.accounts.get(account).extra.remove("settings:" + camera.get("DevID"));
			return result(0);
		});

		on(s, "reboot", true, (req, camera, st) -> result(0));

		on(s, "getImageInversionHX", true, (req, camera, st) -> {
			Map<String, Object> res = result(0);
			res.put("INVERSION", String.valueOf(st.inversion));
			return res;
		});

		on(s, "setImageInversionHX", true, (req, camera, st) -> {
			st.inversion = Integer.parseInt(text(req, "INVERSION"));
			return result(0);
		});

		// Only a camera with a microphone (MicroPhoneFlag "1") reports or changes its state.
		on(s, "queryMicroPhoneStatus", true, (req, camera, st) -> {
			if (!"1".equals(camera.get("MicroPhoneFlag"))) {
				return result(1);
			}
			Map<String, Object> res = result(0);
			res.put("Status", String.valueOf(st.microPhone));
			return res;
		});

		on(s, "setMicroPhoneStatus", true, (req, camera, st) -> {
			if (!"1".equals(camera.get("MicroPhoneFlag"))) {
				return result(1);
			}
			st.microPhone = Integer.parseInt(text(req, "Status"));
			return result(0);
		});

		on(s, "queryStoreCapcaity", true, (req, camera, st) -> {
			Map<String, Object> res = result(st.storeStatus);
			res.put("TotalSize", String.valueOf(st.storeStatus == 100 ? 0 : st.totalSize));
			res.put("FreeSize", String.valueOf(st.storeStatus == 100 ? 0 : st.freeSize));
			return res;
		});

		on(s, "queryCloudStorageDay", false, (req, camera, st) -> {
			Map<String, Object> res = result(0);
			res.put("Day", String.valueOf(st.cloudDay));
			res.put("EspaceType", camera.get("EstorgeSpace"));
			return res;
		});

		on(s, "queryWifi", true, (req, camera, st) -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String[] n : st.networks) {
				Map<String, Object> w = new LinkedHashMap<String, Object>();
				w.put("SSID", n[0]);
				w.put("Security", n[1]);
				w.put("Signal", n[2]);
				w.put("InUse", n[0].equals(st.wifi) ? "1" : "0");
				list.add(w);
			}
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			all.put("WifiSSID", list);
			Map<String, Object> res = result(0);
			res.put("WifiSSIDAll", all);
			return res;
		});

		// The camera joins a network it sees; the password is the camera's business.
		on(s, "setWifi", true, (req, camera, st) -> {
			for (String[] n : st.networks) {
				if (n[0].equals(text(req, "SSID"))) {
					st.wifi = n[0];
					return result(0);
				}
			}
			return result(1);
		});

		on(s, "getAlarm", true, (req, camera, st) -> {
			Map<String, Object> res = result(0);
			res.put("AlarmFlag", st.alarmFlag);
			res.put("Sensitivity", st.sensitivity);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String[] p : st.policies) {
				Map<String, Object> policy = new LinkedHashMap<String, Object>();
				policy.put("Week", p[0]);
				policy.put("StartTime", p[1]);
				policy.put("EndTime", p[2]);
				list.add(policy);
			}
			Map<String, Object> policies = new LinkedHashMap<String, Object>();
			policies.put("AlarmPolicy", list);
			res.put("AlarmPolicyList", policies);
			return res;
		});

		on(s, "setAlarm", true, (req, camera, st) -> {
			st.alarmFlag = text(req, "AlarmFlag");
			if (!text(req, "Sensitivity").equals("")) {
				st.sensitivity = text(req, "Sensitivity");
			}
			return result(0);
		});
	}
}
