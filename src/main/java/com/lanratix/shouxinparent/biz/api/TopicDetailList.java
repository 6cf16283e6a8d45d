/*
 * Result holding a list of topics; toString prints each topic on its own CRLF-ended line and needs
 * list to be non-null.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.List;

public class TopicDetailList extends Result{
	public List<TopicDetail> list;
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		for (TopicDetail topic : list) {
			buffer.append(topic.toString());
			buffer.append("\r\n");
		}
		return buffer.toString();
	}
}
