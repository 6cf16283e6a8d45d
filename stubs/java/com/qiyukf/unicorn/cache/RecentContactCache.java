// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.cache;

import com.qiyukf.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/** Recent conversations; lock guards contacts. */
public class RecentContactCache {
	public final Object lock = new Object();
	public List<RecentContact> contacts = new ArrayList<>();

	/** Tells the SDK's session list that contacts changed; this stand-in has no session list. */
	public void notifyChanged() {
	}
}
