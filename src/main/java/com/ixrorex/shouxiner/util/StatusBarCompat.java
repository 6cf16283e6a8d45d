/*
 * Colors the status bar on each API level and makes the content fit below it. On 4.4 it makes the
 * status bar translucent and adds a status-bar-high colored View to the content frame. On 5.0 and
 * later it sets the window's status bar color, and from 6.0 on it also asks for dark status bar
 * icons. compat always ends with setFitsSystemWindows, which marks the first child of the content
 * frame so the layout gets room for the bar. compat should therefore run after setContentView,
 * because before that there is no child to mark.
 */
package com.ixrorex.shouxiner.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {
    private static final String LOG_TAG = "StatusBarCompat";
    //自定义中间值
    private static final int INVALID_VAL = -1;
    //状态栏颜色值
    public static final int COLOR_DEFAULT = Color.parseColor("#efefef");

    //设置状态栏颜色
    @TargetApi(21)
    public static void compat(Activity activity, int statusColor) {
        if (statusColor == INVALID_VAL) {
            statusColor = COLOR_DEFAULT;
        }

        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //4.4 上使状态栏透明
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //布局延伸至状态栏；6.0 起状态栏使用深色图标
            int flag;
            int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x00002000;//它本来应在View类下,这里粘贴代码方便调用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            // setSystemUiVisibility replaces the whole flag set, so any visibility flags set
            // earlier are cleared.
            window.getDecorView().setSystemUiVisibility(flag);
        }

        //5.0以上需要用增加WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 和 setStatusBarColor方法一起用才可以。
        //4.4 上在内容顶部添加一个状态栏高度的色块。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            View statusBarView = new View(activity);
            // Full width and exactly one status bar high; it is added after the layout so it draws
            // on top at the top edge.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(statusColor);
            decorView.addView(statusBarView, lp);
        }
        setFitsSystemWindows(activity);
    }

    //设置状态栏颜色，用默认颜色值
    public static void compat(Activity activity) {
        compat(activity, INVALID_VAL);
    }

    /**
     * 为根布局添加属性 android:fitsSystemWindows="true"。
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setFitsSystemWindows(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        try {
            // The first child is the root view set by setContentView; a first child that is not a
            // ViewGroup throws ClassCastException, which is swallowed below.
            ViewGroup parentView = (ViewGroup) parent.getChildAt(0);
            if (parentView != null) {
                parentView.setFitsSystemWindows(true);
                ViewCompat.setFitsSystemWindows(parentView, true);
                // Children are clipped to the padding, so they do not draw into the area under the
                // status bar.
                parentView.setClipToPadding(true);
                Log.d(LOG_TAG,activity.getLocalClassName() + ":" + "setFitsSystemWindows");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 获得AppBarLayout的所有高度
     *
     * @param context Context
     */
    public static int getAppBarHeight(Context context) {
        // Status bar height in px plus 56 dp converted by UnitUtil.dip2px.
        return getStatusBarHeight(context) + UnitUtil.dip2px(56);
    }

    /**
     * 获取状态栏高度
     *
     * @param context Context
     * @return int status bar height in px.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the resource does not exist, so the height is then reported
        // as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
