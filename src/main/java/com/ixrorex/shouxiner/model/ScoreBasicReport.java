/*
 * Holds a score report's basic settings (name, date, maximum score, course and test codes, and the
 * score levels) and converts between the integer codes and the localized names used to show and
 * pick them. Codes become text through courseTypeToString and testTypeToString. Text becomes codes
 * again through getyCourseTypeByName, getyTestTypeByName and getyDataTypeByName, which compare
 * against the same Resource strings that the getTestSubject, getTestType and getDataType lists
 * return. getScoreName turns a numeric score into a level name by scanning the levels in order.
 * Every helper is static and shares no state; the instance fields are plain data.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScoreBasicReport implements IJsonModel, Serializable {

    /**
     * Course codes run from 1 to 14. In courseTypeToString, -1 and any unlisted value (0 included)
     * give the same course__1 text. In getyCourseTypeByName, 0 is returned for the course_none
     * entry.
     */
    public static final int COURSE_TYPE_OTHER = -1;

    public static final int COURSE_TYPE_MATH = 1;
    
    public static final int COURSE_TYPE_CHINESE = 2;
    
    public static final int COURSE_TYPE_ENGLISH = 3;
    
    public static final int COURSE_TYPE_HISTORY = 4;
    
    public static final int COURSE_TYPE_GEOGRAPHY = 5;
    
    public static final int COURSE_TYPE_POLITICS = 6;
    
    public static final int COURSE_TYPE_SPORTS = 7;
    
    public static final int COURSE_TYPE_THOUGHT = 8;
    
    public static final int COURSE_TYPE_MUSIC = 9;
    
    public static final int COURSE_TYPE_ART = 10;
    
    public static final int COURSE_TYPE_INFORMATION = 11;
    
    public static final int COURSE_TYPE_PHYSICS = 12;
    
    public static final int COURSE_TYPE_CHEMISTRY = 13;
    
    public static final int COURSE_TYPE_BIOLOGY = 14;
    
    /**
     * Test codes run from 1 to 5. In testTypeToString, -1 and any unlisted value give text__1. In
     * getyTestTypeByName, 0 stands for the text_none entry.
     */
    public static final int TEST_TYPE_OTHER = -1;
    
    public static final int TEST_TYPE_MONTHLY = 1;
    
    public static final int TEST_TYPE_MIDTERM = 2;
    
    public static final int TEST_TYPE_FINAL = 3;
    
    public static final int TEST_TYPE_UNIT = 4;
    
    public static final int TEST_TYPE_SIMULATE = 5;

    /**
     * These four values equal what getyDataTypeByName returns and the TYPE_TIME_* numbers in
     * ScoreReportFilterType.
     */
    public static final int DATE_NONE = 0;

    public static final int DATE_NEW = 1;

    public static final int DATE_OLD = 2;

    public static final int DATE_MONTH = 3;

    public static final int SHOW_TYPE_ALL = 1;

    public static final int SHOW_TYPE_SELF = 2;
    
    /**
     * Must be Serializable itself, because the enclosing report is serialized together with its
     * levels list.
     */
    public static class ScoreLevel implements IJsonModel, Serializable {
        /**
         * Either bound may be -1 to leave that side open; getScoreName tests max for -1 before
         * min.
         */
        public int min;

        public int max;

        public String name;

        public ScoreLevel() {

        }
    }

    /**
     * ScoreReport fills these fields with optLong, optInt and optString, so an absent key leaves 0
     * or an empty string.
     */
    public long date;

    public String name;

    public int maxScore;

    public int courseType;

    public int testType;
    
    public int rankShowType;
    
    /**
     * Order matters, because getScoreName returns the first band that matches.
     * ScoreReport.isDataIntegrity rejects a list that is null or whose size is not 5. The list
     * stays null when the JSON has no levelDef array.
     */
    @JsonAlias("levelDef")
    @JsonList(itemType = ScoreLevel.class)
    public List<ScoreLevel> levels;

    public String joinAnaly;

    public ScoreBasicReport() {

    }
    
    /**
     * Returns the name of the first level in list order that contains score, or "-" when none
     * does. Example with levels [{90,-1,A},{60,89,B},{-1,60,C}]: a score of 95 gives A, 75 gives B
     * and 59 gives C. A score of exactly 60 skips C, whose upper end is exclusive, but it is
     * already caught by B.
     */
    public static String getScoreName(double score, List<ScoreLevel> levels) {
        // A null levels list throws NullPointerException here; an empty list falls straight
        // through to "-".
        for (ScoreLevel item : levels) {
            // This branch is tested first, so a level with both bounds at -1 matches any score of
            // -1 or more.
            if (item.max == -1) {
                if (score >= item.min) {
                    return item.name;
                }
            } else if (item.min == -1) {
                // The upper end is exclusive here, unlike the closed range below.
                if (score < item.max) {
                    return item.name;
                }
            } else {
                // Both ends are inclusive, so adjacent bands that share a boundary value resolve
                // to whichever comes first in the list.
                if (item.min <= score && score <= item.max) {
                    return item.name;
                }
            }
        }
        return "-";
    }
    
    /**
     * Maps a COURSE_TYPE_* code to its localized name, fetching the string on every call.
     */
    public static String courseTypeToString(int value) {
        switch (value) {
            case COURSE_TYPE_INFORMATION:
                return Resource.getResourceString(R.string.course_11);
            case COURSE_TYPE_PHYSICS:
                return Resource.getResourceString(R.string.course_12);
            case COURSE_TYPE_CHEMISTRY:
                return Resource.getResourceString(R.string.course_13);
            case COURSE_TYPE_BIOLOGY:
                return Resource.getResourceString(R.string.course_14);
            case COURSE_TYPE_ART:
                return Resource.getResourceString(R.string.course_10);
            case COURSE_TYPE_MATH:
                return Resource.getResourceString(R.string.course_1);
            case COURSE_TYPE_CHINESE:
                return Resource.getResourceString(R.string.course_2);
            case COURSE_TYPE_ENGLISH:
                return Resource.getResourceString(R.string.course_3);
            case COURSE_TYPE_HISTORY:
                return Resource.getResourceString(R.string.course_4);
            case COURSE_TYPE_GEOGRAPHY:
                return Resource.getResourceString(R.string.course_5);
            case COURSE_TYPE_POLITICS:
                return Resource.getResourceString(R.string.course_6);
            case COURSE_TYPE_SPORTS:
                return Resource.getResourceString(R.string.course_7);
            case COURSE_TYPE_THOUGHT:
                return Resource.getResourceString(R.string.course_8);
            case COURSE_TYPE_MUSIC:
                return Resource.getResourceString(R.string.course_9);
            case COURSE_TYPE_OTHER:
                return Resource.getResourceString(R.string.course__1);

            default:
                return Resource.getResourceString(R.string.course__1);
        }
    }
    
    /**
     * Maps a TEST_TYPE_* code to its localized name; unknown codes fall back to the text__1
     * string.
     */
    public static String testTypeToString(int value) {
        switch (value) {
            case TEST_TYPE_MONTHLY:
                return Resource.getResourceString(R.string.text_1);
            case TEST_TYPE_MIDTERM:
                return Resource.getResourceString(R.string.text_2);
            case TEST_TYPE_FINAL:
                return Resource.getResourceString(R.string.text_3);
            case TEST_TYPE_UNIT:
                return Resource.getResourceString(R.string.text_4);
            case TEST_TYPE_SIMULATE:
                return Resource.getResourceString(R.string.text_5);
            case TEST_TYPE_OTHER:
                return Resource.getResourceString(R.string.text__1);
                
            default:
                return Resource.getResourceString(R.string.text__1);
        }
    }
    
    /**
     * Reverse of courseTypeToString: compares name for exact equality with each resource string in
     * turn and returns the first match's code. The none entry gives 0, and both course__1 and any
     * unmatched name give -1. A null name throws NullPointerException on the first equals call.
     */
    public static int getyCourseTypeByName(String name) {
        if (name.equals(Resource.getResourceString(R.string.course_none))) {
            return 0;
        } else if (name.equals(Resource.getResourceString(R.string.course_1))) {
            return 1;
        } else if (name.equals(Resource.getResourceString(R.string.course_2))) {
            return 2;
        } else if (name.equals(Resource.getResourceString(R.string.course_3))) {
            return 3;
        } else if (name.equals(Resource.getResourceString(R.string.course_4))) {
            return 4;
        } else if (name.equals(Resource.getResourceString(R.string.course_5))) {
            return 5;
        } else if (name.equals(Resource.getResourceString(R.string.course_6))) {
            return 6;
        } else if (name.equals(Resource.getResourceString(R.string.course_7))) {
            return 7;
        } else if (name.equals(Resource.getResourceString(R.string.course_8))) {
            return 8;
        } else if (name.equals(Resource.getResourceString(R.string.course_9))) {
            return 9;
        } else if (name.equals(Resource.getResourceString(R.string.course_10))) {
            return 10;
        } else if (name.equals(Resource.getResourceString(R.string.course_11))) {
            return 11;
        } else if (name.equals(Resource.getResourceString(R.string.course_12))) {
            return 12;
        } else if (name.equals(Resource.getResourceString(R.string.course_13))) {
            return 13;
        } else if (name.equals(Resource.getResourceString(R.string.course_14))) {
            return 14;
        } else if (name.equals(Resource.getResourceString(R.string.course__1))) {
            return -1;
        }

        return -1;
    }
    
    /**
     * Same lookup for test types: text_none gives 0, text_1 to text_5 give 1 to 5, and text__1 or
     * an unmatched name gives -1.
     */
    public static int getyTestTypeByName(String name) {
        if (name.equals(Resource.getResourceString(R.string.text_none))) {
            return 0;
        } else if (name.equals(Resource.getResourceString(R.string.text_1))) {
            return 1;
        } else if (name.equals(Resource.getResourceString(R.string.text_2))) {
            return 2;
        } else if (name.equals(Resource.getResourceString(R.string.text_3))) {
            return 3;
        } else if (name.equals(Resource.getResourceString(R.string.text_4))) {
            return 4;
        } else if (name.equals(Resource.getResourceString(R.string.text_5))) {
            return 5;
        } else if (name.equals(Resource.getResourceString(R.string.text__1))) {
            return -1;
        }

        return -1;
    }
    
    /**
     * Unlike the two lookups above, an unmatched name returns 0, the same value as data_none,
     * rather than -1.
     */
    public static int getyDataTypeByName(String name) {
        if (name.equals(Resource.getResourceString(R.string.data_none))) {
            return 0;
        } else if (name.equals(Resource.getResourceString(R.string.data_1))) {
            return 1;
        } else if (name.equals(Resource.getResourceString(R.string.data_2))) {
            return 2;
        } else if (name.equals(Resource.getResourceString(R.string.data_3))) {
            return 3;
        }

        return 0;
    }
    
    /**
     * Builds a new mutable list on each call. Positions 0 to 13 hold the names for codes 1 to 14
     * and position 14 holds the course__1 name, so a position differs from its code. Callers
     * convert back by name with getyCourseTypeByName.
     */
    public static List<String> getTestSubject() {
        List<String> testSubjectList = new ArrayList<String>();
        testSubjectList.add(Resource.getResourceString(R.string.course_1));
        testSubjectList.add(Resource.getResourceString(R.string.course_2));
        testSubjectList.add(Resource.getResourceString(R.string.course_3));
        testSubjectList.add(Resource.getResourceString(R.string.course_4));
        testSubjectList.add(Resource.getResourceString(R.string.course_5));
        testSubjectList.add(Resource.getResourceString(R.string.course_6));
        testSubjectList.add(Resource.getResourceString(R.string.course_7));
        testSubjectList.add(Resource.getResourceString(R.string.course_8));
        testSubjectList.add(Resource.getResourceString(R.string.course_9));
        testSubjectList.add(Resource.getResourceString(R.string.course_10));
        testSubjectList.add(Resource.getResourceString(R.string.course_11));
        testSubjectList.add(Resource.getResourceString(R.string.course_12));
        testSubjectList.add(Resource.getResourceString(R.string.course_13));
        testSubjectList.add(Resource.getResourceString(R.string.course_14));
        testSubjectList.add(Resource.getResourceString(R.string.course__1));

        return testSubjectList;
    }
    
    /**
     * Six entries: codes 1 to 5 at positions 0 to 4, then the text__1 name at position 5.
     */
    public static List<String> getTestType() {
        List<String> testTypeList = new ArrayList<String>();
        testTypeList.add(Resource.getResourceString(R.string.text_1));
        testTypeList.add(Resource.getResourceString(R.string.text_2));
        testTypeList.add(Resource.getResourceString(R.string.text_3));
        testTypeList.add(Resource.getResourceString(R.string.text_4));
        testTypeList.add(Resource.getResourceString(R.string.text_5));
        testTypeList.add(Resource.getResourceString(R.string.text__1));

        return testTypeList;
    }
    
    /**
     * Appends the none entry at the end, position 15. This relies on getTestSubject returning a
     * fresh list each time, so the shared order is not changed for other callers.
     */
    public static List<String> getTestSubjectHasNone() {
        List<String> testSubjectList = getTestSubject();
        testSubjectList.add(Resource.getResourceString(R.string.course_none));

        return testSubjectList;
    }
    
    /**
     * Appends text_none after the six test names, at position 6.
     */
    public static List<String> getTestTypeHasNone() {
        List<String> testTypeList = getTestType();
        testTypeList.add(Resource.getResourceString(R.string.text_none));

        return testTypeList;
    }
    
    /**
     * The none entry is last (position 3) even though its code is 0, so a selected position must
     * be mapped through getyDataTypeByName rather than used as a code.
     */
    public static List<String> getDataType() {
        List<String> dataTypeList = new ArrayList<String>();
        dataTypeList.add(Resource.getResourceString(R.string.data_1));
        dataTypeList.add(Resource.getResourceString(R.string.data_2));
        dataTypeList.add(Resource.getResourceString(R.string.data_3));
        dataTypeList.add(Resource.getResourceString(R.string.data_none));

        return dataTypeList;
    }
}
