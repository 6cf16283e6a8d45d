// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
	String MSG_CHATTING_ACCOUNT_NONE = "";

	/** The account whose messages raise no notification while its chat is open. */
	void setChattingAccount(String account, SessionTypeEnum sessionType);

	/** The recent conversations, read at once on the calling thread. */
	List<RecentContact> queryRecentContactsBlock();

	/** Moves the stored messages of account from to account to. */
	void migrateMessages(String from, String to, boolean overwrite);
}
