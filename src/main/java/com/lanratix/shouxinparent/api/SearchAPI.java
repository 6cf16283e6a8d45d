/*
 * Runs a paged search in two stages: a list request posts the current SearchQuery and returns the
 * full ordered id array, then an infos request fetches details only for the ids of the requested
 * page. The singleton keeps ids and a parallel mList of the same length, where null slots mark
 * entries not yet fetched. getList either refreshes both lists or serves pages from the cache,
 * filling gaps through fillPage. setQuery must come first, because getList writes mQuery.order,
 * and code holds the last errno for getResult to report.
 */
package com.lanratix.shouxinparent.api;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.json.SearchInfo;
import com.lanratix.shouxinparent.json.SearchInfoBody;
import com.lanratix.shouxinparent.json.SearchInfos;
import com.lanratix.shouxinparent.json.SearchList;
import com.lanratix.util.DeviceInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索API
 * 
 */

public class SearchAPI extends APIBase {

	private static final String TAG = "searchAPI";
	
	private HashMap<Integer, SearchInfo> mSMap;
	/**
	 * Full id list from the last refresh; index i matches slot i in mList.
	 */
	private ArrayList<Long> ids;

	private int code = 404;
	private ArrayList<SearchInfo> mList;

	private SearchQuery mQuery = null;
	
	
	public SearchQuery getSearchQuery() {
		return mQuery;
	}
	
	private static SearchAPI instance = null;
	/**
	 * Creates the single instance on first call.
	 */
	public static SearchAPI getInstance() {
		if (instance == null) {
			instance = new SearchAPI();
		}
		return instance;
	}
	
	private SearchAPI() {
		mSMap = new HashMap<Integer, SearchInfo>();
		ids = new ArrayList<Long>();
		mList = new ArrayList<SearchInfo>();
	}
	
	/**
	 * Clears cached details but not ids, so a no-refresh call made right after sees an empty mList
	 * and returns an empty page until a refresh runs.
	 */
	public void setQuery(SearchQuery query) {
		mQuery = query;
		mList.clear();
	}

	public static final int SEARCH_ORDER_LOGIN = 0;
	public static final int SEARCH_ORDER_TIME = 1;
	public static final int SEARCH_ORDER_POP = 2;
	public static final int SEARCH_ORDER_DISTANCE = 3;

	public static final int REFRESH = 1;
	public static final int NO_REFRESH = 0;

	/**
	 * Sends the language, JSON type, user agent and session cookie headers. A network failure
	 * leaves json null, and a null or unparsable reply is caught when errno is read, so it returns
	 * null with code unchanged.
	 */
	private SearchList getSeverList() {

		SearchList sl = null;
		String json = null;
		try {
			json = HttpRequest.post("http://api.demo-app.example/search/list")
					.header("LANG", "zh_CN").header("Content-Type", "application/json")
					.header("User-Agent", DeviceInfoManager.getUserAgent()).header("Cookie", "uss=" + App.getUss())
					.acceptGzipEncoding().uncompress(true).send(getSearchBody()).body("UTF-8");
			Log.i(TAG, "list =" + json);
		} catch (Exception e) {
			Log.i(TAG, "error", e);
		}

		try {

			sl = JsonUtils.fromJson(json, SearchList.class);

			code = sl.errno;

		} catch (Exception e) {
			Log.i(TAG, "json", e);
		}
		return sl;
	}

	/**
	 * Returns "" if serializing the query fails.
	 */
	private String getSearchBody() {
		String js = "";
		try {
			js = JsonUtils.toJson(mQuery);
		} catch (Exception e) {
			Log.i(TAG, "searchBody", e);
		}
		Log.i(TAG, "the search=" + js);

		return js;
	}

	/**
	 * The reply's map is keyed by id, and fillPage looks up each page id in it.
	 */
	private SearchInfos getServerInfos(List<Long> ids) {
		SearchInfoBody sib;
		String json = null;
		try {
			sib = new SearchInfoBody();
			sib.ids = new Long[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				sib.ids[i] = ids.get(i);
			}
			String body = JsonUtils.toJson(sib);
			Log.i(TAG, "inofsbody=" + body);
			json = HttpRequest.post("http://api.demo-app.example/search/infos").header("LANG", "zh_CN")
					.header("Content-Type", "application/json").header("User-Agent", DeviceInfoManager.getUserAgent())
					.header("Cookie", "uss=" + App.getUss()).acceptGzipEncoding().uncompress(true).send(body)
					.body("UTF-8");
			Log.i(TAG, "infos=" + json);
		} catch (Exception e) {
			Log.i(TAG, "error", e);
		}
		SearchInfos searchs = null;
		try {
			searchs = JsonUtils.fromJson(json, SearchInfos.class);
			code = searchs.errno;
		} catch (Exception e) {
			Log.i(TAG, "json", e);
		}

		return searchs;
	}

