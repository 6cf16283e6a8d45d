package com.lanratix.shouxinparent.httpmsg.data;

/**
 * 发消息接口的应答，errno 为 0 表示成功
 */
public class SimpleUpdateResponse {
	private int errno;

	public int getErrno() {
		return errno;
	}
}
