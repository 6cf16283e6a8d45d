package com.qiyukf.unicorn.login.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化后，代理可能已不同，ProxyFallback 从默认路由重新开始
 */
class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (ProxyFallback.class) {
            ProxyFallback.proxyState = ProxyFallback.ProxyMode.PROXY;
        }
    }

}
