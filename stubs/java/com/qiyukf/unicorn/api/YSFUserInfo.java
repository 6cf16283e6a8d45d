// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
	public String userId;
	public String data;
}
