/*
 * One praise entry on a topic: the user's uid and username.
 */
package com.lanratix.shouxinparent.biz.api;

public class Praise{
	public long uid;
	public String username;
}
