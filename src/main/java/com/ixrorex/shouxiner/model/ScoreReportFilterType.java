/*
 * Filter codes for score report lists. The time values 0 to 3 match the DATE_* codes in
 * ScoreBasicReport, and 0 means no limit for course and test.
 */
package com.ixrorex.shouxiner.model;

public class ScoreReportFilterType extends FilterCategory {
    public static final int TYPE_TIME_NO_LIMIT = 0;
    
    public static final int TYPE_TIME_LATEST = 1;
    
    public static final int TYPE_TIME_OLDEST = 2;
    
    public static final int TYPE_TIME_MONTH = 3;
    
    public static final int TYPE_COURSE_NO_LIMIT = 0;
    
    public static final int TYPE_TEST_NO_LIMIT = 0;
}
