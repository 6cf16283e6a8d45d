/*
 * Base service reply carrying an error code; SUCCESS names the zero value.
 */
package com.lanratix.bean;

public class Result {
	/**
	 * 服务返回错误码
	 */
	public int errno;

	public static final int SUCCESS = 0;
}
