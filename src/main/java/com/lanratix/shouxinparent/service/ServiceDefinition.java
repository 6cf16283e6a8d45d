/*
 * Shared constants for sending messages: task type codes, the send broadcast action and its extra
 * keys, and codes for how many files an upload carries.
 */
package com.lanratix.shouxinparent.service;

/** 
 * Description: 网络服务共用常量定义，便于管理 
 */
public class ServiceDefinition 
{
	//////////common///////////
	public static final int TASK_SEND_UNKNOWN		  = -1;
	public static final int TASK_SEND_CHAT			  = 0;//chat
	public static final int TASK_SEND_RICH_MSG	    = 1;
	
	
	public static final String MSG_SEND_ACTION 			= "com.lanratix.shouxinparent.msg.send";
	public static final String MSG_TYPE_KEY				= "com.alravan.sendmsg.type";
	public static final String MSG_DATA_KEY 				= "com.alravan.sendmsg.data";
	public static final String MSG_ATTACH_TYPE_KEY      = "com.alravan.sendmsg.attach_type";
	
	//文件传输信息
	public static final int UPLOAD_FILE_UNKNOWN         = -1;
	public static final int UPLOAD_NO_FILE               = 0;
	public static final int UPLOAD_ONE_FILE              = 1;
}
