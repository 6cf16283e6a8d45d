package com.lanratix.shouxinparent.biz.view;

/**
 * ResizeLayout 高度变化（软键盘弹起/收起）的回调，bigger 见 ResizeLayout
 */
public interface OnMyLayoutResize {
	void onMyLayoutResize(int bigger);
}
