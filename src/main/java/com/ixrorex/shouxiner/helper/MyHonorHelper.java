/*
 * Maps a filter option's display text to a numeric code by comparing it with string resources;
 * name must be non-null because equals is called on it.
 */
package com.ixrorex.shouxiner.helper;

import android.content.Context;

import com.ixrorex.shouxiner.R;

public class MyHonorHelper {

    /**
     * 根据筛选项文本得到荣誉类型
     */
    public static int getHonorType(Context context, String name) {
        if (name.equals(context.getString(R.string.ml_filter1_1))) {
            return -1;
        } else if (name.equals(context.getString(R.string.ml_filter1_2))) {
            return -2;
        } else {
            // Any text matching neither resource, including an unlisted option, is treated as type
            // 1.
            return 1;
        }

    }


    /**
     * 根据筛选项文本得到所属范围类型
     */
    public static int getOwnerType(Context context, String name) {

        if (name.equals(context.getString(R.string.ml_filter3_3))) {
            return 0;
        } else if (name.equals(context.getString(R.string.ml_filter3_2))) {
            return 1;
        } else if (name.equals(context.getString(R.string.ml_filter3_1))) {
            return 2;
        }
        // Text matching none of the three resources falls back to 0, the same code as
        // ml_filter3_3.
        return 0;
    }
}
