package com.lanratix.shouxinparent.json;

/**
 * 圈子消息列表的一项
 */
public class NotifyListBean {
	public long mid;
	public long ts;
	public long sender;
	public String sender_name;
	public String sender_avatar;
	public long topicid;
	public long groupid;
	public String topic_title;
	public String type;
	public String comment;
	public String image;
	public String content;

	public long getMid() {
		return mid;
	}

	public long getTs() {
		return ts;
	}

	public long getSender() {
		return sender;
	}

	public String getSender_name() {
		return sender_name;
	}

	public String getSender_avatar() {
		return sender_avatar;
	}

	public long getTopicid() {
		return topicid;
	}

	public long getGroupid() {
		return groupid;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public String getType() {
		return type;
	}

	public String getComment() {
		return comment;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}
}
