/*
 * Extends Result with two nullable Integer fields, total and point.
 */
package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

/**
 * 更换头像返回的金币
 */


public class Coins extends Result {

	public Integer total;
	public Integer point;
}
