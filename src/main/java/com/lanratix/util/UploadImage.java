/*
 * Sends one local file as a multipart POST through the app's request wrapper and returns the
 * response body text. upload builds the file part with getArrayListEzHttpPostUploadEntity and adds
 * fixed User-Agent and LANG headers. It then copies in the headers from getHeaderWithToken, which
 * formats the stored uss token as a cookie header. When no token is stored, the request is sent
 * without that header.
 */
package com.lanratix.util;

import android.os.Bundle;
import android.util.Log;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.http.FxHttpMsgRequest;
import com.lanratix.shouxinparent.httpmsg.data.HttpFilePostUploadEntity;
import com.lanratix.shouxinparent.httpmsg.interfaces.HttpPostUploadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;

public class UploadImage {


    static String multipart_form_data = "multipart/form-data";
    static String twoHyphens = "--";
    static String boundary = "****************fD4fH3gL0hK7aI6";
    static String lineEnd = System.getProperty("line.separator");

    public static String upload(String resUrl, String file, String fileName,String mime) {

        FxHttpMsgRequest req = FxHttpMsgRequest.FxRequestFactory.createMultipartPostRequest(App.getInstance(), resUrl, false, 123);
        ArrayList<File> updatefiles = new ArrayList<>();
        // The path is wrapped as given; whether the file exists is not checked here.
        updatefiles.add(new File(file));
        req.setPostFiles(getArrayListEzHttpPostUploadEntity(updatefiles, mime));
        req.addHeader("User-Agent", "FX Android");
        req.addHeader("LANG", "zh_CN");
        Bundle t = getHeaderWithToken();
        // getHeaderWithToken returns null when there is no token, so this guard skips the loop.
        // Otherwise every Bundle key becomes a request header.
        if (t != null)
            for (String name : t.keySet()) {
                req.addHeader(name, t.getString(name));
            }

        FxHttpMsgRequest.FxHttpMsgResponse res = req.executeInSync();
        Log.d("fuck","the code="+res.getResponseCode());
        // The raw response text goes back to the caller; the status code is only logged on the
        // line above.
        return res.getResponseText();
    }

    static Bundle getHeaderWithToken() {
        Bundle bn = new Bundle();
        String token = App.getUss();
        if (token != null) {
            BasicClientCookie cookie = new BasicClientCookie("uss", token);
            CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
            List<Cookie> cookies = new ArrayList<Cookie>();
            cookies.add(cookie);
            // For the single uss cookie this yields one header, for example name "Cookie" and
            // value "uss=<token>".
            List<Header> hs = cookieSpecBase.formatCookies(cookies);
            for (Header h : hs) {
                bn.putString(h.getName(), h.getValue());
            }
            return bn;
        } else {
            // This returns null rather than an empty Bundle, which upload tests for before adding
            // headers.
            return null;
        }
    }

    public static ArrayList<HttpPostUploadEntity> getArrayListEzHttpPostUploadEntity(ArrayList<File> files,String cotentType) {
        ArrayList<HttpPostUploadEntity> fileEntitys = new ArrayList<HttpPostUploadEntity>();
        String tp="file";
        String cType="application/octet-stream";
        // A null type falls back to application/octet-stream. For example, photo.jpg with mime
        // null becomes field "file", filename "photo.jpg", type application/octet-stream.
        if(cotentType!=null){
            cType=cotentType;
        }
        for (File file : files) {
            fileEntitys.add(new HttpFilePostUploadEntity(file, tp, file.getName(), cType));
        }
        return fileEntitys;
    }

}
