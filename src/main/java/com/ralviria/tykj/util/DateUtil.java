/*
 * Produces today's date and the date seven days ago as eight-digit yyyyMMdd strings, formatting
 * with dashes first and stripping them in getTime.
 */
package com.ralviria.tykj.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	public static String getNowTime() {
		// 获取当前日期
		Date now = new Date();
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime = formate.format(now);
		
		return getTime(nowTime);
	}
	/**
	 * 得到七天前日期
	 * @return
	 */
	public static String getSevenDayAgo() {
		// 获取当前日期
		Date now = new Date(); 
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(now);
		// add() carries over month and year boundaries, so going back seven days from early in a
		// month lands in the previous month.
		calendar.add(Calendar.DATE, -7);
		now = calendar.getTime();
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
		String sevenDayAgoTime = formate.format(now);
		return getTime(sevenDayAgoTime);
	}
	
	public static String getTime(String time){
		// A null input is returned as null rather than throwing.
		if(time != null){
			time = time.replace("-", "");
		}
		return time;
	}
	
}
