package com.lanratix.shouxinparent.biz.api;

/**
 * 话题详情里的一条评论
 */
public class Comments {
	public long id;
	public String comment;
	public long replyto;
	public String replyto_username;
	public long timestamp;
	public long uid;
	public String username;
}
