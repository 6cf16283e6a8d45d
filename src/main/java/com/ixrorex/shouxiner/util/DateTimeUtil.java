/*
 * Turns timestamps into display strings and keeps a server clock offset. Most methods take seconds
 * and multiply by 1000; getDays and getLastTalkMessageDate take milliseconds. The day labels rely
 * on getDays, which compares day-of-month only within the same year and month, and returns 100
 * otherwise. setDiffTs saves the server-minus-local offset in AppConfig, and getServerTs adds it
 * back.
 */
package com.ixrorex.shouxiner.util;

import android.annotation.SuppressLint;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateTimeUtil {

	public static String getDay(long date) {
		Date myDate = new Date(date * 1000);
		// Example: a stored date on the 3rd and today on the 4th of the same month gives 1 (昨天). A
		// date in any other month gives 100 and falls through to the day number.
		long days = getDays(myDate.getTime(), new Date().getTime());

		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else {
			String strDay = String.valueOf(myDate.getDate());
			if (strDay.length() == 1) {
				strDay = "0" + strDay;
			}
			return strDay;
		}
	}

	/**
	 * 是否为昨天或今天
	 */
	public static boolean isTodayYesterday(String str) {
		return "今天".equals(str) || "昨天".equals(str);
	}

	public static String getMonth(long date) {
		Date myDate = new Date(date * 1000);
		// Date.getMonth is zero-based, so January gives "1", which matches the keys month_en2ch
		// expects.
		int month = myDate.getMonth() + 1;
		return String.valueOf(month);
	}

	/**
	 * 同一月内的天差否则为100
	 */
	public static long getDays(long date1, long date2) {
		Date d1 = new Date(date1);
		Date d2 = new Date(date2);
		if (d1.getYear() == d2.getYear()) {
			if (d1.getMonth() == d2.getMonth()) {
				// Example: the 3rd to the 10th gives 7; a date1 later than date2 gives a negative
				// difference.
				long d = d2.getDate() - d1.getDate();
				return d;
			}
		}
		return 100;
	}

	/**
	 * 英语month转换成中文
	 */
	public static String month_en2ch(String env_month) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1", "一月");
		map.put("2", "二月");
		map.put("3", "三月");
		map.put("4", "四月");
		map.put("5", "五月");
		map.put("6", "六月");
		map.put("7", "七月");
		map.put("8", "八月");
		map.put("9", "九月");
		map.put("10", "十月");
		map.put("11", "十一月");
		map.put("12", "十二月");
		// An unmatched key such as "01" or "13" returns null.
		String ch_month = map.get(env_month);
		return ch_month;
	}

	/**
	 * 将long类型转换成日期
	 */
	public static String getCommentsDate(long l) {
		l *= 1000;
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		Date curDate = new Date(l);
		String str = formatter.format(curDate);
		return str;
	}

	// 获取的最后的交流记录；
	@SuppressLint("SimpleDateFormat")
	public static String getLastTalkMessageDate(long time) {
		Date nowDate = new Date();
		String nowDateString = Convert.toDate(nowDate.getTime());
		String tmpDateString = Convert.toDate(time);

		// Compares the day strings from Convert.toDate: a time from today shows as hours and
		// minutes, any other as month-day.
		if (nowDateString.equals(tmpDateString)) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINESE);
			return sdf.format(Long.valueOf(time));
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd",
					Locale.CHINESE);
			return sdf.format(Long.valueOf(time));
		}
	}
	
	// 获取的最后的服务消息记录
	@SuppressLint("SimpleDateFormat")
	public static String getLastServiceMessageDate(long recordDate) {
		recordDate *= 1000;
		// Unlike getDay, only day 0 gets the time of day; every other result, yesterday included,
		// shows MM-dd.
		long day = getDays(recordDate, System.currentTimeMillis());

		if (day == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			return sdf.format(Long.valueOf(recordDate));
		} 
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			return sdf.format(Long.valueOf(recordDate));
	}

	/**
	 * 根据时间获取时间字符串
	 * 
	 * @param time
	 *            秒
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateToString(long time) {
		Date nowDate = new Date(time * 1000);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(nowDate);
		return date;
	}
	
	public static String getDateToString(long time,String pattern) {
		Date nowDate = new Date(time * 1000);

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String date = sdf.format(nowDate);
		return date;
	}

	/**
	 * Adds the saved offset to OSUtil's current time, giving an estimate of the server clock in
	 * the same unit.
	 */
	public static long getServerTs() {
		Long nowTs = OSUtil.getCurrentTime();
		long ts = AppConfig.getInstance().getTsInfo();
		return nowTs + ts;
	}

	public static void setDiffTs(long serverTs) {
		long nowTs = OSUtil.getCurrentTime();
		// Example: server 1000 and local 990 store 10, so a later local 1500 makes getServerTs
		// return 1510.
		long ts = serverTs - nowTs;

		AppConfig.getInstance().setTsInfo(ts);
		AppConfig.getInstance().save();
	}

	/**
	 * 本地时间
	 */
	public static long getCurrentTime() {
		long nowts = System.currentTimeMillis();
		return nowts;
	}

}
