/*
 * Abstract base for the JSON beans. It adds a cache key string to Result and makes each subclass
 * Serializable, and it also provides shared date formats for parsing and display.
 */
package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * 实体基接口
 * 
 */
public abstract class Entity extends Result implements Serializable {

	/**
	 * Fixed serialization id, so serialized data stays readable as long as the class layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 6872223969903110348L;
	/**
	 * SDF_IN parses text that includes seconds, while SDF_OUT formats to minute precision and
	 * drops the seconds.
	 */
	public static final SimpleDateFormat SDF_IN = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat SDF_OUT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	protected String cacheKey;

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
