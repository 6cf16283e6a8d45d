package com.ixrorex.shouxiner.webview;

/**
 * 操作选择的回调接口。
 */
public interface ActionSelectListener {
	
	/**
	 * 点击事件<br>
	 */
	void onClick(String coderAccountId, String pin);
}
