/*
 * Static date helpers: a day difference that is meaningful only inside one calendar month, and a
 * mapping from month numbers written as text to Chinese month names.
 */
package com.lanratix.common.datetime;

import java.util.Date;

public class DateTime
{
	/**计算两个日期相减相隔的天数；不在同一年同一月时统一返回100 */
	public static long getDays(long begintimemilliseconds,long endtimemilliseconds)
	{
		long result = 0;
		
		Date mDate1 = new Date(begintimemilliseconds);
		Date mDate2 = new Date(endtimemilliseconds);
		
        // The deprecated Date getters read the year, month and day in the default time zone, so
        // the same millisecond pair can give different results in different zones.
        if ((mDate1.getYear() == mDate2.getYear()) &&
            (mDate1.getMonth() == mDate2.getMonth())
                )
        {
            // Begin day minus end day, so a later begin gives a positive result, e.g. begin on the
            // 20th and end on the 5th gives 15.
            result = (long)mDate1.getDate() - (long)mDate2.getDate();
        }
        else
        {
            // 100 is larger than any difference within one month, so it marks pairs that are not
            // in the same month.
            result = 100l;
        }
		return result;
	}
	
	/**月份由数字转换成汉字 */
	public static String month_en2ch(String month)
	{
		String result = null;
        
        // Only "1" to "12" match; "01", " 1" or "13" leave the result null, and a null month
        // throws NullPointerException at the first equals.
        if (month.equals("1"))
        {
        	result = "一月";
        }
        if (month.equals("2"))
        {
        	result = "二月";
        }
        if (month.equals("3"))
        {
        	result = "三月";
        }
        if (month.equals("4"))
        {
        	result = "四月";
        }
        if (month.equals("5"))
        {
        	result = "五月";
        }
        if (month.equals("6"))
        {
        	result = "六月";
        }
        if (month.equals("7"))
        {
        	result = "七月";
        }
        if (month.equals("8"))
        {
        	result = "八月";
        }
        if (month.equals("9"))
        {
        	result = "九月";
        }
        if (month.equals("10"))
        {
        	result = "十月";
        }
        if (month.equals("11"))
        {
        	result = "十一月";
        }
        if (month.equals("12"))
        {
        	result = "十二月";
        }
		
		return result;
	}
}
