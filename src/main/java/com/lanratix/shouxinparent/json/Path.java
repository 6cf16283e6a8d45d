package com.lanratix.shouxinparent.json;

/**
 * 文件上传返回的 path
 */


public class Path {
	/**
	 * "errno": 0,
	*"ts": 1359366337,
	*"path": "/im/cm/UYnBGFlJVk.jpg"
	 */
	public int errno;
	/**
	 * Declares its own int errno, since Path does not extend Result.
	 */
	public String path;

}
