// Stand-in for the old WeChat SDK package com.tencent.mm.sdk (not served): only the members the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
	public String openId;

	public abstract int getType();
}
