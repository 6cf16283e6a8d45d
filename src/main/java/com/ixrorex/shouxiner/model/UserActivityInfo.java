package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/**
 * 用户活动的排行信息
 */
public class UserActivityInfo implements IJsonModel {
	/** 总活动参与数 */
	public int activityCount;
	/** 总活动排行 */
	public int activityCountRank;
	/** 总话题情况 */
	public int topicCount;
	/** 总话题排行 */
	public int topicCountRank;

}
