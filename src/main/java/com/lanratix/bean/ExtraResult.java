/*
 * Extends the service error code with an extra message and a server timestamp.
 */
package com.lanratix.bean;

public class ExtraResult extends Result {
	/**
	 * 扩展消息
	 */
	public String error;

	/**
	 * timestamp<br>
	 * 服务器系统当前时间戳
	 */
	public int ts;
}
