/*
 * Puts any object into a ContentValues by reflectively writing to its private mValues map,
 * bypassing the typed put overloads.
 */
package com.ixrorex.shouxiner.db;

import android.content.ContentValues;

import com.ixrorex.shouxiner.CrashReportException;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ContentValuesExtensions {
    public static void put(ContentValues values, String key, Object value) {
        try {
            Field f = ContentValues.class.getDeclaredField("mValues");
            f.setAccessible(true);
            ((HashMap)f.get(values)).put(key, value);
        } catch (Exception e) {
            // On any reflection failure the value is not stored; the error only goes to the crash
            // reporter.
            CrashReport.postCatchedException(new CrashReportException(e));
        }
    }
}
