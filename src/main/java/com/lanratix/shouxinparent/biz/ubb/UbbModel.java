/*
 * Mutable data holder with a body, url, tag and start and end ints.
 */
package com.lanratix.shouxinparent.biz.ubb;

public class UbbModel {
	public String body;
	public String url;
	public int start;
	public int end;
	public String tag;
}
