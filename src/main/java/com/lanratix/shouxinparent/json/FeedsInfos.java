/*
 * Holds a nullable total and errno plus a list of Feeds that starts empty. Unlike DynamicInfos it
 * does not extend Result, so errno is its own Long field.
 */
package com.lanratix.shouxinparent.json;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 赞和看的返回信息
 * 
 */
public class FeedsInfos implements Serializable
{
	public Long total;
	
	public Long errno;
	
	public LinkedList<Feeds> list = new LinkedList<Feeds>();

	public Long getTotal()
	{
		return total;
	}

	public LinkedList<Feeds> getList()
	{
		return list;
	}

	
}
