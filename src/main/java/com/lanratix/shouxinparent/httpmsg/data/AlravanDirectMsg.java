package com.lanratix.shouxinparent.httpmsg.data;

import java.util.List;

/**
 * 服务号推送的图文消息
 */
public class AlravanDirectMsg extends SimpleJsonObj {
	private String mid;
	private long oaid;
	private String title;
	private String content;
	private List<String> img;
	private String link;

	public String getMid() {
		return mid;
	}

	public long getOaid() {
		return oaid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}
}
