// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qiyukf.unicorn.UnicornImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The SDK's key/value store: SharedPreferences once the SDK has a context, memory before. */
public class UnicornPreferences {
	private static final Map<String, String> memory = new HashMap<>();

	private static SharedPreferences prefs() {
		Context context = UnicornImpl.getInstance().context;
		return context == null ? null : context.getSharedPreferences("Unicorn", Context.MODE_PRIVATE);
	}

	public static synchronized String getString(String key) {
		SharedPreferences prefs = prefs();
		return prefs == null ? memory.get(key) : prefs.getString(key, null);
	}

	/** A null value removes the key. */
	public static synchronized void putString(String key, String value) {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			if (value == null)
				memory.remove(key);
			else
				memory.put(key, value);
		} else if (value == null) {
			prefs.edit().remove(key).apply();
		} else {
			prefs.edit().putString(key, value).apply();
		}
	}

	public static String getToken() {
		return getString("YSF_TOKEN");
	}

	public static void setToken(String token) {
		putString("YSF_TOKEN", token);
	}

	/** Device id kept under YSF_ID_DV; a new one is made when it has been cleared. */
	public static synchronized String getDeviceId() {
		String id = getString("YSF_ID_DV");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			putString("YSF_ID_DV", id);
		}
		return id;
	}
}
