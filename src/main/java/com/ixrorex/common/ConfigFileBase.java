/*
 * Abstract key-value settings store backed by one SharedPreferences file whose name subclasses
 * choose through getConfigFilePath. init loads every stored entry into an in-memory map;
 * getProperty and setProperty touch only that map, and nothing reaches disk until save rewrites
 * the whole file from it. Below Honeycomb, where SharedPreferences cannot hold string sets, sets
 * are encoded as a prefixed string on save and decoded again on init. init must run before clear
 * or save, since it creates the SharedPreferences handle they use.
 */
package com.ixrorex.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ConfigFileBase {
	SharedPreferences mSharedPreferences;
	/**
	 * Live copy of all settings; get, set and save lock on this map itself.
	 */
	HashMap<String, Object> mDictProps = new HashMap<String, Object>();
	
	protected ConfigFileBase(){
		
	}
	
	protected void init(){
		mSharedPreferences = Environment.getAppContext().getSharedPreferences(getConfigFilePath(), Context.MODE_PRIVATE);
		Map<String, ?> dict = mSharedPreferences.getAll();
		
		for (Map.Entry<String, ?> i : dict.entrySet()){
			Object obj = i.getValue();
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB &&
					obj != null && obj instanceof String){
				String str = (String)obj;
				// Only strings starting with "set:" are decoded, so "set:a|b" becomes the set {a,
				// b}; on newer API levels getAll already returns sets natively.
				if (str.startsWith(KEY_PREFFIX_FOR_SET1)){
					String[] t = str.substring(KEY_PREFFIX_FOR_SET1.length()).split("\\|");
					Set<String> set = new HashSet<String>();
					for(String j : t){
						set.add(j);
					}
					
					mDictProps.put(i.getKey(), set);
					continue;
				}
			}
			
			mDictProps.put(i.getKey(), i.getValue());
		}
	}
	
	@SuppressWarnings("unchecked")
	protected <T> T getProperty(String key, T defaultValue){
		synchronized(mDictProps){
			Object res = mDictProps.get(key);
			// The cast is unchecked, so a stored value of a different type than defaultValue
			// surfaces as a ClassCastException at the caller; a missing key or a stored null
			// yields defaultValue.
			T t = (T)res;
			return t != null? (T)res : defaultValue;
		}
	}

	protected <T> void setProperty(String key, T value){
		synchronized(mDictProps){
			mDictProps.put(key, value);
		}
	}
	
	public void clear(){
		// Empties both the in-memory map and the file; apply writes the file asynchronously.
		mDictProps.clear();
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.apply();
	}

	private static final String KEY_PREFFIX_FOR_SET1 = "set:";
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void putStringSet(SharedPreferences.Editor editor, String key, Set<String> value){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			editor.putStringSet(key, value);
		}
		else{
			StringBuilder sb =  new StringBuilder();
			sb.append(KEY_PREFFIX_FOR_SET1);
			if (value != null){
				for (String a : value){
					// The first element goes in without a separator: {"a","b"} becomes "set:a|b",
					// in the set's iteration order.
					if (sb.length() > KEY_PREFFIX_FOR_SET1.length())
						sb.append("|" + a);
					else
						sb.append(a);
				}
			}
			
			editor.putString(key, sb.toString());
		}
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void save(){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Clearing first means a key removed from the map also disappears from the file, not just
		// the keys still present.
		editor.clear();
		synchronized(mDictProps){
		for (Map.Entry<String, Object> i : mDictProps.entrySet()){
			Object value = i.getValue();
			if (value == null)
				continue;
			
			Class<?> type = value.getClass();
			if (Boolean.class == type)
				editor.putBoolean(i.getKey(), (Boolean)value);
			else if (Float.class == type)
				editor.putFloat(i.getKey(), (Float)value);
			else if (Integer.class == type)
				editor.putInt(i.getKey(), (Integer)value);
			else if (Long.class == type)
				editor.putLong(i.getKey(), (Long)value);
			else if (String.class == type)
				editor.putString(i.getKey(), (String)value);
			else if (value instanceof Set<?>) {
				Set<String> stringSet = (Set<String>)value;
				putStringSet(editor, i.getKey(), stringSet);
			}
			else
			{
				// Any other type, such as Double, throws before apply is reached, so none of this
				// save is written.
				String message = "不支持的存储类型：" + type.toString();
				Log.e(TAG, message);
				throw new IllegalArgumentException(message);
			}
		}
		}
		
		editor.apply();
	}
	
	private static final String TAG = ConfigFileBase.class.getName();
	
	protected String getConfigFilePath(){
		return "config_file";
	}
}
