/*
 * Result listing the user's groups as CircleDesc entries; toString prints a header line, then one
 * group per CRLF-ended line, and needs list to be non-null.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.List;

public class GroupList extends Result {
	public List<CircleDesc> list;
	public String toString(){
		StringBuffer buffer = new StringBuffer("GroupList------------------------:\r\n");
		for (CircleDesc topic : list) {
			buffer.append(topic.toString());
			buffer.append("\r\n");
		}
		return buffer.toString();
	}
}
