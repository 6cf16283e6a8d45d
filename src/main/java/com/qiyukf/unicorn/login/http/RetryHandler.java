package com.qiyukf.unicorn.login.http;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 请求发送失败时是否重发：最多重发 2 次；连接超时交给 ProxyFallback 处理
 */
class RetryHandler implements HttpRequestRetryHandler {

    private static final int MAX_RETRY = 2;

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        if (executionCount > MAX_RETRY) {
            return false;
        }
        // 服务器未响应就断开了连接，可以重发
        if (exception instanceof NoHttpResponseException) {
            return true;
        }
        // 连接超时、找不到主机、SSL 错误时重发无用
        if (exception instanceof ConnectTimeoutException || exception instanceof UnknownHostException
                || exception instanceof SSLException) {
            return false;
        }
        // 只重发不带请求体的请求
        HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
        return !(request instanceof HttpEntityEnclosingRequest);
    }

}
