/*
 * One topic as received from the server, with author, type and subject codes, counters,
 * recommendation flags, attachments, and embedded praise and comment lists. The editable flag
 * starts false and is not set in this class. toString prints nearly all of it for logs.
 */
package com.lanratix.shouxinparent.biz.api;

import java.util.List;

public class TopicDetail {
	/**
	 * Values for topictype; the codes in use are 1, 2, 3, 4, 6 and 7, and 5 has no constant here.
	 */
	public static final int TOPIC_TYPE_NOTICE = 1;
	public static final int TOPIC_TYPE_HOMEWORK = 2;

	/**
	 * Values for subject, 1 through 6.
	 */
	public static final int SUBJECT_HOMEWORK_SHUXUE = 1;
	public static final int SUBJECT_HOMEWORK_YUWEN = 2;
	public static final int SUBJECT_HOMEWORK_YINGYU = 3;
	public static final int SUBJECT_HOMEWORK_LISHI = 4;
	public static final int SUBJECT_HOMEWORK_DILI = 5;
	public static final int SUBJECT_HOMEWORK_ZHENGZHI = 6;
	
	public static final int TOPIC_TYPE_ACTIVITY = 4;
	public static final int TOPIC_TYPE_SECURITY_EDU = 3;
	public static final int TOPIC_TYPE_SECURITY_HOMEWORK = 6;
	public static final int TOPIC_TYPE_DIRECT_FORWARD = 7;

	public long topicid;
	public String title;
	public String content;
	public long author_uid;
	public String author_username;
	public long ts;
	public int topictype;
	public int subject;
	public int am_i_like;
	public int num_comment;
	public int num_praise;
	public boolean award;
	public AttachInfo attach;
	public boolean recommended;
	public boolean recommendToHomepage;
	public boolean recommendToUpGroup;
	public boolean recommendToGroups;
	public List<Praise> praises;
	public List<Comments> comments;

	public boolean editable = false;

	/**
	 * praises and comments must be non-null here, while a null attach prints as "null" through
	 * String.valueOf. author_username, num_comment and recommended are not printed.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("TopicDetail:");
		buffer.append("topicid=" + topicid + ", title=" + title + ", content="
				+ content + ", author_uid=" + author_uid + ", ts=" + ts
				+ ", topictype=" + topictype + ", subject=" + subject
				+ ", am_i_like=" + am_i_like + ", num_praise=" + num_praise
				+ ", award=" + award + ", recommendToHomepage="
				+ recommendToHomepage + ", recommendToUpGroup="
				+ recommendToUpGroup + ", recommendToGroups="
				+ recommendToGroups + ", editable=" + editable + "," +
				"praises[");
		for(Praise praise : praises){
			buffer.append("uid=" + praise.uid);
			buffer.append(",uname=" + praise.username);
		}
		buffer.append("]");
		buffer.append(comments.toString());
		buffer.append(String.valueOf(attach));
		return buffer.toString();
 
	}

}
