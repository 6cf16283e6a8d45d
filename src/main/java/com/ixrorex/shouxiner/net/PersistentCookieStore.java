package com.ixrorex.shouxiner.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
	private final Map<HttpCookie, URI> mOwners = new IdentityHashMap<>();
	private final Map<HttpCookie, Long> mExpiries = new IdentityHashMap<>();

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
					mExpiries.put(cookie, expiry);
				}
				String uri = o.optString("uri", null);
				URI owner = uri != null ? new URI(uri) : null;
				mOwners.put(cookie, owner);
				mStore.add(owner, cookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void save() {
		JSONArray array = new JSONArray();
		Set<HttpCookie> saved = Collections.newSetFromMap(new IdentityHashMap<HttpCookie, Boolean>());
		try {
			for (URI uri : mStore.getURIs()) {
				for (HttpCookie cookie : mStore.get(uri)) {
					if (!saved.add(cookie))
						continue;
					URI owner = mOwners.get(cookie);
					JSONObject o = toJson(owner != null ? owner : uri, cookie);
					Long expiry = mExpiries.get(cookie);
					if (expiry != null)
						o.put("expiry", expiry);
					array.put(o);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mOwners.keySet().retainAll(saved);
		mExpiries.keySet().retainAll(saved);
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
		synchronized (this) {
			mOwners.put(cookie, uri);
			if (cookie.getMaxAge() >= 0)
				mExpiries.put(cookie, System.currentTimeMillis() + cookie.getMaxAge() * 1000);
			else
				mExpiries.remove(cookie);
		}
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
