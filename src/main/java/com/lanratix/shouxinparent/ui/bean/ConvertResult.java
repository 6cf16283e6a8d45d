/*
 * Holds a path and an integer result code as public fields, defaulting to null and 0.
 */
package com.lanratix.shouxinparent.ui.bean;

public class ConvertResult {

	public String path = null;

	public int code = 0;
}
