/*
 * Static HTTP settings: service base URLs, request content types, timeouts, keep-alive and
 * thread-pool sizes, and feature flags. getSendMsgUrl returns the message-send endpoint. All
 * values are compile-time constants, so changing them requires a rebuild.
 */
package com.lanratix.util;

public class HttpConfig {
	public static final String CONTACT_WEB="http://contact.service.example";
	public static final String contact_upload = CONTACT_WEB+"/user/contact/upload";
	public static final String JsonContactType = "application/json";
	public static final String NormalEntityType = "application/x-www-form-urlencoded";
    public static final String WEB_HOST="192.168.50.0";
	public static final String WEB_PORT="8080";
    public static final String WEB_URL="http://"+WEB_HOST+":"+WEB_PORT;
	public static final boolean isShowContent = true;

	public static final String RES_PORT="9000";
	public static final String RES_URL="http://"+WEB_HOST+":"+RES_PORT;
	
	//网址前缀
	private static final String contact="http://contact.service.example";	
	public static final String download_prefix = "http://file.service.example";
	public static final String file="http://res.service.example";
	public static final String FILE_WEB="http://file.service.example";
	public static final String RES_WEB="http://res.service.example";
	public static final boolean isDebug = false;
	
	public static final boolean isEncodingGzip = true;
	public static final boolean IS_USED_MUTITHREADS_MANAGER = false;	//是否使用多线程框架
	
	public static final int DEFAULT_TIMEOUT_SECS=30;
	public static final int HTTP_MSG_TIMEOUT_SECS=20;
	
	public static final int HTTP_KEEP_ALIVE=5;
	
	public static final int  MSG_CORE_POOL_SIZE=1;
	public static final int  MSG_MAXIMUM_POOL_SIZE=1;
	public static final int KEEP_ALIVE = 1;
	public static final int S_CORE_POOL_SIZE=2;
	public static final int S_MSG_CORE_POOL_SIZE=1;
	public static final int  CORE_POOL_SIZE=2;
	public static final int  MAXIMUM_POOL_SIZE=3;

    private static final String URL_INNER = "http://203.0.113.10:8280/chat/message/send";
    private static final String URL_OUTER = "http://im.chat.example/chat/message/send";

    /**
     * Returns URL_OUTER; callers cannot switch to URL_INNER through this method.
     */
    public static String getSendMsgUrl(){
        return URL_OUTER;
    }
 }
