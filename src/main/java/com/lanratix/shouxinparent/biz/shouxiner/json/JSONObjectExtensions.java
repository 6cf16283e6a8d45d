/*
 * Helpers over org.json objects: a key lookup that ignores letter case, a typed read that
 * dispatches on a Class token like the array version, and a put that rethrows the checked
 * JSONException unchecked.
 */
package com.lanratix.shouxinparent.biz.shouxiner.json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectExtensions {
	public static final Object getIgnoreCase(JSONObject jsonObject , String name) {
		return getIgnoreCase(jsonObject , name , null);
	}
	
	public static final Object getIgnoreCase(JSONObject jsonObject , String name , Object defaultValue) {
		Object result = defaultValue;
		Iterator<String> keys = jsonObject.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			// Keys are compared case-insensitively, so "Name" matches "name"; if several keys
			// differ only in case, the first in iterator order wins because of the break.
			if(!key.equalsIgnoreCase(name))
				continue;
			try {
				// If get throws, the result stays the default value and the loop still stops.
				result = jsonObject.get(key);
			} catch (JSONException e) {
			}
			break;
		}
		return result;
	}
	
	public static final Object getByType(JSONObject jsonObject , String name , Class<?> type) {
		Object result = null;
		if(type == String.class)
			result = jsonObject.optString(name);
		else if(type == boolean.class || type == Boolean.class)
			result = jsonObject.optBoolean(name);
		else if(type == int.class || type == Integer.class)
			result = jsonObject.optInt(name);
		else if(type == long.class || type == Long.class)
			result = jsonObject.optLong(name);
		else if(type == double.class || type == Double.class)
			result = jsonObject.optDouble(name);
		else
			throw new RuntimeException("不支持的类型：" + type.getName());
		return result;
	}
	
	public static final JSONObject putOpt(JSONObject jsonObject , String key , Object value) {
		try {
			return jsonObject.putOpt(key , value);
		} catch (JSONException e) {
			// Callers need not catch the checked exception, but a failed put now ends the caller
			// with an unchecked one.
			throw new RuntimeException(e);
		}
	}
}
