/*
 * Reads one array element as the requested type by dispatching on the Class token; a primitive and
 * its boxed form are treated alike.
 */
package com.lanratix.shouxinparent.biz.shouxiner.json;

import org.json.JSONArray;

public final class JSONArrayExtensions {

	public static final Object getByType(JSONArray jsonArray , int index , Class<?> type) {
		Object result = null;
		if(type == String.class)
			result = jsonArray.optString(index);
		else if(type == boolean.class || type == Boolean.class)
			result = jsonArray.optBoolean(index);
		else if(type == int.class || type == Integer.class)
			result = jsonArray.optInt(index);
		else if(type == long.class || type == Long.class)
			result = jsonArray.optLong(index);
		else if(type == double.class || type == Double.class)
			result = jsonArray.optDouble(index);
		else
			throw new RuntimeException("不支持的类型：" + type.getName());
		// Missing or unconvertible elements give the opt defaults rather than an error, and only
		// an unlisted type throws.
		return result;
	}
}
