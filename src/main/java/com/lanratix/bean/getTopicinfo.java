package com.lanratix.bean;

import com.lanratix.util.DateTimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个话题的详情（mapi/getTopicInfo），以及赞、评论、删除话题的接口地址
 */
public class getTopicinfo extends Result {
	private static final String BASE_URL = "http://www.classcircle.example/mapi/";

	public List<class_topic> list;

	public static class class_attach {
		public List<String> image;
		public List<String> video;
	}

	public static class class_praises {
		public String uid;
		public String username;
		public String avatar;
	}

	public static class class_comments {
		public String id;
		public String uid;
		public String username;
		public String avatar;
		public String comment;
		public long timestamp;
		/** 由 InitDate 按 timestamp 填写 */
		public String date;
	}

	public static class class_topic {
		public String topicid;
		public String author_uid;
		public String author_username;
		public String author_avatar;
		public String content;
		public long ts;
		public int num_praise;
		public int am_i_like;
		public boolean canComment;
		public boolean editable;
		public class_attach attach;
		public List<class_praises> praises;
		public List<class_comments> comments;
		/** 由 InitDate 按 ts 填写 */
		public String date;
	}

	/**
	 * 把秒级时间戳转成显示用的日期文字（话题的 date 和每条评论的 date）
	 */
	public void InitDate() {
		if (list == null) {
			return;
		}
		for (class_topic topic : list) {
			topic.date = formatDate(topic.ts);
			if (topic.comments != null) {
				for (class_comments comment : topic.comments) {
					comment.date = formatDate(comment.timestamp);
				}
			}
		}
	}

	private static String formatDate(long seconds) {
		return DateTimeUtil.getFormatDateTime(new Date(seconds * 1000L), "yyyy-MM-dd HH:mm");
	}

	public static String getParams(String topicID) {
		return BASE_URL + "getTopicInfo?topic=" + topicID;
	}

	public static String getParise(String topicID) {
		return BASE_URL + "praise/" + topicID;
	}

	public static String getCommentUrl(String topicID) {
		return BASE_URL + "comment/" + topicID;
	}

	public static Map<String, Object> getcommentParams(String comment) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("comment", comment);
		params.put("replyto", 0);
		return params;
	}

	public static String getDeleteTopic(String topicID) {
		return "http://www.app.example/mapi/deleteTopic/" + topicID;
	}
}
