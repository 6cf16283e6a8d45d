/*
 * Endpoint constants for the app. API URLs are built by appending a path to SERVER_HOST, while the
 * help, feedback, about, shop and awards pages are written out as full web addresses.
 */
package com.lanratix.shouxinparent.biz.utils;

/**
 * 服务器接口
 */
public class ShouxinServer
{

	/**
	 * Changing this base moves every endpoint built from it, such as LOGIN_URL, TOPICLIST_URL and
	 * GETCONTACT_URL, but not the standalone page URLs, which repeat the host in full.
	 */
	public static final String SERVER_HOST = "http://www.app.example/mapi";
	/***帮助**/
	public static final String URL_HELP = "http://www.app.example/res/mobilemall/helpl.html";
	/***反馈**/
	public static final String URL_FEEDBACK = "http://www.app.example/advicebox/mobile_web_advice";
	/***关于**/
	public static final String URL_ABOUT = "http://www.app.example/res/mobilemall/habout.html";
	/***商城**/
	public static final String URL_SHOP = "http://www.app.example/webview/class_autologin/jfenshop/mobile_index";
	
	/**
	 * Concatenating compile-time constants yields a compile-time constant, which gets inlined into
	 * the classes that use it, so a change here only takes effect once those users are recompiled.
	 */
	public static final String LOGIN_URL = SERVER_HOST + "/login";
	
	public static final String ACTIVE_URL = SERVER_HOST + "/active";

	//奖励说明
	public static final String URL_ADWARDS = "http://www.app.example/webview/group_awards/";
	
	//检测更新
	public static final String UPDATE_CHECK_URL = SERVER_HOST + "/checkUpdate";

	public static final String TOPICLIST_URL = SERVER_HOST + "/getTopicList";
	
	public static final String TOPICINFO_URL = SERVER_HOST + "/getTopicInfo";
	
	public static final String GET_FERSH_PRASIE_URL = SERVER_HOST +"/getGroupPraises";
	
	public static final String GET_FERSH_COMMENT_URL = SERVER_HOST +"/getGroupComments";
	
	public static final String GET_GROUPRECOMMENDS_URL = SERVER_HOST +"/getGroupRecommends";
	
	//获取班级学生
	public static final String GET_GROUPSTUDENT_URL = SERVER_HOST +"/getGroupStudent";
	
	//获取班级列表
	public static final String GROUPLIST_URL = SERVER_HOST + "/getGroupList";
	
	//获取联系人
	public static final String GETCONTACT_VERSION_URL = SERVER_HOST + "/getContactsVersion";
	public static final String GETCONTACT_URL = SERVER_HOST + "/getContacts";
	
	//获取公众号列表
	public static final String GETSERVICENUMBERACCOUNT_URL = SERVER_HOST + "/pubAccounts";
	//批量获取公众号消息
	public static final String GETSERVICENUMBERACCOUNTPUBMESSAGEBATCH_URL = SERVER_HOST + "/pubMessageBatch";
	
}
