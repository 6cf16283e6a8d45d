/*
 * Result mapping each Long key to a set of recommendation flags, plus a ts value; Recommend holds
 * the same four flags that TopicDetail carries per topic.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.HashMap;

public class FreshRecommendList extends Result{
	public HashMap<Long, Recommend> list;
	public long ts;
	
	public static class Recommend {
		public boolean recommended;
		public boolean recommendToHomepage;
		public boolean recommendToUpGroup;
		public boolean recommendToGroups;
	}
}
