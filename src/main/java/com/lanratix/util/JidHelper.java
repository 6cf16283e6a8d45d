/*
 * Splits and completes XMPP-style addresses of the form local@domain/resource by searching for the
 * first '@' and the first '/'. Only GetPreJid accepts null; the other methods dereference their
 * argument directly.
 */
package com.lanratix.util;

public class JidHelper {

    /**
     * XMPP的远程地址
     */
    final static public String host = "192.168.50.0";

    /**
     * 补全JID，没有域名部分时追加 host
     */
    public static String GetJid(String test) {
        // An address with no '@', or one that starts with it, gets "@" + host appended; for
        // example, "123" becomes "123@" followed by host.
        int loc = test.indexOf("@");
        if (loc == -1 || loc == 0) {
            test += "@" + host;
        }
        return test;
    }

    /**
     * 从JID获取用户客户端前缀，如\"123@192.168.60.198/a\"就会返回\"123\"
     */
    public static String GetPreJid(String test) {
        if (test == null) {
            return null;
        }

        int loc = test.indexOf("@");
        if (loc == -1 || loc == 0) {
            return test;
        }
        return test.substring(0, loc);
    }

    /**
     * 返回用户资源前缀，如\"123@192.168.60.198/a\"就会返回\"123@192.168.60.198\"
     */
    public static String GetJidNoRes(String test) {
        int loc;
        loc = test.indexOf("/");
        // A missing or leading '/' returns the whole string unchanged.
        if (loc == -1 || loc == 0) {
            return test;
        }
        return test.substring(0, loc);
    }

    /**
     * 返回用户客户端，如\"123@192.168.60.198/a\"就会返回\"a\"
     */
    public static String GetJidRes(String test) {
        int loc;
        loc = test.indexOf("/");
        // A trailing '/', as in "123@h/", yields an empty resource.
        if (loc == -1 || loc == test.length() - 1) {
            return "";
        }
        return test.substring(loc + 1);
    }

    /**
     * 从JID获取用户缀，如\"123@192.168.60.198/a\"就会返回\"@192.168.60.198/a\"
     */
    public static String GetPostJid(String test) {
        int loc = test.indexOf("@");
        if (loc == -1 || loc == test.length() - 1) {
            return "";
        }
        // Unlike getDomain, the result keeps the '@' and any resource after it.
        return test.substring(loc);
    }

    /**
     * 返回JID中@之后的部分
     */
    public static String getDomain(String jid) {
        int loc = jid.indexOf("@");
        if (loc == -1 || loc == jid.length() - 1) {
            return "";
        }
        return jid.substring(loc + 1);
    }
}
