package com.lanratix.shouxinparent.circlemanager;

import java.io.Serializable;

/**
 * 话题的评论（type 0）或赞（type 1）
 */
public class Comment implements Serializable {
	public long id;
	public long groupid;
	public long topicid;
	public String comment;
	public long replyto;
	public String replyto_username;
	public long timestamp;
	public int type;
	public long uid;
	public String username;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getReplyto() {
		return replyto;
	}

	public void setReplyto(long replyto) {
		this.replyto = replyto;
	}

	public String getReplyto_username() {
		return replyto_username;
	}

	public void setReplyto_username(String replyto_username) {
		this.replyto_username = replyto_username;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
}
