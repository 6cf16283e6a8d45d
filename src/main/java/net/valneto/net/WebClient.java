/*
 * Performs HTTP requests through HttpURLConnection and returns the response body as bytes or a
 * string, or copies it into a caller's stream, while one instance keeps shared settings (headers,
 * timeout, proxy, referer, encoding) and a cookie store across calls. Every public download or
 * upload method follows the same path: getRequestObject builds a connection from the shared
 * settings, sendRequest optionally POSTs a body and connects, and receiveResponse copies the body
 * and records cookies, status code and final URL, after which the connection is disconnected in a
 * finally block. The inner WebFormData collects named fields and turns plain-value fields into an
 * url-encoded body for the upload methods. statusCode and responseUri describe only the last call
 * that finished reading its response.
 */
package net.valneto.net;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.ixrorex.common.StringHelper;
import com.ixrorex.common.CoderHelper;
import com.ixrorex.common.io.Path;

@SuppressWarnings("unused")
public class WebClient {

    public static final String TAG = WebClient.class.getSimpleName();

    /**
     * The lookbehind allows 0 to 10 spaces on each side of '=' because Java lookbehind needs a
     * bounded length; for "text/html; charset=UTF-8" the match is "UTF-8", made of word characters
     * and hyphens only.
     */
    private static final Pattern pattern_charset = Pattern.compile("(?<=charset\\s{0,10}=\\s{0,10})[\\w\\-]+",
            Pattern.CASE_INSENSITIVE);

