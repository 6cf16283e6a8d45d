package com.lanratix.shouxinparent.biz.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 圈子里的联系人（本地联系人库 shouxin_contact_t 的一行）
 */
public class Contact implements Parcelable {
	public long id;
	public long uid;
	public String username;
	public String mobile;
	public String jid;
	public String avatar;
	public boolean activated;
	public boolean isTeacher;
	public boolean isParent;

	public Contact() {
	}

	private Contact(Parcel in) {
		id = in.readLong();
		uid = in.readLong();
		username = in.readString();
		mobile = in.readString();
		jid = in.readString();
		avatar = in.readString();
		activated = in.readInt() != 0;
		isTeacher = in.readInt() != 0;
		isParent = in.readInt() != 0;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(uid);
		dest.writeString(username);
		dest.writeString(mobile);
		dest.writeString(jid);
		dest.writeString(avatar);
		dest.writeInt(activated ? 1 : 0);
		dest.writeInt(isTeacher ? 1 : 0);
		dest.writeInt(isParent ? 1 : 0);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
