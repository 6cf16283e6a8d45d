package com.lanratix.shouxinparent.ui.bean;

/**
 * 服务号的一条消息
 */
public class ServeItemBean {
	public String mid;
	public long ts;
	public String title;
	public String content;
	public String image;
	public String link;

	public String getMid() {
		return mid;
	}

	public long getTs() {
		return ts;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}
}
