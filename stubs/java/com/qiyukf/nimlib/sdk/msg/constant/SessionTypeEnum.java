// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
	None
}
