package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

/**
 * 客服电话
 */
public class ServiceBean extends Result {
	public String number;

	public String getNumber() {
		return number;
	}
}
