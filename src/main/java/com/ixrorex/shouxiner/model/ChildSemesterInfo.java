/*
 * Pairs a child's id with that child's list of semester records, declared with SemesterInfo as the
 * item type.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class ChildSemesterInfo implements IJsonModel {
	@JsonList(itemType = SemesterInfo.class)
	public List<SemesterInfo> semesters;
	public long childId;
}
