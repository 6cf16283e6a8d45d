package com.lanratix.shouxinparent.httpmsg.data;

/**
 * 会话列表的一项
 */
public class ChatSession {
	public long id;
	public int msgType;
	public String jid;
	public String unmae;
	public String nickName;
	public String iconurl;
	public long lastMsg;
	public long lastModified;
	public int hideMsg;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUnmae() {
		return unmae;
	}

	public void setUnmae(String unmae) {
		this.unmae = unmae;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public long getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(long lastMsg) {
		this.lastMsg = lastMsg;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public int getHideMsg() {
		return hideMsg;
	}

	public void setHideMsg(int hideMsg) {
		this.hideMsg = hideMsg;
	}
}
