/*
 * Contract for objects that take their settings as an array of strings through setArgs.
 */
package com.lanratix.shouxinparent.biz.ubb;

public interface IUbbObject {
	public void setArgs(String[] values);
}
