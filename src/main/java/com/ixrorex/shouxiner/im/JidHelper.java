/*
 * Splits JID strings: the numeric user id comes from the part before "@", and the bare JID and the
 * resource come from either side of the first "/".
 */
package com.ixrorex.shouxiner.im;

import android.text.TextUtils;

public class JidHelper {

    /**
     * 从JID中取得用户ID
     * @return 正值的话是为用户ID，-1为不是合法的JID
     */
    public static long getUserIdByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return -1;
        }

        // "12345@host" gives 12345; a missing or leading "@" gives -1, and non-numeric text before
        // it throws NumberFormatException.
        int index = jid.indexOf("@");
        if (index <= 0) {
            return -1;
        }

        return Long.parseLong(jid.substring(0, index));
    }

    /**
     * 取得去除Resource后的JID
     */
    public static String getJidWithoutResource(String fullJid) {
        if (TextUtils.isEmpty(fullJid)) {
            return fullJid;
        }

        // "a@h/phone" yields "a@h"; if there is no "/" or it comes first, the input is returned
        // unchanged.
        int index = fullJid.indexOf("/");
        if (index <= 0) {
            return fullJid;
        } else {
            return fullJid.substring(0, index);
        }
    }

    /**
     * 取出JID中的Resource部分
     * @return null if resource not found
     */
    public static String getJidResource(String fullJid) {
        if (TextUtils.isEmpty(fullJid)) {
            return null;
        }

        // "a@h/phone" yields "phone"; a trailing "/" yields an empty string rather than null.
        int index = fullJid.indexOf("/");
        if (index <= 0) {
            return null;
        } else {
            return fullJid.substring(index + 1);
        }
    }

}
