// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk.msg.model;

/** One conversation of the recent-contact list. */
public interface RecentContact {
}
