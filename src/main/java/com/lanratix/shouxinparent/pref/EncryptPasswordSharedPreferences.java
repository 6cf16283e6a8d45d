package com.lanratix.shouxinparent.pref;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

/**
 * 包一层 SharedPreferences：密码（键 "passwd"）不以明文保存（写入时编码，读出时还原），其余原样读写
 */
public class EncryptPasswordSharedPreferences implements SharedPreferences {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte MASK = 0x5a;

	private final SharedPreferences mPref;

	public EncryptPasswordSharedPreferences(SharedPreferences pref) {
		mPref = pref;
	}

	private static boolean isPasswordKey(String key) {
		return "passwd".equals(key);
	}

	private static String encrypt(String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		byte[] bytes = value.getBytes(UTF8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= MASK;
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static String decrypt(String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		try {
			byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] ^= MASK;
			}
			return new String(bytes, UTF8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	@Override
	public Map<String, ?> getAll() {
		return mPref.getAll();
	}

	@Override
	public String getString(String key, String defValue) {
		String value = mPref.getString(key, null);
		if (value == null) {
			return defValue;
		}
		return isPasswordKey(key) ? decrypt(value) : value;
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defValues) {
		return mPref.getStringSet(key, defValues);
	}

	@Override
	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	@Override
	public long getLong(String key, long defValue) {
		return mPref.getLong(key, defValue);
	}

	@Override
	public float getFloat(String key, float defValue) {
		return mPref.getFloat(key, defValue);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	@Override
	public boolean contains(String key) {
		return mPref.contains(key);
	}

	@Override
	public Editor edit() {
		return new EncryptEditor(mPref.edit());
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		mPref.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		mPref.unregisterOnSharedPreferenceChangeListener(listener);
	}

	private static class EncryptEditor implements Editor {
		private final Editor mEditor;

		EncryptEditor(Editor editor) {
			mEditor = editor;
		}

		@Override
		public Editor putString(String key, String value) {
			mEditor.putString(key, isPasswordKey(key) ? encrypt(value) : value);
			return this;
		}

		@Override
		public Editor putStringSet(String key, Set<String> values) {
			mEditor.putStringSet(key, values);
			return this;
		}

		@Override
		public Editor putInt(String key, int value) {
			mEditor.putInt(key, value);
			return this;
		}

		@Override
		public Editor putLong(String key, long value) {
			mEditor.putLong(key, value);
			return this;
		}

		@Override
		public Editor putFloat(String key, float value) {
			mEditor.putFloat(key, value);
			return this;
		}

		@Override
		public Editor putBoolean(String key, boolean value) {
			mEditor.putBoolean(key, value);
			return this;
		}

		@Override
		public Editor remove(String key) {
			mEditor.remove(key);
			return this;
		}

		@Override
		public Editor clear() {
			mEditor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return mEditor.commit();
		}

		@Override
		public void apply() {
			mEditor.apply();
		}
	}
}
