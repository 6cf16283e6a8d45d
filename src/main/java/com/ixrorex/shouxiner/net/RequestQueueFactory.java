/*
 * Creates started Volley request queues over a given HTTP stack. One has no caching, and the other
 * is backed by a disk cache in the app's cache directory.
 */
package com.ixrorex.shouxiner.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.NoCache;
import com.ixrorex.shouxiner.App;

import java.io.File;

public class RequestQueueFactory {
	
	public static RequestQueue newNoCacheRequestQueue(HttpStack httpClient) {
		BasicNetwork network = new BasicNetwork(httpClient);

		RequestQueue queue = new RequestQueue(new NoCache(), network);
		
		// Started here so requests run as soon as they are added.
		queue.start();
		
		return queue;
	}
	
	public static RequestQueue newCacheRequestQueue(HttpStack httpClient) {
		BasicNetwork network = new BasicNetwork(httpClient);

		// Every cached queue shares the VolleyCache folder under the app cache directory.
		File file = new File(App.getAppContext().getCacheDir(), "VolleyCache");

		RequestQueue queue = new RequestQueue(new DiskBasedCache(file), network);
	
		queue.start();
		
		return queue;
	}
}
