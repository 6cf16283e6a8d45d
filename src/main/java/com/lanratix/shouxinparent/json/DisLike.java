/*
 * Holds a single long id and nothing else; the id is 0 until it is set.
 */
package com.lanratix.shouxinparent.json;

public class DisLike{
	public long id;
}
