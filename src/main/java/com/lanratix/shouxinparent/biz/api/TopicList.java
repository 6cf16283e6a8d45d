package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;
import java.util.List;

/**
 * 圈子里的话题 id 列表（mapi/getTopicList）
 */
public class TopicList extends Result {
	public List<Long> list;

	@Override
	public String toString() {
		return "TopicList [errno=" + errno + ", list=" + list + "]";
	}
}
