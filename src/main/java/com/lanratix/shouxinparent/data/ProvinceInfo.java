package com.lanratix.shouxinparent.data;

/**
 * 省份
 */
public class ProvinceInfo {
	public int code;
	public String name;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
