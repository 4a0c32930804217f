/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the account operations
 * (SMS code, register, login, logout, nickname, phone, password reset).
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import java.util.Map;
import java.util.Random;

final class AccountOps {

	private static final Random RANDOM = new Random();

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;

		// Type 3: a code for registering a new number; other types: for an existing account.
		s.on("getTelPassword", req -> {
			String tel = text(req, "MobileTel");
			boolean exists = st.accounts.containsKey(tel);
			if (text(req, "Type").equals("3")) {
				if (exists) {
					return result(2);
				}
				if (!tel.matches("\\d{11}")) {
					return result(1);
				}
			} else if (!exists) {
				return result(1);
			}
			st.smsCodes.put(tel, String.format("%06d", RANDOM.nextInt(1000000)));
			return result(0);
		});

		s.on("userRegister", req -> {
			String tel = text(req, "MobileTel");
			if (st.accounts.containsKey(tel)) {
				return result(1);
			}
			if (!tel.matches("\\d{11}")) {
				return result(4);
			}
			if (!text(req, "SmsKey").equals(st.smsCodes.get(tel))) {
				return result(2);
			}
			st.smsCodes.remove(tel);
			st.addAccount(tel, text(req, "Password"));
			return result(0);
		});

		s.on("resetPassword", req -> {
			ServiceState.Account a = st.accounts.get(text(req, "MobileTel"));
			if (a == null) {
				return result(1);
			}
			if (!text(req, "SmsKey").equals(st.smsCodes.get(a.account))) {
				return result(2);
			}
			st.smsCodes.remove(a.account);
			a.password = text(req, "Password");
			a.failures = 0;
			a.mustReset = false;
			return result(0);
		});

		s.on("userLoginHX", req -> {
			ServiceState.Account a = st.accounts.get(text(req, "Account"));
			if (a == null) {
				return result(1);
			}
			if (ServiceState.compareVersions(text(req, "Version"), st.minVersion) < 0) {
				return result(3);
			}
			if (a.frozen) {
				return result(4);
			}
			if (a.failures >= ServiceState.MAX_FAILURES) {
				return result(5);
			}
			if (!a.password.equals(text(req, "Password"))) {
				if (++a.failures >= ServiceState.MAX_FAILURES) {
					return result(5);
				}
				Map<String, Object> res = result(2);
				res.put("FailureNum", String.valueOf(a.failures));
				return res;
			}
			a.failures = 0;
			if (a.mustReset) {
				return result(6);
			}
			Map<String, Object> res = result(0);
			res.put("LoginSession", st.newSession(a.account));
			res.put("Account", a.account);
			res.put("UserType", a.userType);
			res.put("Mobile", a.mobile);
			res.put("AliasLoginName", a.alias);
			res.put("tykjMsgPushFlag", a.pushFlag);
			res.put("DayCaptureFlag", a.dayCaptureFlag);
			res.put("VoiceBaseUrl", st.baseUrl);
			res.put("FullVoicePushBaseUrl", st.baseUrl + "voice/push/");
			res.put("FullVoicePlayBaseUrl", st.baseUrl + "voice/play/");
			return res;
		});

		s.on("userLogout", req -> {
			if (!st.accounts.containsKey(text(req, "Account"))) {
				return result(1);
			}
			if (st.accountOf(req) == null) {
				return result(2);
			}
			st.sessions.remove(text(req, "LoginSession"));
			return result(0);
		});

		s.on("setAliasLoginName", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			String alias = text(req, "AliasLoginName");
			for (ServiceState.Account other : st.accounts.values()) {
				if (!other.account.equals(account) && alias.equals(other.alias)) {
					return result(4);
				}
			}
			st.accounts.get(account).alias = alias;
			return result(0);
		});

		s.on("modifyUserInfo", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			st.accounts.get(account).mobile = text(req, "Phone");
			return result(0);
		});
	}
}
