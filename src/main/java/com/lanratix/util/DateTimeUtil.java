/*
 * Date helpers built on the default time zone and locale. They parse UTC timestamps, format dates,
 * find midnight and this week's Monday, and classify a date as today, yesterday or this week.
 * Weekday names come from string resources.
 */
package com.lanratix.util;

import android.content.Context;

import com.lanratix.shouxinparent.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * 1000*60*60*24 = 86 400 000 fits in an int, so the product does not overflow before it is
     * widened to long.
     */
    public static final long DAY = 1000 * 60 * 60 * 24;
    /**
     * Shared instance used by time2String for yyyy-MM-dd output.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static final String XMPP_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * The pattern holds 'T' and 'Z' as literals, so the zone is set to GMT explicitly. Parsing
     * with a ParsePosition returns null instead of throwing when the text does not match.
     */
    public static Date paseDelayTime(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat(XMPP_DATETIME_FORMAT);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        ParsePosition pos = new ParsePosition(0);
        Date d = fmt.parse(date, pos);
        return d;
    }

    public static String getFormatDateTime(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Returns the local midnight that starts the day containing time. For example, 15:42:10.500
     * becomes 00:00:00.000 of the same date.
     */
    public static long getZero(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static String time2String(long time) {
        return sdf.format(new Date(time));
    }

    public static String formatWeeks(long time) {
        SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
        return df.format(new Date(time));
    }

    /**
     * Adds getMondayPlus days to the current moment, so the result keeps the current time of day
     * rather than midnight.
     */
    public static long getMondayOFWeek() {
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        return currentDate.getTimeInMillis();
    }

    /**
     * DAY_OF_WEEK counts Sunday as 1, so after subtracting 1 Monday is 1 and gives 0. Wednesday is
     * 3 and gives -2, while Sunday is 0 and gives 1.
     */
    private static int getMondayPlus() {
        Calendar cd = Calendar.getInstance();
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 1) {
            return 0;
        } else {
            return 1 - dayOfWeek;
        }
    }

    /**
     * Compares year, month and day-of-month in local time using the Date getters, ignoring the
     * time of day.
     */
    public static boolean bToday(Date d) {
        Date today = new Date(System.currentTimeMillis());

        if (today.getYear() == d.getYear() && today.getMonth() == d.getMonth() && today.getDate() == d.getDate()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean bYestoday(Date d) {
        // Steps back exactly one DAY from now, then compares calendar fields as bToday does.
        Date yestoday = new Date(System.currentTimeMillis() - DAY);

        if (yestoday.getYear() == d.getYear() && yestoday.getMonth() == d.getMonth() && yestoday.getDate() == d.getDate()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean bThisWeek(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        Calendar now = Calendar.getInstance();

        // Week numbers follow the default locale's rules for the first day of the week.
        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getResString(Context c, int resid) {
        return c.getResources().getString(resid);
    }

    /**
     * Maps the date's local weekday to the matching string resource.
     */
    public static String getWeekDay(Date d, Context c) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        String ret;

        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
        switch (dayofweek) {

            case Calendar.SUNDAY:
                ret = getResString(c, R.string.sunday);
                break;

            case Calendar.MONDAY:
                ret = getResString(c, R.string.monday);
                break;

            case Calendar.TUESDAY:
                ret = getResString(c, R.string.tuesday);
                break;

            case Calendar.WEDNESDAY:
                ret = getResString(c, R.string.wednesday);
                break;

            case Calendar.THURSDAY:
                ret = getResString(c, R.string.thursday);
                break;

            case Calendar.FRIDAY:
                ret = getResString(c, R.string.friday);
                break;

            case Calendar.SATURDAY:
                ret = getResString(c, R.string.saturday);
                break;

            default:
                ret = getResString(c, R.string.sunday);
        }

        return ret;
    }
}
