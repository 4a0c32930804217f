/*
 * Part of the stand-in for the vendor's SOAP service (see ServiceStub): the alarm messages of an
 * account's cameras (list by camera and page, delete), each with the picture and the clip the
 * service hands out and serves (HistoryOps' /media/ path).
 */
package com.ralviria.stub;

import static com.ralviria.stub.ServiceStub.result;
import static com.ralviria.stub.ServiceStub.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AlarmOps {

	private static final AtomicInteger IDS = new AtomicInteger();

	static void register(final ServiceStub s) {
		final ServiceState st = s.state;

		// The account's alarms, newest first, of one camera (Devid) or all (""), PageSize a page.
		s.on("alarmMessage", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			List<Map<String, String>> alarms = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : HomeOps.list(st, account, HomeOps.ALARMS)) {
				if (text(req, "Devid").equals("") || text(req, "Devid").equals(a.get("DevID"))) {
					alarms.add(a);
				}
			}
			Collections.sort(alarms, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return b.get("ReportTime").compareTo(a.get("ReportTime"));
				}
			});
			Map<String, Object> res = result(0);
			res.put("TotalCount", String.valueOf(alarms.size()));
			int size = Integer.parseInt(text(req, "PageSize"));
			int from = Math.min(alarms.size(), (Integer.parseInt(text(req, "CurrPage")) - 1) * size);
			List<Map<String, String>> page = alarms.subList(from, Math.min(alarms.size(), from + size));
			if (!page.isEmpty()) {
				Map<String, Object> list = new LinkedHashMap<String, Object>();
				list.put("AlarmMessage", new ArrayList<Map<String, String>>(page));
				res.put("List", list);
			}
			return res;
		});

		// AlarmIds: "all" (of the camera Devid names, or of every camera when it is empty), or
		// AlarmIds separated by commas.
		s.on("delAlarmMessage", req -> {
			String account = st.accountOf(req);
			if (account == null) {
				return result(2);
			}
			List<Map<String, String>> alarms = HomeOps.list(st, account, HomeOps.ALARMS);
			List<String> ids = Arrays.asList(text(req, "AlarmIds").split(","));
			for (Map<String, String> a : alarms) {
				boolean ofCamera = text(req, "Devid").equals("") || text(req, "Devid").equals(a.get("DevID"));
				if (text(req, "AlarmIds").equals("all") && ofCamera || ids.contains(a.get("AlarmId"))) {
					alarms.remove(a);
				}
			}
			return result(0);
		});
	}

	/**
	 * Raises an alarm of a camera at reportTime ("yyyy-MM-dd HH:mm:ss"); alarmType as the service
	 * names it ("物体移动", "人员活动", "紧急呼救", or an outside device's). Without a clip its
	 * VideoFileUrl is "".
	 */
	public static Map<String, String> addAlarm(ServiceState st, String account, String devId, String alarmType,
			String reportTime, boolean withClip) {
		Map<String, String> t = HistoryOps.camera(st, account, devId);
		String id = String.valueOf(IDS.incrementAndGet());
		String stem = st.baseUrl + "media/alarm/" + devId + "/" + id;
		Map<String, String> m = new ConcurrentHashMap<String, String>();
		m.put("DevID", devId);
		m.put("DevName", t == null ? devId : t.get("DevName"));
		m.put("ReportTime", reportTime);
		m.put("AlarmType", alarmType);
		m.put("AlarmId", id);
		m.put("PicFileUrl", stem + ".jpg");
		m.put("VideoFileUrl", withClip ? stem + ".mp4" : "");
		HomeOps.list(st, account, HomeOps.ALARMS).add(m);
		return m;
	}
}
