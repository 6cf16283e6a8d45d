package com.lanratix.shouxinparent.httpmsg.data;

/**
 * Chooses between the NewestComparable and DistrictComparable orderings.
 */
public enum OrderByType {
	/**
	 * 根据时间的新旧进行排序
	 */
	NEWSEST,
	/**
	 * 根据 chatmsg在对话中的位置进行排序
	 */
	DISTRICT;
}
