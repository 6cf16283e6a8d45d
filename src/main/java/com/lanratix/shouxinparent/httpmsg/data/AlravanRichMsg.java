package com.lanratix.shouxinparent.httpmsg.data;

/**
 * 语音、图片消息的内容：附件地址和（语音的）时长
 */
public class AlravanRichMsg extends SimpleJsonObj {
	private String uri;
	private int length;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
