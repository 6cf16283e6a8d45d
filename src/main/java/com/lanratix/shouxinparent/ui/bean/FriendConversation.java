/*
 * Holds the data for one conversation entry: ids, names, a count, the last message with its time
 * and type, a chat type, a level and two image fields. Each field is set and read through its own
 * accessor, and only the two image getters change the stored value on the way out.
 */
package com.lanratix.shouxinparent.ui.bean;

import android.text.TextUtils;

import com.lanratix.util.Utils;

import java.util.Date;

public class FriendConversation {

	private long userInfoID;
	private String JID;
	private int mcount;
	private String lastmsg;
	private Date mmsgtime;
	private String nickName;
	private String name;
	private int msgtype;
	
	private String avatar;
	private boolean isDirect;

	public boolean isbSendMyself() {
		return bSendMyself;
	}

	public void setbSendMyself(boolean bSendMyself) {
		this.bSendMyself = bSendMyself;
	}

	/**
	 * 
	 *	为了判断最后一条消息是不是自己发给自己的
	 * */
	private boolean bSendMyself;
	/**
	 * 0 个人，1，群，2，服务端推送设备端
	 */
	private int chattype;

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	private int level; // 等级

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public String getJID() {
		return JID;
	}

	public void setJID(String jID) {
		JID = jID;
	}

	public Date getMmsgtime() {
		return mmsgtime;
	}

	public void setMmsgtime(Date mmsgtime) {
		this.mmsgtime = mmsgtime;
	}

	public int getMcount() {
		return mcount;
	}

	public String getLastmsg() {
		return lastmsg;
	}

	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

	public void setMcount(int mcount) {
		this.mcount = mcount;
	}

	public long getUserInfoID() {
		return userInfoID;
	}

	public void setUserInfoID(long userInfoID) {
		this.userInfoID = userInfoID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	/**
	 * Stored as a path that getIconUrl appends to a fixed host prefix.
	 */
	private String iconUrl;

	public String getIconUrl() {
		// A null or empty path returns null. Any other path is appended to the host prefix, and
		// the full URL is passed to Utils.getPhotoByNetworkType with argument 2, whose result is
		// returned.
		return TextUtils.isEmpty(iconUrl) ? null : Utils
				.getPhotoByNetworkType("http://file.example" + iconUrl,
						2);
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAvatar() {
		// Turns an empty string into null, so callers need only a null check.
		return TextUtils.isEmpty(avatar) ? null : avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
