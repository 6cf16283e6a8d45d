/*
 * Loads the praise feed with the same per-user first-page cache as the dynamics feed. Here the
 * request is built with HttpRequest, with the offset added to the query string. The result starts
 * as an empty FeedsInfos. A network failure returns it still empty, while an offline first-page
 * request returns the cache or null.
 */
package com.lanratix.shouxinparent.api;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.json.FeedsInfos;
import com.lanratix.util.DeviceInfoManager;

public class FeedsAPI extends APIBase {
	private static final String TAG = "tab_feeds";
	private static final String URL = "https://love.parentapp.example/feeds/praise/info";
	private static final String CACHE_FILE_PREFIX = "alravan_xindong_feeds_";
	public static final Long NEW_FEEDS_START = new Long(0);
	
	public static FeedsInfos getFeeds(Long offset, String uname) {
		FeedsInfos result = new FeedsInfos();
		
		if (getNewtorkStatus() < 0 && offset.intValue() == NEW_FEEDS_START.intValue()) {	//断网，返回cache数据
			result = getCache(uname);
		} else {
			String body = null;
			try {
				// The Long is added as text, e.g. offset 20 gives "?offset=20".
				String url = URL + "?offset=" + offset;
				body = HttpRequest.get(url)
						.header("LANG", "zh_CN")
						.header("Content-Type", "application/json")
						.header("User-Agent", DeviceInfoManager.getUserAgent())
						.header("Cookie", "uss=" + App.getUss())
						.acceptGzipEncoding()
						.uncompress(true)
						.body("UTF-8");
			} catch (Exception e) {
				Log.d(TAG, "error", e);
				// A failed request returns the empty object at once and leaves the cache as it
				// was.
				return result;
			}
			
			try {
				// If parsing throws, result keeps the empty object; the cache is written only for
				// a non-null first page.
				result = JsonUtils.fromJson(body, FeedsInfos.class);
				if (result != null && offset.intValue() == NEW_FEEDS_START.intValue()) {
					writeCache(uname, result);
				}
			} catch (Exception e) {
				Log.d(TAG, "json", e);
			}
		}
		
		return result;
		
	}
	
	private static FeedsInfos getCache(String uname) {
		return (FeedsInfos)readObject(getKey(uname));
	}
	
	private static void writeCache(String uname, FeedsInfos p) {
		saveObject(p, getKey(uname));
	}
	
	private static String getKey(String uname) {
		return CACHE_FILE_PREFIX + uname;
	}

}
