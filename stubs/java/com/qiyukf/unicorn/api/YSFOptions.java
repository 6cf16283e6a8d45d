// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.api;

public class YSFOptions {
	public StatusBarNotificationConfig statusBarNotificationConfig;
	public UICustomization uiCustomization;
}
