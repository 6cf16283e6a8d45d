/*
 * Static conversions between strings, numbers and dates, plus a relative-time label for display.
 * The parsing methods never throw: numeric parsers return a default, date parsers fall back to 1
 * January 1970 (or the current time for empty toDate2 input), and toTs returns 0. Each formatting
 * call builds a fresh SimpleDateFormat. getDiffTime takes its labels from string resources through
 * Resource.
 */
package com.ixrorex.common;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Convert {

	private static final int TIME_HOURSES = 24;
	private static final int TIME_NUMBERS = 60;
	private static final int TIME_MILLISECONDS = 1000;
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static int toInt(String s, int def) {
		try {
			// Any failure, including null, "12a" or a value outside int range, returns def.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}
	
	public static int toInt(String s){
		return toInt(s, 0);
	}

	public static long toLong(String s, long def){
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return def;
		}
	}
	
	public static long toLong(String s){
		return toLong(s, 0);
	}
	
	@SuppressWarnings("deprecation")
	public static Date toDate(String s) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
		try {
			return format.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			// The deprecated constructor counts years from 1900, so this is local midnight on 1
			// January 1970.
			return new Date(70, 0, 1);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static Date toDate2(String s){
		DateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.CHINESE);
		if (TextUtils.isEmpty(s)){
			// Null or empty input yields the current time rather than the 1970 fallback used for
			// unparseable text.
			return new Date();
		}
		
		try{
			return format.parse(s);
		}
		catch(ParseException e){
			e.printStackTrace();
			return new Date(70, 0, 1);
		}
	}

	public static String toTime(long date) {
		@SuppressWarnings("deprecation")
		SimpleDateFormat shortFormat = new SimpleDateFormat("HH:mm",Locale.CHINESE);
		// DateFormat.format accepts the boxed long as milliseconds since the epoch.
		return shortFormat.format(date);
	}
	
	public static String toDate(long date) {
		@SuppressWarnings("deprecation")
		SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy-MM-dd");
		return shortFormat.format(date);
	}

	public static String toDate2(long date) {
		@SuppressWarnings("deprecation")
		SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return shortFormat.format(date);
	}
	
	public static String toDate3(long date) {
		@SuppressWarnings("deprecation")
		SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return shortFormat.format(date);
	}

	public static String toDate3new(long date) {
		@SuppressWarnings("deprecation")
		SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return shortFormat.format(date);
	}

	public static long toTs(String s) {
		SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy-MM-dd");
		long ts = 0;
		try {
			// Seconds since the epoch for local midnight of the parsed day.
			ts = shortFormat.parse(s).getTime() / 1000;

		} catch (ParseException e) {
			ts = 0;
		}
		return ts;
	}

	public static Date unixTimestampToDate(long unixTimestamp) {
		// Timestamp's constructor takes milliseconds, so the argument is read as milliseconds.
		return new Timestamp(unixTimestamp);
	}

	public static <T, S> List<T> mapToList(Map<S, T> map) {
		List<T> list = new ArrayList<T>();
		// Values are returned in the map's key-iteration order.
		for (Iterator<S> it = map.keySet().iterator(); it.hasNext();) {
			S key = it.next();
			list.add(map.get(key));
		}
		return list;
	}

	public static Date getPrevDay(Date d1) {
		Calendar C = Calendar.getInstance();
		C.setTime(d1);
		C.add(Calendar.DAY_OF_MONTH, -1);
		Date d = C.getTime();
		return d;
	}

	public static String getDiffTime(long time) {
		String str = Resource.getResourceString(R.string.time_longlongago);

		java.util.Date D2 = new java.util.Date();
		long date = D2.getTime();
		// time is in seconds and scaled to milliseconds; the absolute value makes a future time
		// read the same as a past one.
		long diff = Math.abs(date - time * 1000L);
		// A difference under 60 seconds gets the "just now" label.
		if (diff < (60 * TIME_MILLISECONDS)) {
			str = Resource.getResourceString(R.string.time_just);
		} else {
			int diffMinute = (int) (diff / TIME_MILLISECONDS / TIME_NUMBERS);
			if (diffMinute < 60) {
				str = diffMinute + Resource.getResourceString(R.string.time_minuteago);
			} else {
				int diffHour = diffMinute / TIME_NUMBERS;
				if (diffHour < 24) {
					str = diffHour + Resource.getResourceString(R.string.time_hourago);
				} else {
					int diffDay = diffHour / TIME_HOURSES;
					if (diffDay <= 6) {
						str = diffDay + Resource.getResourceString(R.string.time_daysago);
					} else {
						// Trace: 10 days gives 1 week and 0 months, so the week label; 40 days
						// gives 5 weeks and 1 month, so the month label. The week label therefore
						// covers 7 to 34 days.
						int diffWeek = diffDay / 7;
						int diffMonth = diffWeek / 5; // 月份

						if (diffMonth < 1) {
							str = diffWeek + Resource.getResourceString(R.string.time_weekago);
						} else {
							str = diffMonth + Resource.getResourceString(R.string.time_monthago);
						}
					}
				}
			}
		}

		return str;
	}
}
