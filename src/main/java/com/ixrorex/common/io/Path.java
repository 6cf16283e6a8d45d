package com.ixrorex.common.io;

public final class Path {

	/**
	 * The extension with its dot (".jpg"), or "" when the last path segment has none.
	 */
	public static String getExtension(String path) {
		if (path == null)
			return null;
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		if (dot < 0 || dot < sep || dot == path.length() - 1)
			return "";
		return path.substring(dot);
	}
}
