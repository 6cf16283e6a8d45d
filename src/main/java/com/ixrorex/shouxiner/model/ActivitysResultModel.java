package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

/**
 * 一页活动列表
 */
public class ActivitysResultModel implements IJsonModel {

	@JsonList(itemType = ActivitysModel.class)
	public List<ActivitysModel> list;

	public int totalPageCount;

	public List<ActivitysModel> getList() {
		return list;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}
}
