/*
 * Holds account and login data read from JSON on top of Result's inherited errno. toString prints
 * only error, errno, uid, suid and the IM server domain and port, leaving out the other fields.
 */
package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

public class AccountInfo extends Result{
	public String uname;
	public String mobile;
	public String domain;
	
	public long uid;
	/**
	 * uss and jid are volatile, so a value written on one thread is seen by reads on other threads
	 * without locking.
	 */
	public volatile String uss;
	public volatile String jid;
	public String suid;
	public String im_server_domain;
	public String im_server_ip;
	public int im_server_port;

	public boolean activated;
	public int point;
	public String webview_version;
	public boolean shouldShowAd;
	
	public String error;
	

	@Override
	public String toString() {
		return "AccountInfo [error=" + error + " errno=" + errno +
				"uid=" + uid + "suid=" + suid + " im_server_domain=" + im_server_domain +
							 " im_server_port=" + im_server_port + "]";
	}
	
}
