/*
 * Recovers from connect timeouts by stepping one shared static route state that every caller sees.
 * After a timeout in PROXY, the client gets a direct planner (DIRECT) if the system selector picks
 * a proxy for the URI; otherwise the state becomes NONE. A timeout in DIRECT removes the planner
 * and sets NONE, after which timeouts are just rethrown. State changes happen under the class
 * lock, and a ConnectivityReceiver is registered when the class is first loaded.
 */
package com.qiyukf.unicorn.login.http;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qiyukf.unicorn.UnicornImpl;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 请求连接超时时，若系统代理选择器为目标地址选择了代理，则改为直连重试；
 * 直连仍然超时时，恢复默认的路由方式。
 */
class ProxyFallback {

    /**
     * 不经过代理、直接连接目标主机的路由
     */
    private static final class ProxyRoutePlanner implements HttpRoutePlanner {

        @Override
        public final HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
            // The route has no proxy and is marked secure only when the scheme is https.
            return new HttpRoute(target, null, "https".equalsIgnoreCase(target.getSchemeName()));
        }

    }

    /**
     * PROXY：默认路由；DIRECT：已改为直连；NONE：已恢复默认路由，不再切换
     */
    static final class ProxyMode {

        public static final int PROXY = 1;
        public static final int DIRECT = 2;
        public static final int NONE = 3;

        private static final int[] modes = new int[] { PROXY, DIRECT, NONE };

        public static int[] values() {
            // Returns a copy, so callers can't change the shared array.
            return modes.clone();
        }

    }

    /**
     * Read without the lock at the start of each attempt, then compared under the lock in
     * retryWithProxy.
     */
    static int proxyState = ProxyMode.PROXY;

    static {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered once, on first use of the class, with the application context.
        UnicornImpl.getInstance().context.registerReceiver(new ConnectivityReceiver(), filter);
    }

    /**
     * 执行请求，连接超时且网络可用时按当前状态切换路由并重试
     *
     * @param client 输入一个被调用的HttpClient
     * @param request 要执行的请求
     * @return 返回{@link HttpResponse}
     */
    public static HttpResponse executeWithProxyFallback(HttpClient client, HttpRequestBase request) throws IOException {
        // Loops only for an AbstractHttpClient and ends by returning a response or rethrowing; any
        // other client runs once with no fallback.
        while (client instanceof AbstractHttpClient) {
            // Captured before the attempt so retryWithProxy can tell whether another thread
            // changed the state in the meantime.
            int state = proxyState;
            try {
                AbstractHttpClient delegate = (AbstractHttpClient) client;
                URI url = request.getURI();
                synchronized (ProxyFallback.class) {
                    // 已处于直连状态时，确保该客户端也使用直连路由
                    if (proxyState == ProxyMode.DIRECT) {
                        useProxyRoute(delegate, url);
                    }
                }
                return client.execute(request);
            } catch (ConnectTimeoutException e) {
                // Rethrows when com.qiyukf.nimlib.l.e.b(context) is false or when no route change
                // is left to try.
                if (!com.qiyukf.nimlib.l.e.b(UnicornImpl.getInstance().context)
                        || !retryWithProxy(state, (AbstractHttpClient) client, request.getURI())) {
                    throw e;
                }
            }
        }
        return client.execute(request);
    }

    /**
     * 连接超时后切换到下一种路由策略
     *
     * @param oldState 发起请求时的状态
     * @param client 输入一个被调用的HttpClient
     * @param uri 请求地址
     * @return 返回是否需要重试请求
     */
    private static boolean retryWithProxy(int oldState, AbstractHttpClient client, URI uri) {
        synchronized (ProxyFallback.class) {
            // 状态已被其他线程修改，直接重试
            if (oldState != proxyState) {
                return true;
            }
            // For example, PROXY with a proxy selected becomes DIRECT and the request is retried;
            // PROXY with no proxy, or with the planner already set, becomes NONE with no retry;
            // DIRECT becomes NONE with the planner removed and no retry; NONE gives no retry.
            switch (proxyState) {
                case ProxyMode.PROXY: {
                    boolean success = useProxyRoute(client, uri);
                    // 存在代理时改为直连，否则不再切换
                    proxyState = success ? ProxyMode.DIRECT : ProxyMode.NONE;
                    com.qiyukf.nimlib.g.a_2.a("proxy_remover", "remove unreachable proxy: " + ProxySelector.getDefault().select(uri).get(0));

                    return success;
                }
                case ProxyMode.DIRECT: {
                    proxyState = ProxyMode.NONE;
                    // Setting null lets the client build its default route planner again on next
                    // use.
                    client.setRoutePlanner(null);
                    com.qiyukf.nimlib.g.a_2.a("proxy_remover", "direct connection failed too. restore");
                }
                default: break;
            }

            return false;
        }
    }

    /**
     * 若系统代理选择器为该地址选择了代理，则为客户端设置直连路由
     *
     * @param client 输入一个被调用的HttpClient
     * @param uri 请求地址
     * @return 返回是否设置了直连路由
     */
    private static boolean useProxyRoute(AbstractHttpClient client, URI uri) {
        // Returns false when the direct planner is already set, when the selector's list is empty,
        // or when its first choice is NO_PROXY.
        if (!(client.getRoutePlanner() instanceof ProxyRoutePlanner)) {
            List<Proxy> selected = ProxySelector.getDefault().select(uri);
            if (selected.size() > 0 && selected.get(0) != Proxy.NO_PROXY) {
                client.setRoutePlanner(new ProxyRoutePlanner());
                return true;
            }
        }

        return false;
    }

}
