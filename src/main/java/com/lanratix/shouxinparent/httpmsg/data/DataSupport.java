/*
 * Contract for objects that expose both a numeric and a string tag.
 */
package com.lanratix.shouxinparent.httpmsg.data;

public interface DataSupport {
	public long getNumericTag();
	public String getStringTag();
}
