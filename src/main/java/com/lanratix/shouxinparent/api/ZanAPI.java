package com.lanratix.shouxinparent.api;

import android.util.Log;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 给别人点赞（按类型）
 */
public class ZanAPI {
	private static final String TAG = "ZanAPI";

	/**
	 * 给 jid 的用户点一个 typeid 类型的赞；errno 6000 表示今天的次数用完，网络失败返回 null
	 */
	public static Result sendPraise(String jid, int typeid) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("u", jid);
		body.put("typeid", typeid);
		try {
			String json = HttpUtils.post("http://api.example/profile/praise", JsonUtils.toJson(body));
			return json == null ? null : JsonUtils.fromJson(json, Result.class);
		} catch (Exception e) {
			Log.e(TAG, "send praise", e);
			return null;
		}
	}
}
