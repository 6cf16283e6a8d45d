/*
 * Plain holder of two public strings, pharea and phnum, with no behavior.
 */
package com.lanratix.shouxinparent.json;

public class Bind {
	public String pharea;
	public String phnum;
	
}
