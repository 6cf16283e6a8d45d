// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served; a sign-in service, not rebuilt):
// only the members the app calls. No customer-service server is reached: the unread count stays 0.
package com.qiyukf.unicorn.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
	private static final List<UnreadCountChangeListener> listeners = new ArrayList<>();
	private static YSFUserInfo userInfo;

	public static boolean init(Context context, String appKey, YSFOptions options) {
		return true;
	}

	public static boolean setUserInfo(YSFUserInfo info) {
		userInfo = info;
		return true;
	}

	public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
		if (add)
			listeners.add(listener);
		else
			listeners.remove(listener);
	}

	public static int getUnreadCount() {
		return 0;
	}
}
