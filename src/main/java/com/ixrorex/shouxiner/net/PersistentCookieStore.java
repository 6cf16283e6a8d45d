package com.ixrorex.shouxiner.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存在 SharedPreferences（文件名为 name）中的 CookieStore，重启后 Cookie 仍在。
 * 每次改动后整个存储重新写入；过期的 Cookie 不保存。
 */
public class PersistentCookieStore implements CookieStore {
	private static final String KEY_COOKIES = "cookies";

	private final CookieStore mStore = new CookieManager().getCookieStore();
	private final SharedPreferences mPrefs;

	public PersistentCookieStore(Context context, String name) {
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		load();
	}

	private void load() {
		String text = mPrefs.getString(KEY_COOKIES, null);
		if (text == null)
			return;
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				HttpCookie cookie = new HttpCookie(o.getString("name"), o.optString("value"));
				cookie.setDomain(o.optString("domain", null));
				cookie.setPath(o.optString("path", null));
				cookie.setSecure(o.optBoolean("secure"));
				cookie.setVersion(o.optInt("version"));
				long expiry = o.optLong("expiry", -1);
				if (expiry >= 0) {
					long maxAge = (expiry - System.currentTimeMillis()) / 1000;
					if (maxAge <= 0)
						continue;
					cookie.setMaxAge(maxAge);
				}
				String uri = o.optString("uri", null);
				mStore.add(uri != null ? new URI(uri) : null, cookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void save() {
		JSONArray array = new JSONArray();
		try {
			for (URI uri : mStore.getURIs()) {
				for (HttpCookie cookie : mStore.get(uri))
					array.put(toJson(uri, cookie));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPrefs.edit().putString(KEY_COOKIES, array.toString()).apply();
	}

	private static JSONObject toJson(URI uri, HttpCookie cookie) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("uri", uri.toString());
		o.put("name", cookie.getName());
		o.put("value", cookie.getValue());
		o.putOpt("domain", cookie.getDomain());
		o.putOpt("path", cookie.getPath());
		o.put("secure", cookie.getSecure());
		o.put("version", cookie.getVersion());
		if (cookie.getMaxAge() >= 0)
			o.put("expiry", System.currentTimeMillis() + cookie.getMaxAge() * 1000);
		return o;
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		mStore.add(uri, cookie);
		save();
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return mStore.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return mStore.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return mStore.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		boolean removed = mStore.remove(uri, cookie);
		if (removed)
			save();
		return removed;
	}

	@Override
	public boolean removeAll() {
		boolean removed = mStore.removeAll();
		save();
		return removed;
	}
}
