/*
 * Holds the pharea and phnum strings plus an int verifycode, with no behavior.
 */
package com.lanratix.shouxinparent.json;

public class BindVerify {
	public String pharea;
	public String phnum;
	public int verifycode;
}
