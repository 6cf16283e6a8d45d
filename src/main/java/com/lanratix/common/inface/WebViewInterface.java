/*
 * Declares the calls a web page's hosting client exposes to it, such as opening links, showing the
 * title bar, publishing, downloads, a location page and view sizing.
 */
package com.lanratix.common.inface;

public interface WebViewInterface {
	/** 打开link */
	Boolean open(String link);

	/** 是否显示标题栏 */
	Boolean setTitleBarVisible(Boolean visible);

	/** 发布话题 */
	void publishTopic(String type, String name, String link, int id);

	/** 下载APK版本 */
	void apkDownload(String type);

	/** 客户端弹出当前地理位置页面 */
	void getLocate();

	/** 设置控件的宽和高 */
	void setWebViewSize(int width, int height);
}
