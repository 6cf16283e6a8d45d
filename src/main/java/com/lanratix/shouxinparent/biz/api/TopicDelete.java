/*
 * Result of deleting a topic, carrying the topic id as a string.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

public class TopicDelete extends Result {
	public String topicid;
}
