/*
 * Keeps one HTTP client per thread name in a static map and creates each client lazily from the
 * given connection parameters. shutdown closes every client's connection manager and drops the
 * map, so the next request starts fresh.
 */
package com.lanratix.shouxinparent.httpmsg;

import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * 为单个线程生产DefaultHttpClient
 */
public class FxMsgHttpClientProductor {
    private static FxMsgHttpClientProductor ins = null;

    public static FxMsgHttpClientProductor getInstance() {
        if (ins != null)
            return ins;
        else {
            ins = new FxMsgHttpClientProductor();
            return ins;
        }
    }
    
    private static HashMap<String, DefaultHttpClient> hcs;    

	/*
	 * 得到该线程所拥有的HttpClient，如果第一次调用则需要用HttpParams生成一个
	 * @return
	 */
	
	public synchronized DefaultHttpClient getThreadHttpClient(Thread t, HttpParams connParams){
		//过去没有才去找,新建
		if(hcs == null){
			hcs = new HashMap<String, DefaultHttpClient>();
		}
		// Keyed by name rather than by Thread, so two threads sharing a name share one client;
		// connParams only matter when a client is first created.
		String threadkey = t.getName();

		DefaultHttpClient hc = hcs.get(threadkey);
		if (hc == null) {
			hc = new DefaultHttpClient(connParams);
			hcs.put(threadkey, hc);
		}
		return hc;
	}
	
	
	public synchronized void shutdown() {
		//全部关掉,也把所有暂时占有的连接释放
		if(hcs != null){
			for (DefaultHttpClient dhc : hcs.values()) {
				if (dhc != null && dhc.getConnectionManager() != null) {
					dhc.getConnectionManager().shutdown();
				}
			}
			hcs = null;
		}
	}
}
