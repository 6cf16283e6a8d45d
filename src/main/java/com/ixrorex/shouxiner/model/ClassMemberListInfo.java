/*
 * Holds a class roster: counts of activated and inactive members, plus entries that each link a
 * student to a parent with activation and invite flags.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class ClassMemberListInfo implements IJsonModel {
	public int activatedCount;
	public int inactiveCount;

	@JsonList(itemType = ClassMember.class)
	public List<ClassMember> list;

	public static class ClassMember implements IJsonModel {
		public long studentId;
		public String studentName;
		public long parentId;
		public String parentName;
		public boolean isActivated;
		public boolean canInvite;
	}

}
