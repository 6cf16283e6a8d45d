package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/** 用户任务 */
public class UserTaskAward implements IJsonModel {
	/** 任务标题 */
	public String honorName;
	/**
	 * Text value, and kept apart from type, which grades the task level.
	 */
	public String award;
	/** 0-没有小奖 1-中级任务 2-高级任务 */
	public int type;
}
