package com.lanratix.shouxinparent.httpmsg.data;

/**
 * 通过 HTTP 发送的一条消息：{"id","to","type":"chat"|"groupchat","subtype":"clt_au"|"clt_pic"|null,"body"}
 */
public class JsonMsgProtocal {
	public String id;
	public String to;
	public String type;
	public String subtype;
	public String body;

	public JsonMsgProtocal(String id, String to, String type, String subtype, String body) {
		this.id = id;
		this.to = to;
		this.type = type;
		this.subtype = subtype;
		this.body = body;
	}
}
