/*
 * Extends the app's HTTP client with a per-instance message sequence counter, a way to place the
 * SUID cookie in the client's cookie store, and the JSON-to-UTF-8 body encoding used by the chat
 * requests.
 */
package com.ixrorex.shouxiner.im;

import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.AppClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class ImServiceBase extends AppClient {

    private final static String TAG = ImServiceBase.class.getName();

    /**
     * Guarded by mMsgSeqLock and incremented before use, so the first id handed out is "1".
     */
    private int mMsgSeq = 0;
    private Object mMsgSeqLock = new Object();

    /**
     * Does nothing when no cookie store is set; otherwise the cookie covers the whole host with
     * path "/".
     */
    public void setSUID(String suid) {
        CookieStore cookieStore = getCookieStore();
        if (cookieStore == null) { return; }

        URI uri = null;
        try {
            uri = new URI("https://m.imhost.example/chat");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new CrashReportException(e));
        }

        HttpCookie cookie = new HttpCookie("SUID", suid);
        cookie.setDomain(uri.getHost());
        cookie.setPath("/");
        cookieStore.add(uri, cookie);
    }

    protected String getNewMsgSeq() {
        synchronized (mMsgSeqLock) {
            return "" + (++mMsgSeq);
        }
    }

    /**
     * Returns null if UTF-8 encoding fails, and callers would then send a null body.
     */
    protected byte[] getBytesByJsonObject(JSONObject jBody) {
        byte[] bytes = null;
        try {
            bytes = jBody.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

}
