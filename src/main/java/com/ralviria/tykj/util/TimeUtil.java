/*
 * Formats the current time, and times offset from it, as strings, mostly the compact
 * yyyyMMddHHmmss form or "yyyy-MM-dd", and reshapes such strings for display. The two static
 * formatters are shared by every method, and SimpleDateFormat is not synchronized, so callers must
 * not use these methods from several threads at once.
 */
package com.ralviria.tykj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	//yyyy-MM-dd HH:mm:ss
	private static SimpleDateFormat sdf = new SimpleDateFormat(
	        "yyyy-MM-dd HH:mm:ss");
	
	//yyyy-MM-dd
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

	public static String getTime(long playTime_long) {
		// Converts milliseconds to whole seconds: 3,725,000 ms is 3725 s, giving hour 1, minute 2,
		// second 5 and "1:2:5". Fields are not zero-padded and hours are not capped at 24.
		playTime_long = playTime_long / 1000;
		int sencond = (int) (playTime_long % 60);
		int minute = (int) (playTime_long / 60 % 60);
		int hour = (int) (playTime_long / 3600);

		return hour + ":" + minute + ":" + sencond;
	}

	public static String getNowTime() {
		String time = sdf.format(new Date());
		// Stripping "-", ":" and " " leaves the 14 digits yyyyMMddHHmmss.
		return time.replace("-", "").replace(":", "").replace(" ", "");
	}

	public static String getSevenDayBefore() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		Date monday = c.getTime();
		String time = sdf.format(monday);
		return time.replace("-", "").replace(":", "").replace(" ", "");
	}

	public static String getYearMonDay() {
		String time = sdf2.format(new Date());
		return time;
	}

	public static String getYearMonDayNew() {
		return sdf2.format(new Date()).replace("-", "");
	}

	public static String getMonDay(String time) {
		// Expects at least 8 characters starting with yyyyMMdd and returns "MM-dd"; shorter input
		// throws StringIndexOutOfBoundsException.
		return time.substring(4, 6) + "-" + time.substring(6, 8);
	}

	public static String getHourMinSec() {
		String time = sdf.format(new Date());
		// Index 11 is where HH starts in "yyyy-MM-dd HH:mm:ss", so this yields "HH:mm:ss".
		return time.substring(11, time.length());
	}

	public static String getYearMonDayThirtyAgo() {
		Date today = new Date();
		// 604,800,000 ms is 7 × 86,400,000, so the result is the date seven days before now.
		Date preday = new Date((long) (today.getTime() - 604800000));
		return sdf2.format(preday);
	}

	/**
	 * time is in seconds: 3725 gives "1时2分5秒", 65 gives "1分5秒" and 5 gives "5秒". Minutes are shown
	 * whenever hours are, even when the minutes are 0.
	 */
	public static String getMyHourMinSec(long time) {
		long hour = 0;
		long min = 0;
		long sec = 0;
		hour = time / 3600;
		min = (time - hour * 3600) / 60;
		sec = time - hour * 3600 - min * 60;

		if (sec < 0) {
			sec = 0;
		}

		String ret = "";
		if (hour > 0) {
			ret += hour + "时";
		}

		if (min > 0 || hour > 0) {
			ret += min + "分";
		}

		ret += sec + "秒";
		return ret;
	}

	/**
	 * Both arguments are "HH:mm" strings placed on today's date with ":00" seconds. The result is
	 * true only when start is strictly before end, so equal times or unparsable input give false.
	 */
	public static boolean checkStartTimeEndtime(String StartTime,
			String EndTime) {
		boolean res = false;
		String nowtime = sdf2.format(new Date());
		String sharetime = nowtime + " " + EndTime + ":00";
		nowtime = nowtime + " " + StartTime + ":00";
		try {

			Date startDT = sdf.parse(nowtime);
			Date endDT = sdf.parse(sharetime);

			if (startDT.before(endDT)) {
				res = true;
			}
		} catch (ParseException e) {
		}

		return res;
	}

	public static String parseTime1(String time) {
		// Input needs at least 12 characters of yyyyMMddHHmm; the year is dropped and "MM/dd
		// HH:mm" is returned.
		String res = time.substring(4, 6) + "/" + time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" + time.substring(10, 12);
		return res;
	}
	
	/**
	 * 
	 * @param time 按照(月/日 小时:分)的格式传入,输出标准格式20130704124900
	 * @return
	 */
	public static String parseTime2(String time) {
		Date today = new Date();
		String today_str = sdf.format(today);
		// The year comes from the first four characters of the current time as formatted.
		String timeNew = today_str.substring(0, 4) + time.replace(" ", "").replace("/", "").replace(":", "") + "00";
		return timeNew;
	}

	public static String getNextTime() {
		long time = new Date().getTime();
		// Adds 86,400,000 ms, which is 24 hours, then slices the result into "MM/dd HH:mm" the
		// same way parseTime1 does.
		Date nextTime = new Date(time+86400000);
		String timeNew = sdf.format(nextTime).replace("-","").replace(" ","").replace(":","");
		return timeNew.substring(4, 6) + "/" + timeNew.substring(6, 8) + " "
				+ timeNew.substring(8, 10) + ":" + timeNew.substring(10, 12);
	}

	public static String getTodayEnd() {
		Date today = new Date();
		String today_str = sdf2.format(today);
		return today_str.replace("-", "") + "235959";
	}

	public static String getShareStartTime() {
		long time = new Date().getTime();
		Date startTimeDate = new Date(time);
		String time111 = sdf.format(startTimeDate).replace("-", "").replace(":", "").replace(" ", "");
		return time111;
	}

	public static String getEndTimeByIndex(int index) {
		String ret;
		// Indexes 0 to 3 give 10, 20, 30 and 60 minutes from now, while 4 and any other value give
		// today at 23:59:59. Every result is yyyyMMddHHmmss.
		switch (index) {
		case 0:
			ret = getTimeLater(10);
			break;
		case 1:
			ret = getTimeLater(20);
			break;
		case 2:
			ret = getTimeLater(30);
			break;
		case 3:
			ret = getTimeLater(60);
			break;
		case 4:
			ret = getTodayEnd();
			break;
		default:
			ret = getTodayEnd();
			break;
		}
		return ret;
	}

	public static String getTimeLater(int count) {
		long time = new Date().getTime();
		// The product is computed in int before widening, so it stays correct only while count ×
		// 60,000 fits an int, which means count up to 35,791.
		Date endTimeDate = new Date((long) (time + 1 * 60 * 1000 * count));
		String time111 = sdf.format(endTimeDate).replace("-", "").replace(":", "").replace(" ", "");
		return time111;
	}

	public static String getDeadline(int month, int day) {
		Calendar calendar = Calendar.getInstance();
		Date today = new Date();
		calendar.setTime(today);
		// Calendar is lenient by default, so a month past December, or a day past the year's end,
		// rolls into the next year. The result is then sliced into "yyyy年MM月dd日".
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+month);
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)+day);
		String time = sdf2.format(calendar.getTime());
		return time.substring(0, 4) + "年" + time.substring(5, 7) + "月" + time.substring(8,time.length()) + "日";
	}
	
	public static int getDeadlineDay(int month) {
		Calendar calendar = Calendar.getInstance();
		Date today = new Date();
		calendar.setTime(today);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+month);
		long deadlineTime = calendar.getTime().getTime();		
		// Integer division truncates any partial day.
		int spaceTime = (int)((deadlineTime-today.getTime())/(1000*3600*24));
		return spaceTime;
	}
}
