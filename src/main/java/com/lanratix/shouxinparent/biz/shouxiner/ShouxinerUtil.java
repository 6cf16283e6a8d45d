package com.lanratix.shouxinparent.biz.shouxiner;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * shouxiner:// 协议的判断和参数解析
 */
public class ShouxinerUtil {
    public static final String SCHEME = "shouxiner://";
    public static final String PAGE_PREFIX = SCHEME + "page/";
    public static final String FUNCTION_PREFIX = SCHEME + "function/";

    public static boolean isShouxiner(String uri) {
        return uri != null && uri.toLowerCase().startsWith(SCHEME);
    }

    public static boolean isShouxinerPage(String uri) {
        return uri != null && uri.toLowerCase().startsWith(PAGE_PREFIX);
    }

    public static boolean isShouxinerFunction(String uri) {
        return uri != null && uri.toLowerCase().startsWith(FUNCTION_PREFIX);
    }

    /**
     * "a=1&b=2" 形式的参数串转成 Map（值按 URL 编码解码）
     */
    public static Map<String, String> urlParamsToMap(String params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params == null || params.length() == 0) {
            return map;
        }
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(Uri.decode(pair), "");
            } else {
                map.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }
}
