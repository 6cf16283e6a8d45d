/*
 * Seven boxed Integer fields and no logic; each stays null until it is set.
 */
package com.lanratix.shouxinparent.json;

public class CoinConfig{
	public Integer register;
	public Integer bindweibo;
	public Integer bindrenren;
	public Integer checkin;
	public Integer v1;
	public Integer v2;
	public Integer v3;
}
