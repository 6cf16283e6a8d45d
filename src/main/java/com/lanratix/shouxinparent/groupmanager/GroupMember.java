package com.lanratix.shouxinparent.groupmanager;

import android.graphics.Bitmap;

/**
 * 讨论组成员
 */
public class GroupMember {
	public long id;
	public String msgGroupJID;
	public String userJID;
	public String userName;
	public String nickName;
	public String avatar;
	public String sign;
	public Bitmap headImage;
	public boolean addButton;

	public boolean getAddButton() {
		return addButton;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsgGroupJID() {
		return msgGroupJID;
	}

	public void setMsgGroupJID(String msgGroupJID) {
		this.msgGroupJID = msgGroupJID;
	}

	public String getUserJID() {
		return userJID;
	}

	public void setUserJID(String userJID) {
		this.userJID = userJID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Bitmap getHeadImage() {
		return headImage;
	}

	public void setHeadImage(Bitmap headImage) {
		this.headImage = headImage;
	}

	public void setAddButton(boolean addButton) {
		this.addButton = addButton;
	}
}
