package com.ixrorex.shouxiner.biz;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.util.AppRunState;

/**
 * 应用的运行状态：是否已登录、登录界面是否在显示、外部打开应用时带的地址（登录后再打开）。
 */
public class StateManager {
    private static boolean mIsLogin = false;
    private static boolean mLoginViewVisibled = false;
    private static String mOpenAppUri;

    public static boolean isLogin() {
        return mIsLogin;
    }

    public static void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    public static void setLoginViewVisibled(boolean visibled) {
        mLoginViewVisibled = visibled;
    }

    public static String getOpenAppUri() {
        return mOpenAppUri;
    }

    public static void setOpenAppUri(String uri) {
        mOpenAppUri = uri;
    }

    /**
     * 应用不在前台
     */
    public static boolean isBackground() {
        return AppRunState.isBackground(App.getAppContext());
    }
}
