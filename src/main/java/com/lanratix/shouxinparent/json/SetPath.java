package com.lanratix.shouxinparent.json;

/**
 * 上传资源后写回资料的请求体：资源路径，语音时为时长（秒）
 */
public class SetPath {
	public String path;
	public int len;
}
