/*
 * Serializable holder of a string id. getName builds a display string by putting a fixed label in
 * front of the id, so a null id shows as "null".
 */
package com.lanratix.shouxinparent.json;

import java.io.Serializable;

/**
 * （未添加的嗖达人）匹配表项
 * 
 */
public class MatchUser implements Serializable {
	public String id;

	public MatchUser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	public CharSequence getName() {
		return "用户名哇" + id;
	}
}
