// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app
// calls. Each service is one object of this stand-in, kept by its interface.
package com.qiyukf.nimlib.sdk;

import com.qiyukf.nimlib.sdk.auth.AuthService;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {
	private static final Map<Class<?>, Object> services = new HashMap<>();

	static {
		services.put(MsgService.class, new MsgService() {
			private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;

			@Override
			public void setChattingAccount(String account, SessionTypeEnum sessionType) {
				chattingAccount = account;
			}

			// No NIM server is reached, so there are no conversations and no messages to move.
			@Override
			public List<RecentContact> queryRecentContactsBlock() {
				return new ArrayList<>();
			}

			@Override
			public void migrateMessages(String from, String to, boolean overwrite) {
			}
		});
		// A sign-in service: nobody is signed in; each login answers 408 (no server reached).
		services.put(AuthService.class, new AuthService() {
			@Override
			public InvocationFuture<LoginInfo> login(LoginInfo info) {
				return new InvocationFuture<LoginInfo>() {
					@Override
					public void setCallback(RequestCallback<LoginInfo> callback) {
						if (callback != null)
							callback.onFailed(408);
					}
				};
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> service) {
		return (T) services.get(service);
	}
}
