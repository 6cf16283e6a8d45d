/*
 * Enum of account kinds whose toString gives the lowercase constant name; Locale.US keeps QQ as qq
 * on any device locale.
 */
package com.lanratix.shouxinparent.json;

import java.util.Locale;

public enum AccountType {
	WEIBO,
	RENREN,
	SS,
	QQ;
	
	@Override
	public String toString(){
		return name().toLowerCase(Locale.US);
	}

}
