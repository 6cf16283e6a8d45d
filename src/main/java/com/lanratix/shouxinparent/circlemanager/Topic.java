package com.lanratix.shouxinparent.circlemanager;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子里的话题
 */
public class Topic implements Serializable {
	public long id;
	public long topicid;
	public long groupid;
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
	public TopicExt ext;
	public List<Attach> attach;
	public List<Comment> comment;

	public void setId(long id) {
		this.id = id;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAuthor_uid() {
		return author_uid;
	}

	public void setAuthor_uid(long author_uid) {
		this.author_uid = author_uid;
	}

	public String getAuthor_username() {
		return author_username;
	}

	public void setAuthor_username(String author_username) {
		this.author_username = author_username;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public int getTopictype() {
		return topictype;
	}

	public void setTopictype(int topictype) {
		this.topictype = topictype;
	}

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public int getAm_i_like() {
		return am_i_like;
	}

	public void setAm_i_like(int am_i_like) {
		this.am_i_like = am_i_like;
	}

	public int getNum_comment() {
		return num_comment;
	}

	public void setNum_comment(int num_comment) {
		this.num_comment = num_comment;
	}

	public int getNum_praise() {
		return num_praise;
	}

	public void setNum_praise(int num_praise) {
		this.num_praise = num_praise;
	}

	public List<Attach> getAttach() {
		return attach;
	}

	public void setAttach(List<Attach> attach) {
		this.attach = attach;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}
}