	/**
	 * Resets code so the result reflects only this call; for example, a refresh whose list request
	 * fails reports 404.
	 */
	public SearchResult getResult(int fristResult, int maxResult, int refresh, int order) {
		SearchResult r = new SearchResult();
		r.list = new ArrayList<SearchInfo>();
		code = 404;

		r.list = getList(fristResult, maxResult, refresh, order);
		r.code = code;
		return r;
	}

	/**
	 * Synchronized because it rewrites the shared ids and mList. Unknown order values fall back to
	 * "time".
	 */
	public synchronized List<SearchInfo> getList(int fristResult, int maxResult, int refresh, int order) {

		List<SearchInfo> list = new ArrayList<SearchInfo>();

		int first=fristResult;
		int max=maxResult;

		switch (order) {
		case SEARCH_ORDER_LOGIN:
			mQuery.order = "login";
			break;
		case SEARCH_ORDER_TIME:
			mQuery.order = "time";
			break;
		case SEARCH_ORDER_POP:
			mQuery.order = "pop";
			break;
		case SEARCH_ORDER_DISTANCE:
			mQuery.order = "distance";
			break;
		default:
			mQuery.order = "time";
			break;
		}
		// A refresh rebuilds ids with a null slot per id, then fetches only the requested page; if
		// the list request fails, the page and the cache are both left empty.
		if (refresh != NO_REFRESH) {
			mList.clear();
			ids.clear();
			SearchList sl = getSeverList();
			if ((sl != null) && (sl.errno == 0)) {
				for (int i = 0; i < sl.list.length; i++) {

					ids.add(sl.list[i]);

					mList.add(i, null);
				}

				list = fillPage(ids, first, max);
			}

		} else { // no refresh
			// Cache path. With 25 cached slots, first 20 and max 10, the page is clamped to slots
			// 20 to 24; because 5 differs from max, it is refetched through fillPage. A full page
			// with no null slots is returned straight from mList.
			if (fristResult < mList.size()) {

				int start = 0;
				if (fristResult > mList.size()) {
					start = mList.size() - 1;
				} else {
					start = fristResult;
				}

				int end = start + maxResult;

				if (end > mList.size()) {
					end = mList.size();
				}
				list.addAll(mList.subList(start, end));

				if (list.size() != max || list.contains(null)) {
					if (fristResult > mList.size()) {
						code = 0;
						list = new ArrayList<SearchInfo>();
					} else {
						list.clear();
						list.addAll(fillPage(ids, start, end - start));
					}
				}
			}
		}
		return list;
	}

	/**
	 * A start past the end sets code 0 and returns an empty list. Otherwise count is clamped, so
	 * 25 ids with start 20 and count 10 fetch ids 20 to 24, and each result is written both into
	 * its mList slot and into the page.
	 */
	private List<SearchInfo> fillPage(ArrayList<Long> ids2, int start, int count) {

		List<SearchInfo> list = new ArrayList<SearchInfo>();
		if (start >= ids2.size()) {
			code = 0;
		} else {
			if (start + count > ids2.size()) {
				count = ids2.size() - start;
			}

			SearchInfos si = getServerInfos(ids2.subList(start, start + count));
			int i = 0;
			if ((si != null) && (si.errno == 0)) {
				for (long id : ids2.subList(start, start + count)) {

					if (mList.size() > start + i) {
						mList.set(start + i, si.map.get(id));

						i++;

						list.add(si.map.get(id));

					} else
						break;

				}
			}

			// All or nothing: if the infos request failed or the loop stopped early, the page is
			// emptied, though slots already written stay in mList.
			if (i != count) {
				list.clear();
			}
		}
		return list;
	}

	/**
	 * Number of ids from the last refresh.
	 */
	public int getSearchListSize() {
		int rs = 0;
		if (ids != null) {
			rs = ids.size();
		}
		return rs;
	}

}
