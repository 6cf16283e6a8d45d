// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.api;

public class UICustomization {
	public int msgBackgroundColor;
	public int tipsTextColor;
	public int msgListViewDividerHeight;
	public String leftAvatar;
	public String rightAvatar;
	public float tipsTextSize;
	public int msgItemBackgroundLeft;
	public int textMsgColorLeft;
	public int textMsgColorRight;
	public float textMsgSize;
}
