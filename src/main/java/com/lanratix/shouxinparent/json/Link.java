/*
 * Entity with a type code (1, 2 or 3 per the constants), a firstNode string and an int degree; the
 * ints are 0 until set.
 */
package com.lanratix.shouxinparent.json;

public class Link extends Entity{
	
	public static final int TYPE_WEIBO = 1;
	public static final int TYPE_RENREN = 2;
	public static final int TYPE_TXL = 3; // 通讯录中连接到多人
	
	public int type;
	public String firstNode;
	public int degree; // 间接度；一度，二度，三度，四度，五度
	

}
