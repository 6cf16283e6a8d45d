// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface MsgService {
	String MSG_CHATTING_ACCOUNT_NONE = "";

	/** The account whose messages raise no notification while its chat is open. */
	void setChattingAccount(String account, SessionTypeEnum sessionType);
}
