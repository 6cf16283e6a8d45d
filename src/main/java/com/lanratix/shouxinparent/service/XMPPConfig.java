/*
 * Fixed settings read by PushService.getConfig: port, keep-alive switch and interval in seconds,
 * and the Smack debug flag.
 */
package com.lanratix.shouxinparent.service;

public class XMPPConfig {
	public static final String IM_HOST= "203.0.113.10";
	public static final int IM_PORT = 5222;
	public static final int KEEP_ALIVE = 1;//是否开启smack底层的心跳机制
	public static final int XMPP_KEEP_ALIVE_INTERVAL = 25;//xmpp连接心跳包
	public static final boolean isDebug = true;//是否显示xmpp具体通信内容
	public static final boolean isShowContent = false;//是否显示xmpp具体通信内容
}
