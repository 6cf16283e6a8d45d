/*
 * Loads the dynamics feed one page at a time and keeps the first page cached for each user. When
 * the network is down and the first page is requested, the cached copy is returned, or null if
 * there is none. Otherwise the page is requested with its type and offset. A first page that
 * arrives replaces the cache, and a failed request gives an empty DynamicInfos.
 */
package com.lanratix.shouxinparent.api;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.android.lib.net.http.HttpErrorHandler;
import com.lanratix.shouxinparent.json.DynamicCell;
import com.lanratix.shouxinparent.json.DynamicInfos;

import java.util.HashMap;
import java.util.Map;

public class DynamicAPI extends APIBase {
	private static final String TAG = "tab_dynamics";
	private static final String URL = "https://love.parentapp.example/feeds/info";
	private static final String CACHE_FILE_PREFIX = "alravan_xindong_dynamics_";
	/**
	 * Offset 0 marks the first page; the code compares it with offsets through intValue().
	 */
	public static final Long NEW_DYNAMIC_START = new Long(0);
	
	public static DynamicInfos getAllDynamics(Long offset, String uname) {
		return getDynamics(DynamicCell.DYNAMIC_TYPE_ALL, offset, uname);
	}
	
	private static DynamicInfos getDynamics(Long type, Long offset, String uname) {
		DynamicInfos result = null;
		new DynamicAPIHandler();
		
		// For example, offset 0 while offline reads the cache, but offset 20 while offline still
		// makes the network request.
		if (getNewtorkStatus() < 0 && offset.intValue() == NEW_DYNAMIC_START.intValue()) {	//断网，返回cache数据
			result = getCache(uname);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			params.put("offset", offset);
			result = HttpClient.get(URL, params, DynamicInfos.class, DefaultHttpErrorHandler.INSTANCE);
			// Only the first page is written, so the cache always holds the latest newest page.
			if (result != null && offset.intValue() == NEW_DYNAMIC_START.intValue()) {
				writeCache(uname, result);
			}
			// On the network path callers get an empty object rather than null; the offline path
			// can still return null.
			if (result == null) {
				result = new DynamicInfos();
			}
		}
		
		return result;
	}
	
	/**
	 * All three callbacks have empty bodies, so no error reaches this handler's output.
	 */
	private static class DynamicAPIHandler implements HttpErrorHandler {
		public void handleException(String uri, Throwable e) {
		}
		
		public void handleHttpError(String uri, int code) {
		}
		
		public void handleBussinessError(String uri, int code) {
		}
		
	}
	
	private static DynamicInfos getCache(String uname) {
		return (DynamicInfos)readObject(getKey(uname));
	}
	
	private static void writeCache(String uname, DynamicInfos p) {
		saveObject(p, getKey(uname));
	}
	
	private static String getKey(String uname) {
		// One cache file per user, e.g. uname "tom" gives "alravan_xindong_dynamics_tom".
		return CACHE_FILE_PREFIX + uname;
	}
	
}
