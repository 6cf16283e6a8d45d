/*
 * compareTo-style hook for ordering against another T by newness.
 */
package com.lanratix.shouxinparent.httpmsg.data;

public interface NewestComparable<T> {
	public int compareToNewest(T another);

}
