package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**
 * 一个活动（或课程）：开始和结束时间是秒级时间戳的文字，或已经格式化的日期
 */
public class ActivitysModel implements IJsonModel, Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String name;
	public int participateCount;
	public String startTime;
	public String endTime;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParticipateCount() {
		return participateCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
