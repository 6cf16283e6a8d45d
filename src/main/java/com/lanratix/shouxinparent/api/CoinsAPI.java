/*
 * Calls the credits endpoints: the check-in award, the user's coin info, spending coins on an IM
 * contact, and the award configuration. getLoginCoins and getConfig build their requests with
 * HttpRequest and send a language header, a JSON content type, the device user agent and the uss
 * session cookie. Any exception in those two is logged and gives null. The other two go through
 * HttpClient with the default error handler.
 */
package com.lanratix.shouxinparent.api;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.json.CoinConfig;
import com.lanratix.shouxinparent.json.Coins;
import com.lanratix.shouxinparent.json.MyCoins;
import com.lanratix.util.DeviceInfoManager;

import java.util.HashMap;
import java.util.Map;

public class CoinsAPI {
	private static final String TAG = "coinsAPI";
	
	public static Coins getLoginCoins() {
		Coins coins = null;
		try {
			// The request accepts gzip, decompresses the response and decodes the body as UTF-8
			// before the JSON is parsed.
			String body = HttpRequest.get("https://passport.parentapp.example/credits/award/checkin")
					.header("LANG", "zh_CN")
					.header("Content-Type", "application/json")
					.header("User-Agent", DeviceInfoManager.getUserAgent())
					.header("Cookie", "uss=" + App.getUss())
					.acceptGzipEncoding()
					.uncompress(true)
					.body("UTF-8");
			coins = JsonUtils.fromJson(body, Coins.class);
		} catch (Exception e) {
			Log.d(TAG, "error", e);
		}
		return coins;
	}
	
	public static MyCoins getMyCoins() {
		return HttpClient.get("https://passport.parentapp.example/credits/info", MyCoins.class, DefaultHttpErrorHandler.INSTANCE);
	}
	
	public static Coins reduceIMCoins(String jid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("jid", jid);
		Coins coin = HttpClient.post("https://passport.parentapp.example/credits/comsume/im", params, Coins.class, DefaultHttpErrorHandler.INSTANCE);
		// Only a non-null reply with errno 0 lowers the local balance by coin.point; any other
		// errno leaves the local state as it was.
		if (coin != null && coin.errno == 0) {
			ManageSelfAPI.getInstance().reduceCoins(coin.point);
		}
		return coin;
	}

	
	public static CoinConfig getConfig() {
		CoinConfig config = null;
		try {
			String body = HttpRequest.get("https://static.parentapp.example/update/v2/award.json")
					.header("LANG", "zh_CN")
					.header("Content-Type", "application/json")
					.header("User-Agent", DeviceInfoManager.getUserAgent())
					.header("Cookie", "uss=" + App.getUss())
					.acceptGzipEncoding()
					.uncompress(true)
					.body("UTF-8");
			// Logs the raw configuration JSON at debug level before it is parsed.
			Log.d(TAG, "CoinConfig=" + body);
			config = JsonUtils.fromJson(body, CoinConfig.class);
		} catch (Exception e) {
			Log.d(TAG, "error", e);
		}
		return config;
	}
}
