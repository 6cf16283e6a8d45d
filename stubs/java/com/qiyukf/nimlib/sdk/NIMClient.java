// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app
// calls. Each service is one object of this stand-in, kept by its interface.
package com.qiyukf.nimlib.sdk;

import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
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
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> service) {
		return (T) services.get(service);
	}
}
