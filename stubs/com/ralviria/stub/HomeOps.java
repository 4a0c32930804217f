/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the home screens'
 * operations (camera list, push switch, cloud space types, help entries, feedback); the play
 * URLs are LiveOps' and the alarm list the home tab's dot reads is AlarmOps'.
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeOps {

	/** Account.extra keys: the cloud space types (SpaceTypeID, SpaceStoreDay, FreeLicence), alarms, feedback. */
	public static final String SPACE_TYPES = "yunSpaceTypes", ALARMS = "alarms", SUGGESTIONS = "suggestions";

	/** Help entries: Type, Title, Content (HTML as the service sends it). */
	private static final String[][] HELP = {
			{ "1", "摄像机离线怎么办？", "<p>1. 检查摄像机电源是否接通；<br />2. 检查摄像机是否连接上无线网络；<br />3. 仍然离线时，请重新添加摄像机。</p>" },
			{ "1", "如何添加摄像机？", "<p>在首页点击“添加摄像机”，按提示扫描或输入摄像机ID，再为摄像机设置无线网络。</p>" },
			{ "8", "什么是云存储？", "<p>开通云存储后，摄像机的录像保存在云端，<br />可在“历史视频”中随时回看。</p>" } };

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;

		s.on("terminalList", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			List<Map<String, String>> cameras = new ArrayList<Map<String, String>>(st.cameras(account));
			Map<String, Object> res = result(0);
			res.put("TotalCount", String.valueOf(cameras.size()));
			List<Map<String, String>> page = page(cameras, req);
			if (!page.isEmpty()) {
				Map<String, Object> all = new LinkedHashMap<String, Object>();
				all.put("Terminal", page);
				res.put("TerminalAll", all);
			}
			return res;
		});

		s.on("setMsgPushFlag", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			st.accounts.get(account).pushFlag = text(req, "MsgPushFlag");
			return result(0);
		});

		s.on("queryYunSpaceType", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			List<Map<String, String>> types = list(st, account, SPACE_TYPES);
			Map<String, Object> res = result(0);
			if (!types.isEmpty()) {
				Map<String, Object> list = new LinkedHashMap<String, Object>();
				list.put("YunSpaceType", new ArrayList<Map<String, String>>(types));
				res.put("YunSpaceTypeList", list);
			}
			return res;
		});

		// Help entries of one Type, or all when Type is "".
		s.on("selServiceList", req -> {
			if (st.accountOf(req) == null) {
				return result(2);
			}
			List<Map<String, String>> help = new ArrayList<Map<String, String>>();
			for (String[] h : HELP) {
				if (text(req, "Type").equals("") || text(req, "Type").equals(h[0])) {
					Map<String, String> m = new LinkedHashMap<String, String>();
					m.put("Title", h[1]);
					m.put("Content", h[2]);
					help.add(m);
				}
			}
			Map<String, Object> res = result(0);
			res.put("TotalCount", String.valueOf(help.size()));
			List<Map<String, String>> page = page(help, req);
			if (!page.isEmpty()) {
				Map<String, Object> all = new LinkedHashMap<String, Object>();
				all.put("SelService", page);
				res.put("SelServiceAll", all);
			}
			return res;
		});

		s.on("suggestion", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			Map<String, String> m = new ConcurrentHashMap<String, String>();
			m.put("Suggestion", text(req, "Suggestion"));
			m.put("SuggestionType", text(req, "SuggestionType"));
			m.put("MobileTel", text(req, "MobileTel"));
			list(st, account, SUGGESTIONS).add(m);
			return result(0);
		});
	}

	/** Adds a cloud space type to the account; FreeLicence is how many free licences it holds. */
	public static void addSpaceType(ServiceState st, String account, String spaceTypeId, String storeDay,
			String freeLicence) {
		Map<String, String> m = new ConcurrentHashMap<String, String>();
		m.put("SpaceTypeID", spaceTypeId);
		m.put("SpaceStoreDay", storeDay);
		m.put("FreeLicence", freeLicence);
		list(st, account, SPACE_TYPES).add(m);
	}

	/** Adds an alarm of a camera ("yyyy-MM-dd HH:mm:ss"), a motion alarm with its clip (AlarmOps). */
	public static Map<String, String> addAlarm(ServiceState st, String account, String devId, String reportTime) {
		return AlarmOps.addAlarm(st, account, devId, "物体移动", reportTime, true);
	}

	/** A list kept in the account's extra data under key, made on first use. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> list(ServiceState st, String account, String key) {
		Map<String, Object> extra = st.accounts.get(account).extra;
		synchronized (extra) {
			Object list = extra.get(key);
			if (list == null) {
				list = new CopyOnWriteArrayList<Map<String, String>>();
				extra.put(key, list);
			}
			return (List<Map<String, String>>) list;
		}
	}

	/** The CurrPage'th (from 1) slice of PageSize items. */
	private static <T> List<T> page(List<T> items, Map<String, Object> req) {
		int size = Integer.parseInt(text(req, "PageSize"));
		int from = Math.min(items.size(), (Integer.parseInt(text(req, "CurrPage")) - 1) * size);
		return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
	}
}
