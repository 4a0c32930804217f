/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the state it keeps in
 * memory, shared by the operations of every area, and the calls tests use to set it up.
 */
package com.ralviria.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceState {

	/** A user of the service. Other areas keep their per-account data in {@link #extra}. */
	public static class Account {
		public final String account;
		public volatile String password;
		public volatile String alias;
		public volatile String mobile;
		/** "1" main account; "2"/"3" are refused by the login screen. */
		public volatile String userType = "1";
		public volatile String pushFlag = "1";
		public volatile String dayCaptureFlag = "0";
		/** Wrong passwords in a row; at 5 the account is locked until its password is reset. */
		public volatile int failures;
		/** Frozen for logins from several terminals (login Result 4). */
		public volatile boolean frozen;
		/** The password must be reset before logging in (login Result 6). */
		public volatile boolean mustReset;
		public final Map<String, Object> extra = new ConcurrentHashMap<String, Object>();

		Account(String account, String password) {
			this.account = account;
			this.password = password;
			this.alias = account;
			this.mobile = account;
		}
	}

	public static final int MAX_FAILURES = 5;

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** LoginSession → account; one session per account (a new login ends the old one). */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Cameras per account, in list order: each the Terminal fields the camera list reads. */
	public final Map<String, List<Map<String, String>>> cameras = new ConcurrentHashMap<String, List<Map<String, String>>>();
	/** Every camera the service knows, bound or not, by DevID: DevKey, DevCode, ApFlag, OnlineFlag, BindAccount (see CameraOps). */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
	/** The last SMS code getTelPassword made, per phone number. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** Logins with a lower Version get Result 3. */
	public volatile String minVersion = "0";
	/** http://service.example:&lt;port&gt;/ (set by ServiceStub). */
	public volatile String baseUrl;

	public Account addAccount(String account, String password) {
		Account a = new Account(account, password);
		accounts.put(account, a);
		return a;
	}

	/** A new session for the account; its earlier session ends. */
	public String newSession(String account) {
		sessions.values().remove(account);
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, account);
		return session;
	}

	/** The account of a request whose Account and LoginSession match, else null. */
	public String accountOf(Map<String, Object> request) {
		String account = sessions.get(ServiceStub.text(request, "LoginSession"));
		return account != null && account.equals(ServiceStub.text(request, "Account")) ? account : null;
	}

	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public List<Map<String, String>> cameras(String account) {
		List<Map<String, String>> list = cameras.get(account);
		if (list == null) {
			list = new CopyOnWriteArrayList<Map<String, String>>();
			cameras.put(account, list);
		}
		return list;
	}

	/** Adds a camera to the account's list; returns its fields for the caller to change or extend. */
	public Map<String, String> addCamera(String account, String devId, String devName, boolean online) {
		Map<String, String> t = new ConcurrentHashMap<String, String>();
		String[] defaults = { "ChannelNum", "1", "DevType", "1", "NetType", "1", "CloudsControlFlag", "0",
				"LocalStoreFlag", "1", "UpnpIP", "", "UpnpPort", "", "LocalIP", "", "LocalPort", "",
				"TopFlag", "0", "EstoreFlag", "0", "Eopenestoreflag", "0", "LatestVersion", "",
				"Version", "1.0.0", "LocalStoreStatus", "0", "ShareFlag", "N", "ShareUserName", "",
				"ChannelNames", "", "PtzFlag", "0", "Hx_focusFlag", "0", "Hx_voicePlayFlag", "0",
				"WidgetType", "0", "MotionDetectionFlag", "0", "InfraredDetectionFlag", "0",
				"ManualAlarmFlag", "0", "DIDOAlarmFlag", "0", "DevMsFlag", "0", "MicroPhoneFlag", "0",
				"VideoPlayCheckFlag", "0", "Dcode", "TC1", "EstorgeSpace", "0", "BestCloudFlag", "0",
				"ECloudFlag", "0" };
		for (int i = 0; i < defaults.length; i += 2) {
			t.put(defaults[i], defaults[i + 1]);
		}
		t.put("DevID", devId);
		t.put("DevName", devName);
		t.put("OnlineFlag", online ? "Y" : "N");
		t.put("CompanyAccount", account);
		t.put("LastUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		cameras(account).add(t);
		return t;
	}

	/** Dotted version compare: a negative number when a is lower than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(x, i) - num(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
