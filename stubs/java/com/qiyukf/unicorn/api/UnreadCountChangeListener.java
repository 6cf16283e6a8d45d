// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
	void onUnreadCountChange(int count);
}