    static {
        // Build.VERSION.SDK is a string, hence the parse; on API levels below 8 keep-alive is
        // switched off for the whole process, once, when the class loads and before this class
        // opens any connection.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * These defaults go out on every request; setHeader can overwrite them by the same exact key,
     * and the gzip entry pairs with the GZIPInputStream wrapping in receiveResponse.
     */
    public WebClient() {
        setHeader("Accept", "*/*");
        setHeader("Accept-Langauge", "");
        setHeader("Accept-Charset", "");
        setHeader("Accept-Encoding", "gzip");
    }

    /**
     * Set on every connection after the header map, so it replaces any "User-Agent" entry added
     * through setHeader.
     */
    private String userAgent = "Mozilla/5.0 (compatible; WebClient By Sample)";
    /**
     * Default charset for new forms, for forms whose encoding is empty, and for string responses
     * whose Content-Type names no charset.
     */
    private String encoding = "utf-8";
    /**
     * Stays 0 until a call completes receiveResponse; a call that throws earlier leaves the
     * previous value in place.
     */
    private int statusCode;
    private String referer;
    private String responseUri;
    /**
     * Milliseconds, used for both the connect and the read timeout, so 100000 allows 100 seconds
     * for each.
     */
    private int timeout = 100000;
    private Proxy proxy = null;
    /**
     * Only its cookie store is used: onReceiveCookies fills it and getCookieStore exposes it.
     */
    private CookieManager cookieMgr = new CookieManager();

    /**
     * Keys are case-sensitive, so "accept" and "Accept" are separate entries; "Referer" and
     * "User-Agent" are set after this map and override same-named entries.
     */
    private Map<String, String> headers = new HashMap<>();

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * InetSocketAddress tries to resolve the host name right away, here at setup rather than at
     * request time.
     */
    public void setProxy(String httpProxyHost, int port) {
        Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, port));
        setProxy(p);
    }

    /**
     * Read from the connection after the body is read, so it can differ from the requested URL
     * when redirects were followed.
     */
    public String getResponseUri() {
        return responseUri;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getHeader(String field) {
        return headers.get(field);
    }

    public void setHeader(String field, String value) {
        headers.put(field, value);
    }

    public CookieStore getCookieStore() {
        return cookieMgr.getCookieStore();
    }

    /**
     * urlConn is still null when getRequestObject threw before returning, hence the check.
     */
    private void ReleaseConnection(HttpURLConnection urlConn) {
        if (urlConn != null)
            urlConn.disconnect();
    }

    /**
     * The form is an inner instance tied to this client and starts with the client's current
     * encoding; a null or empty encoding fails fast here instead of later in ToBytes.
     */
    public WebFormData createWebFormData() {
        if (StringHelper.isNullOrEmpty(encoding))
            throw new RuntimeException("encoding is null");
        return new WebFormData(encoding);
    }

    /**
     * Plain GET; the whole body is buffered in memory before it is returned.
     */
    public byte[] downloadForData(String url) throws IOException {
        HttpURLConnection urlConn = null;
        ByteArrayOutputStream outStream = null;
        try {
            urlConn = getRequestObject(url);
            sendRequest(urlConn, null, null);
            outStream = new ByteArrayOutputStream();
            receiveResponse(urlConn, outStream);
            return outStream.toByteArray();
        } finally {
            CoderHelper.close(outStream);
            ReleaseConnection(urlConn);
        }
    }

    /**
     * The body is decoded with the charset from the response's Content-Type, falling back to the
     * client's encoding.
     */
    public String downloadForString(String url) throws IOException {
        HttpURLConnection urlConn = null;
        try {
            urlConn = getRequestObject(url);
            sendRequest(urlConn, null, null);
            StringBuilder strBuffer = new StringBuilder();
            receiveResponse(urlConn, strBuffer);
            return strBuffer.toString();
        } finally {
            ReleaseConnection(urlConn);
        }
    }

    /**
     * The caller owns outStream: bytes are written to it but it is neither flushed nor closed
     * here.
     */
    public void downloadForFile(String url, OutputStream outStream) throws IOException {
        HttpURLConnection urlConn = null;
        try {
            urlConn = getRequestObject(url);
            sendRequest(urlConn, null, null);
            receiveResponse(urlConn, outStream);
        } finally {
            ReleaseConnection(urlConn);
        }
    }

    /**
     * POST of raw bytes; an empty array still yields a POST with an empty body because the stream
     * itself is non-null, while a null array makes the ByteArrayInputStream constructor throw.
     */
    public byte[] uploadForData(String url, byte[] data) throws IOException {
        HttpURLConnection urlConn = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream outStream = null;
        try {
            bais = new ByteArrayInputStream(data);
            outStream = new ByteArrayOutputStream();
            urlConn = getRequestObject(url);
            sendRequest(urlConn, bais, null);
            receiveResponse(urlConn, outStream);
            return outStream.toByteArray();
        } finally {
            CoderHelper.close(bais);
            CoderHelper.close(outStream);
            ReleaseConnection(urlConn);
        }
    }

    /**
     * An empty form encoding is filled from the client first, since ToBytes throws while it is
     * null.
     */
    public byte[] uploadForData(String url, WebFormData data) throws IOException {
        if (StringHelper.isNullOrEmpty(data.getEncoding()))
            data.setEncoding(getEncoding());
        byte[] datBys = data.ToBytes();
        return uploadForData(url, datBys);
    }

    public String uploadForString(String url, byte[] data) throws IOException {
        HttpURLConnection urlConn = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data);
            StringBuilder sbRetn = new StringBuilder();
            urlConn = getRequestObject(url);
            sendRequest(urlConn, bais, null);
            receiveResponse(urlConn, sbRetn);
            return sbRetn.toString();
        } finally {
            CoderHelper.close(bais);
            ReleaseConnection(urlConn);
        }
    }

    public String uploadForString(String url, WebFormData data) throws IOException {
        if (StringHelper.isNullOrEmpty(data.getEncoding()))
            data.setEncoding(getEncoding());
        byte[] datBys = data.ToBytes();
        return uploadForString(url, datBys);
    }

    /**
     * new URL throws MalformedURLException, an IOException, for a bad address; nothing is opened
     * on the network until sendRequest connects.
     */
    private HttpURLConnection getRequestObject(String url) throws IOException {
        URL uri = new URL(url);
        HttpURLConnection urlConn = (HttpURLConnection) (proxy != null ? uri.openConnection(proxy) : uri
                .openConnection());
        // Applied before Referer and User-Agent so those two always win over same-named map
        // entries.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            urlConn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        urlConn.setConnectTimeout(timeout);
        urlConn.setReadTimeout(timeout);
        if (getReferer() != null) {
            urlConn.setRequestProperty("Referer", getReferer());
        }
        urlConn.setRequestProperty("User-Agent", getUserAgent());
        return urlConn;
    }

    /**
     * With no body the method stays at its default and only connect runs, giving a GET; a body
     * switches to POST.
     */
    private void sendRequest(HttpURLConnection urlConn, InputStream sendedData, String contentType)
            throws IOException {
        if (sendedData != null) {
            // When contentType is null, which every caller here passes, the body is labelled
            // form-urlencoded.
            String s = contentType == null ? "application/x-www-form-urlencoded" : contentType;
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", s);
            urlConn.setUseCaches(false);
            urlConn.setDoOutput(true);
            // Must precede getOutputStream; 0 selects the default chunk size, so the body streams
            // without a Content-Length and is not buffered in full.
            urlConn.setChunkedStreamingMode(0);
            OutputStream out = null;
            try {
                out = urlConn.getOutputStream();
                byte[] buff = new byte[4096];
                int readedCount;
                // read returns -1 at end of stream, which ends the loop; for a non-empty buffer it
                // never returns 0.
                while ((readedCount = sendedData.read(buff)) > 0) {
                    out.write(buff, 0, readedCount);
                }
                out.flush();
            } finally {
                CoderHelper.close(out);
            }
        }
        // Opens the connection for a GET; after getOutputStream has already connected, this call
        // has no effect.
        urlConn.connect();
    }

    /**
     * The target must be an OutputStream, copied as raw bytes, or a StringBuilder, filled with
     * decoded text; any other type raises InvalidParameterException after the input stream is
     * opened, and that stream is closed in the finally block.
     */
    private void receiveResponse(HttpURLConnection urlConn, Object outStream) throws IOException {
        InputStream in = null;
        try {
            in = urlConn.getInputStream();
            // Only a Content-Encoding of gzip, in any case, is unpacked; other encodings reach the
            // target as received.
            if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            OutputStream outOs = null;
            StringBuilder outStr = null;
            if (outStream instanceof OutputStream) {
                outOs = (OutputStream) outStream;
            } else if (outStream instanceof StringBuilder) {
                outStr = (StringBuilder) outStream;
            } else {
                throw new InvalidParameterException("outStream type error");
            }
            if (outStr == null) {
                byte[] buff = new byte[4096];
                int readedCount;
                while ((readedCount = in.read(buff)) > 0) {
                    outOs.write(buff, 0, readedCount);
                }
            } else {
                // For a header "text/html; charset=ISO-8859-1" this yields "ISO-8859-1"; without a
                // charset it yields the client's encoding.
                String charset = getResponseEncoding(urlConn);
                BufferedReader isr = null;
                try {
                    isr = new BufferedReader(new InputStreamReader(in, charset));
                    char[] buff = new char[4096];
                    int readedCount;
                    while ((readedCount = isr.read(buff)) > 0) {
                        outStr.append(buff, 0, readedCount);
                    }
                } finally {
                    CoderHelper.close(isr);
                }
            }
            // Cookies, status and final URL are recorded only after the whole body has been read.
            onReceiveCookies(urlConn);
            this.statusCode = urlConn.getResponseCode();
            this.responseUri = urlConn.getURL().toString();
        } finally {
            CoderHelper.close(in);
        }
    }

    /**
     * Walks the raw response headers by position so every Set-Cookie line is seen, even when
     * several share a name; each cookie is stored under the URI of the final URL.
     */
    private void onReceiveCookies(HttpURLConnection urlConn) {
        URL url = urlConn.getURL();
        CookieStore cs = cookieMgr.getCookieStore();
        // Index 0 holds the status line, whose key is null, so starting there would end the loop
        // at once.
        int index = 1;
        String headerName;
        // The first null key ends the walk.
        while ((headerName = urlConn.getHeaderFieldKey(index)) != null) {
            if (!headerName.equalsIgnoreCase("Set-Cookie") && !headerName.equalsIgnoreCase("Set-Cookie2")) {
                index++;
                continue;
            }
            // The post-increment here moves past a matching header, just as the index++ above does
            // for the rest.
            String scVal = urlConn.getHeaderField(index++);
            List<HttpCookie> lstHC = HttpCookie.parse(scVal);
            for (HttpCookie hc : lstHC) {
                // Cookies whose name is empty or null are dropped.
                if (!StringHelper.isNullOrEmpty(hc.getName())) {
                    try {
                        cs.add(url.toURI(), hc);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The charset is taken as written in Content-Type, so an unsupported name makes the
     * InputStreamReader constructor throw.
     */
    private String getResponseEncoding(HttpURLConnection urlConn) {
        String contentType = urlConn.getContentType();
        String encoding = this.encoding;
        if (contentType != null) {
            Matcher m = pattern_charset.matcher(contentType);
            if (m.find()) {
                encoding = m.group().trim();
            }
        }
        return encoding;
    }

    //<editor-fold desc="表单相关">
    @SuppressWarnings("UnusedDeclaration")
    public class WebFormData {

        /**
         * The boundary value appears bare in the Content-Type and with two extra leading hyphens
         * as the delimiter inside the body.
         */
        private String MultipartFormContentType = null;
        private String MultipartFormBoundary = null;

        public String contentType;
        /**
         * Maps each field name to its values in the order they were added; the map is a HashMap,
         * so the order of different names in the body is not fixed.
         */
        @SuppressWarnings({"CanBeFinal", "MismatchedQueryAndUpdateOfCollection"})
        private Map<String, ArrayList<FieldData>> _fields = new HashMap<>();

        /**
         * Replaced in both constructors, so the no-arg form starts with null.
         */
        public String encoding = "utf-8";
        /**
         * When true, names and values go through URLEncoder in the form's encoding; when false
         * they are written as given.
         */
        public boolean escapeValue = true;

        /**
         * A random UUID makes the boundary unlikely to occur in field data, e.g. "----------" plus
         * the UUID, with the body delimiter two hyphens longer.
         */
        public WebFormData(String encoding) {
            String boundary = "----------" + UUID.randomUUID().toString();
            MultipartFormBoundary = "--" + boundary;
            MultipartFormContentType = "multipart/form-data; boundary=" + boundary;
            this.encoding = encoding;
        }

        public String getEncoding() {
            return encoding;
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public boolean isEscapeValue() {
            return escapeValue;
        }

        public void setEscapeValue(boolean escapeValue) {
            this.escapeValue = escapeValue;
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * Leaves encoding null; the client's upload methods fill it, and ToBytes throws until
         * then.
         */
        public WebFormData() {
            this(null);
        }

        /**
         * Builds the request body and, as a side effect, sets contentType to match it.
         */
        byte[] ToBytes() throws IOException {
            if (encoding == null)
                throw new RuntimeException("");
            boolean hasFileType = false;
            for (Map.Entry<String, ArrayList<FieldData>> me : _fields.entrySet()) {
                for (FieldData fd : me.getValue()) {
                    // Type 1 marks a field added by setFileField; break leaves only the inner
                    // loop.
                    if (fd.Type == 1) {
                        hasFileType = true;
                        break;
                    }
                }
            }
            if (!hasFileType) {
                // Readable through getContentType once ToBytes has run.
                contentType = "application/x-www-form-urlencoded";
                StringBuilder strBuff = new StringBuilder();
                for (Map.Entry<String, ArrayList<FieldData>> kvp : _fields.entrySet()) {
                    ArrayList<FieldData> fdList = kvp.getValue();
                    for (FieldData fd : fdList) {
                        // Puts '&' before every pair but the first.
                        if (strBuff.length() > 0) {
                            strBuff.append("&");
                        }
                        String val;
                        if (escapeValue) {
                            // With escaping on, an empty or null value is sent as an empty string,
                            // e.g. "q=".
                            if (!StringHelper.isNullOrEmpty(fd.Value)) {
                                val = URLEncoder.encode(fd.Value, encoding);
                            } else {
                                val = "";
                            }
                        } else {
                            val = fd.Value;
                        }
                        // Repeated values of one name give repeated pairs; with utf-8, values "a
                        // b" and "c" under "q" become "q=a+b&q=c", since URLEncoder turns a space
                        // into '+'.
                        strBuff.append(String.format("%s=%s", escapeValue ? URLEncoder.encode(kvp.getKey(), encoding)
                                : kvp.getKey(), val));
                    }
                }
                // With escaping on, the text is ASCII at this point, so the charset matters only
                // for unescaped values.
                return strBuff.toString().getBytes(encoding);
            } else {
                contentType = MultipartFormContentType;
                OutputStreamWriter buffWriter = null;
                try {
                    ByteArrayOutputStream msBuff = new ByteArrayOutputStream();
                    buffWriter = new OutputStreamWriter(msBuff, encoding);
                    for (Map.Entry<String, ArrayList<FieldData>> kvp : _fields.entrySet()) {
                        String name = kvp.getKey();
                        ArrayList<FieldData> fdList = kvp.getValue();
                        for (FieldData fd : fdList) {
                            StringBuilder strBuff = new StringBuilder();
                            if (fd.Type == 0) {
                                strBuff.append(MultipartFormBoundary);
                                strBuff.append(String.format(
                                        "\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", name, fd.Value));
                                buffWriter.write(strBuff.toString());
                            } else {
                                throw new RuntimeException("");
                                // File type
                            }
                        }
                    }
                    buffWriter.write(MultipartFormBoundary + "--");
                    buffWriter.flush();
                    return msBuff.toByteArray();
                } finally {
                    CoderHelper.close(buffWriter);
                }
            }
        }

        /**
         * Joins all values of a name with commas, e.g. "a" and "b" give "a,b"; an unknown name
         * gives null.
         */
        public String getFieldValue(String fieldName) {
            ArrayList<FieldData> fdList = _fields.get(fieldName);
            if (fdList != null) {
                StringBuilder sb = new StringBuilder();
                for (FieldData fd : fdList) {
                    if (sb.length() <= 0) {
                        sb.append(fd.Value);
                    } else {
                        sb.append("," + fd.Value);
                    }
                }
                return sb.toString();
            } else {
                return null;
            }
        }

        /**
         * With replaceOld false the value is appended to the name's list; with true, earlier
         * values of that name are dropped first.
         */
        public void setValueField(String fieldName, String fieldValue, boolean replaceOld) {
            ArrayList<FieldData> fdList;
            if ((fdList = _fields.get(fieldName)) == null) {
                fdList = new ArrayList<>();
                _fields.put(fieldName, fdList);
            } else if (replaceOld) {
                fdList.clear();
            }
            FieldData fd = new FieldData();
            fd.Type = 0;
            fd.Value = fieldValue;
            fdList.add(fd);
        }

        /**
         * The content type is chosen from the file-name extension alone and falls back to
         * application/octet-stream.
         */
        private String GetContentTypeByFile(String fileName) {
            String retnVal = "application/octet-stream";
            String feName;
            if (StringHelper.isNullOrEmpty(fileName)) {
                feName = null;
            } else {
                feName = Path.getExtension(fileName);
            }
            if (!StringHelper.isNullOrEmpty(feName)) {
                // substring(1) drops the extension's first character, taken to be its dot; for
                // ".PNG" this gives "png" and so "image/png".
                feName = feName.substring(1).toLowerCase();
                switch (feName) {
                    case "gif":
                    case "png":
                    case "bmp":
                    case "jpeg":
                        retnVal = "image/" + feName;
                        break;
                    // "jpg" maps to image/jpeg rather than being appended as a subtype.
                    case "jpg":
                        return "image/jpeg";
                    case "mp3":
                    case "wav":
                    case "wma":
                        retnVal = "audio/" + feName;
                        break;
                    case "3gp":
                    case "asf":
                    case "avi":
                    case "mp4":
                    case "rm":
                    case "rmvb":
                    case "mov":
                    case "mpg":
                    case "flv":
                    case "wmv":
                        retnVal = "video/" + feName;
                        break;
                    case "txt":
                        return "text/plain";
                }
            }
            return retnVal;
        }

        /**
         * Stores the file name, not its contents, as the field value; a null contentType is
         * derived from the extension, e.g. "clip.mp4" gives "video/mp4".
         */
        public void setFileField(String fieldName, String fileName, String contentType, boolean replaceOld) {
            if (contentType == null) {
                contentType = GetContentTypeByFile(fileName);
            }
            ArrayList<FieldData> fdList;
            if ((fdList = _fields.get(fieldName)) == null) {
                fdList = new ArrayList<>();
                _fields.put(fieldName, fdList);
            } else if (replaceOld) {
                fdList.clear();
            }
            FieldData fd = new FieldData();
            fd.Type = 1;
            fd.Value = fileName;
            fd.ContentType = contentType;
            fdList.add(fd);
        }

        /**
         * Drops every value stored under the name.
         */
        public void removeField(String fieldName) {
            _fields.remove(fieldName);
        }

        /**
         * Value holds the text for a plain field and the file name for a file field; ContentType
         * is set only for file fields.
         */
        private class FieldData {
            // 0 = plain value, 1 = file
            public int Type;
            public String Value;
            public String ContentType;
        }
    }
    //</editor-fold>

}
