// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn;

import android.content.Context;

import com.qiyukf.unicorn.cache.DataStore;
import com.qiyukf.unicorn.cache.RecentContactCache;

/** The SDK's state: its context, the bound user and its caches. */
public class UnicornImpl {
	private static final UnicornImpl instance = new UnicornImpl();

	public Context context;
	public String userId;
	public final RecentContactCache recentContactCache = new RecentContactCache();
	public final DataStore dataStore = new DataStore();

	public static UnicornImpl getInstance() {
		return instance;
	}
}
