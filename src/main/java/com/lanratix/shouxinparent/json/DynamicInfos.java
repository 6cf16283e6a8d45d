/*
 * Result subclass carrying a nullable total and a list of DynamicCell that starts empty rather
 * than null; getList returns that same list, not a copy.
 */
package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

import java.io.Serializable;
import java.util.LinkedList;

public class DynamicInfos extends Result implements Serializable
{
	public Long total;
	public LinkedList<DynamicCell> list = new LinkedList<DynamicCell>();

	public Long getTotal()
	{
		return total;
	}

	public LinkedList<DynamicCell> getList()
	{
		return list;
	}

}
