package com.ixrorex.shouxiner;

/**
 * 当前构建是家长版还是教师版（由 BuildConfig.PROJECT_NAME 决定）。
 */
public final class ProjectVersion {

	public static boolean isParent() {
		return "parent".equals(BuildConfig.PROJECT_NAME);
	}

	public static boolean isTeacher() {
		return "teacher".equals(BuildConfig.PROJECT_NAME);
	}
}
