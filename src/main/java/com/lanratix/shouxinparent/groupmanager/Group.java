/*
 * Holds one chat group's stored fields plus an in-memory member list, and is the row object
 * GroupDB fills from and writes to the message_group_t table. setGroupJID keeps gUname in step by
 * deriving it from the JID through JidHelper.GetPreJid, so setting the JID after setgUname
 * overwrites the earlier value. GroupDB.fromCursor calls setGroupJID before setgUname, so when a
 * row is read back the stored g_uname column is the value that stays.
 */
package com.lanratix.shouxinparent.groupmanager;

import com.lanratix.util.JidHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息
 */
public class Group implements Serializable{
	
	/**
	 * Row id from the id column; group2cv never writes it, so it is only filled when a row is read
	 * back through fromCursor.
	 */
	private long id;
	//群拥有者JID
	private String ownerJID;
	private long lastMsgID;
	//群拥有的唯一JID
	private String groupJID;
	//创建日期
	private long createdDate;
	//最后修改日期
	private long modifedDate;
	//群名字
	private String groupName;
	//群头像
	private String group_avatar;
	//群JID的前缀部分
	private String gUname;
	//群成员列表
	private List<GroupMember> memberList = new ArrayList<GroupMember>();
	
	
	
	public String getGroupAvatar() {
		return group_avatar;
	}

	public void setGroupAvatar(String group_avatar) {
		this.group_avatar = group_avatar;
	}
	
	

	public String getgUname() {
		return gUname;
	}

	public void setgUname(String gUname) {
		this.gUname = gUname;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOwnerJID() {
		return ownerJID;
	}

	public void setOwnerJID(String ownerJID) {
		this.ownerJID = ownerJID;
	}

	public long getLastMsgID() {
		return lastMsgID;
	}

	public void setLastMsgID(long lastMsgID) {
		this.lastMsgID = lastMsgID;
	}

	public String getGroupJID() {
		return groupJID;
	}

	/**
	 * 设置群JID，同时从中取出gUname
	 */
	public void setGroupJID(String groupJID) {
		// A null JID leaves any earlier gUname in place rather than clearing it.
		if(groupJID != null){
			this.gUname = JidHelper.GetPreJid(groupJID);
		}
		this.groupJID = groupJID;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getModifedDate() {
		return modifedDate;
	}

	public void setModifedDate(long modifedDate) {
		this.modifedDate = modifedDate;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	/**
	 * Returns the live list, not a copy, so changes by the caller show up here; createGroup
	 * iterates it to insert the members.
	 */
	public List<GroupMember> getMemberList() {
		return memberList;
	}

	public void addMember(GroupMember member) {
		this.memberList.add(member);
	}
	
	/**
	 * Replaces the list reference; a null list makes a later addMember throw NullPointerException.
	 */
	public void setMemberList(List<GroupMember> memberList) {
		this.memberList = memberList;
	}

	@Override
	public String toString(){
		// Only the name and avatar are printed; the JIDs, dates and member list are left out.
		StringBuffer sb = new StringBuffer();
		sb.append(" [ ");
		sb.append("groupName=" +  groupName);
		sb.append(" , ");
		sb.append("group_avatar=" +  group_avatar);
		sb.append("]");
		return sb.toString();
	}

	public static String getVERInfo(){
		return "$Date$,$Author$,$Revision$";
	}
}
