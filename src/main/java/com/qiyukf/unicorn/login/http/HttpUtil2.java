/*
 * Sends GET and POST requests to the base URL chosen in buildUrl, through one lazily built shared
 * HTTP client, and returns the response body as text. Each request gets the default headers and
 * runs through ProxyFallback, so a connect timeout can switch routes. The body is read fully
 * before the status is checked. Failures come back as HttpException: execution I/O errors as 408,
 * read errors as 204, and any other non-200 reply with its own status.
 */
package com.qiyukf.unicorn.login.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil2 {

    /**
     * Volatile so the double-checked creation in getClient hands a fully built client to other
     * threads.
     */
    private static volatile AbstractHttpClient httpClient;

    /**
     * 向服务器发起post请求
     *
     * @param path api路径
     * @param parms post请求参数
     * @return 服务器响应内容
     */
    public static String post(String path, Map<String, String> parms) throws HttpException {
        // post puts its parameters in the query string, like get; no request body is set.
        String url = buildUrl(path, parms);
        HttpPost httpPost = new HttpPost(url);
        addDefaultHeaders(httpPost);
        try {
            HttpResponse response = ProxyFallback.executeWithProxyFallback(getClient(), httpPost);
            return readResponse(response);
        } catch (IOException e) {
            // I/O errors from executing the request become a 408 HttpException.
            throw new HttpException(408, "post request error");
        }
    }

    /**
     * 底层读取和返回响应内容
     *
     * @param response 响应
     * @return API返回内容
     * @throws HttpException 异常
     */
    private static String readResponse(HttpResponse response) throws HttpException {
        int statusCode;
        String content;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            // The status is read first but only checked after the body is read and the streams are
            // closed, so a non-200 reply still has its body consumed.
            statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            in = entity.getContent();
            // A null entity or stream leads to an exception caught below, so it becomes a 204
            // HttpException.
            if (in != null) {
                Header header = entity.getContentEncoding();
                if (header != null) {
                    String charset = header.getValue();
                    if (charset != null) {
                        // Wraps the stream only when the Content-Encoding value contains "gzip",
                        // matching the Accept-Encoding header sent by addDefaultHeaders.
                        if (charset.contains("gzip")) {
                            in = new GZIPInputStream(in);
                        }
                    }
                }
            }

            // Sets only the initial capacity, 1024 bytes for gzip bodies and 32 otherwise; the
            // stream grows as needed.
            int size = in instanceof GZIPInputStream ? 1024 : 32;
            baos = new ByteArrayOutputStream(size);
            int readLength;
            byte[] buffer = new byte[1024];
            while ((readLength = in.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, readLength);
            }

            // The body is always decoded as UTF-8, whatever charset the server declares.
            content = baos.toString("UTF-8");
        } catch (Exception e) {
            // Any read or decode failure becomes code 204 with the cause's message.
            throw new HttpException(204, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // For example, a 500 reply throws HttpException(500, "http error") and its body is
        // discarded.
        if (statusCode != 200) {
            throw new HttpException(statusCode, "http error");
        }
        return content;
    }

    /**
     * 懒加载创建共享的httpclient
     *
     * @return httpclient
     */
    private static AbstractHttpClient getClient() {
        // The unsynchronized check skips the lock once the client exists, and the second check
        // stops two threads from both building one.
        if (httpClient == null) {
            synchronized (HttpUtil2.class) {
                if (httpClient == null) {
                    HttpParams params = new BasicHttpParams();

                    // 设置连接超时和请求超时
                    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
                    params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);

                    // When com.qiyukf.nimlib.l.e.a() returns false, the default proxy parameter is
                    // cleared.
                    if (!com.qiyukf.nimlib.l.e.a()) {
                        params.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
                    }

                    // 设置最大连接数
                    ConnManagerParams.setMaxTotalConnections(params, 3);
                    // 设置1.1协议
                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    // 设置http和https支持
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                    // A thread-safe manager with at most 3 connections in total lets concurrent
                    // get and post calls share the client.
                    ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
                    AbstractHttpClient client = new DefaultHttpClient(clientConnectionManager, params);
                    client.setHttpRequestRetryHandler(new RetryHandler());
                    httpClient = client;
                }
            }
        }

        return httpClient;
    }

    /**
     * 添加公共请求头
     *
     * @param request 请求
     */
    private static void addDefaultHeaders(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
        request.addHeader("Accept", "*/*");
        request.addHeader("User-Agent", "YSF_Android_client");
    }

    /**
     * 向服务器发起get请求
     *
     * @param path api路径
     * @param parms get请求参数
     * @return 服务器响应内容
     */
    public static String get(String path, Map<String, String> parms) throws HttpException {
        String url = buildUrl(path, parms);
        HttpGet httpGet = new HttpGet(url);
        addDefaultHeaders(httpGet);
        try {
            HttpResponse response = ProxyFallback.executeWithProxyFallback(getClient(), httpGet);
            return readResponse(response);
        } catch (IOException e) {
            throw new HttpException(408, "http get error");
        }
    }

    /**
     * API下层链接构建
     *
     * @param path api路径
     * @param parms 请求参数
     * @return 全路径
     */
    private static String buildUrl(String path, Map<String, String> parms) {
        String url;
        // Values 1, 2 and 3 each pick their own http host; any other value picks the https host.
        int domain = com.qiyukf.nimlib.c.b.b();
        if (domain == 1) {
            url = "http://dev.example";
        } else if (domain == 2) {
            url = "http://test.example";
        } else if (domain == 3) {
            url = "http://pre.example";
        } else {
            url = "https://api.example";
        }

        url += path;
        int count = 0;
        // Empty keys or values are skipped, the first kept pair gets "?" and later ones "&", and
        // only values are URL-encoded; for example, {a:"x y", b:""} appends "?a=x+y". Pair order
        // follows the map's iteration order.
        for (Map.Entry<String, String> parm : parms.entrySet()) {
            String key = parm.getKey(), value = parm.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            if (count == 0) {
                url += "?" + key + "=" + URLEncoder.encode(value);
            } else {
                url += "&" + key + "=" + URLEncoder.encode(value);
            }
            count++;
        }

        // Logs the full URL, including parameter values.
        com.qiyukf.nimlib.g.a_2.b("test", "http request: " + url);
        return url;
    }

}
