/*
 * compareTo-style hook for ordering against another T by district position.
 */
package com.lanratix.shouxinparent.httpmsg.data;

public interface DistrictComparable<T> {
	public int compareToDistrict(T another);

}
