package com.lanratix.shouxinparent.contact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A person from the system address book, with the phone entries read for it. Equality and hash
 * depend only on abPersonID.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = -3079428718183115690L;

	private long contactID; // 内部的ID
	private long abPersonID; // 系统通讯录中的ID
	private long updateTime; // 上次修改时间
	private String firstName; // =first
	private String lastName; // =last
	private String fullName; // =display名称
	private long syncTime; // 上次同步的时间
	private int syncMark; // 同步状态标识
	private long headerPhotoResID;// 头像资源ID
	/**
	 * Starts empty rather than null. The getter hands out this live list, and
	 * ContactBusinessService adds to and removes from it in place.
	 */
	private ArrayList<ContactWay> contactWayList = new ArrayList<ContactWay>();

	public long getContactID() {
		return contactID;
	}

	public void setContactID(long contactID) {
		this.contactID = contactID;
	}

	public long getAbPersonID() {
		return abPersonID;
	}

	public void setAbPersonID(long abPersonID) {
		this.abPersonID = abPersonID;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public int getSyncMark() {
		return syncMark;
	}

	public void setSyncMark(int syncMark) {
		this.syncMark = syncMark;
	}

	public long getHeaderPhotoResID() {
		return headerPhotoResID;
	}
	
	public void setHeaderPhotoResID(long headerPhotoResID) {
		this.headerPhotoResID = headerPhotoResID;
	}

	public ArrayList<ContactWay> getContactWayList() {
		return contactWayList;
	}

	public void setContactWayList(ArrayList<ContactWay> contactWayList) {
		this.contactWayList = contactWayList;
	}

	/**
	 * Leaves out contactWayList, so the phone entries never appear in the text.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" [ ");
		sb.append("contactID=" + contactID);
		sb.append(" , ");
		sb.append("abPersonID=" + abPersonID);
		sb.append(" , ");
		sb.append("updateTime=" + updateTime);
		sb.append(" , ");
		sb.append("firstName=" + firstName);
		sb.append(" , ");
		sb.append("lastName=" + lastName);
		sb.append(" , ");
		sb.append("fullName=" + fullName);
		sb.append(" , ");
		sb.append("syncTime=" + syncTime);
		sb.append(" , ");
		sb.append("syncMark=" + syncMark);
		sb.append(" , ");
		sb.append("headerPhotoResID=" + headerPhotoResID);
		sb.append("]");
		return sb.toString();
	}
	
	public static String getVERInfo() {
		return "$Date$,$Author$,$Revision$";
	}

	/**
	 * Folds the 64-bit abPersonID into an int by XOR of its high and low halves, as Long.hashCode
	 * does. Keep this in step with equals, which also looks at abPersonID alone.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (abPersonID ^ (abPersonID >>> 32));
		return result;
	}

	/**
	 * Two Contacts with the same abPersonID are equal even when contactID, names or entries
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		if (abPersonID != other.abPersonID)
			return false;
		return true;
	}
}
