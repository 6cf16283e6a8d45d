/*
 * Formats a voice clip's length as minutes and seconds and widens its view with the duration,
 * between a fixed minimum width and a cap that depends on screen width.
 */
package com.ixrorex.shouxiner.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;

public class VoiceHelper {
    /**
     * 设置文本内容与控件大小
     */
    public static void setSize(Activity ctx, TextView duration, View root, long totalSecond) {
        long minute = totalSecond / 60;
        long second = totalSecond % 60;

        String strTime = "";
        if (minute != 0) {
            strTime += minute + "'";
        }

        // Seconds are shown when non-zero or when there are no minutes: 75 gives 1'15", 60 gives
        // 1', and 0 gives 0".
        if (second != 0 || minute == 0) {
            strTime += second + "\"";
        }
        duration.setText(strTime);

        ViewGroup.LayoutParams params = root.getLayoutParams();

        int maxLength = 600;
        if (ScreenUtil.getScreenWidth(ctx) < 800) {
            maxLength = 450;
        }


        // Clips of up to 30 seconds get width 350 on any screen; longer clips grow from 350 with
        // each extra second but stop at 600, or at 450 on screens narrower than 800.
        if (totalSecond <= 30) {
            maxLength = 350;
        } else if (totalSecond > 30) {
            int value = (int) ((totalSecond - 30) * UnitUtil.px2dip(3.0f) + 350);
            if (value <= maxLength) {
                maxLength = value;
            }

        }
        params.width = maxLength;

        root.setLayoutParams(params);
    }
}
