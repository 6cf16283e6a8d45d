package com.lanratix.shouxinparent.biz.view;

/**
 * 底部标签栏该显示还是隐藏（随软键盘）的回调，bigger 见 ResizeLayout
 */
public interface OnTabGroupVisbleChange {
	void onTabGroupVisbleChange(int bigger);
}
