/*
 * Result subclass with a nullable Integer total plus the same seven Integer fields that CoinConfig
 * declares.
 */
package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

public class MyCoins extends Result{
	public Integer total;
	public Integer register;
	public Integer bindweibo;
	public Integer bindrenren;
	public Integer checkin;
	public Integer v1;
	public Integer v2;
	public Integer v3;
	
	

}
