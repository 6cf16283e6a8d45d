/*
 * Holds the server endpoint strings as compile-time constants. Each one is built by appending a
 * path to a base host. RELEASE picks between the production and development hosts, so every
 * constant derived from HOST, PASSPORT, RES_HOST or the file host changes together when it is
 * flipped. Some endpoints use fixed hosts that RELEASE does not switch.
 */
package com.lanratix.util;

public class ServerUrls {

	// 环境选择
	public static final boolean AUTO_LOGIN = false;
	public static final boolean RELEASE = true;
	
	// host
	public static final String HOST = RELEASE ? "http://love.app.example"
			: "http://love.dev.app.example";
	/**
	 * Account, login, binding and credits endpoints are built on this host rather than on HOST.
	 */
	public static final String PASSPORT = RELEASE ? "https://passport.app.example"
			: "https://passport.dev.app.example";
	// Login Authorization user/pass
	public static final String LOGIN_NAME = "<login-name>";
	public static final String LOGIN_PASSWORD = "<login-password>";
	public static final String LOGIN_URL = PASSPORT + "/login?t=cc";

	// 第三方登录
	public static final String LOGIN_3RD_URL = PASSPORT + "/login3rd?t=cc";
	public static final String REG_3RD_URL = PASSPORT + "/register3rd?t=cc";
	public static final String LOGOUT_URL = PASSPORT + "/logout";
	// 个人资料 OR 设置个人资料 POST
	public static final String GET_MY_PROFILE = HOST + "/profile/own";
	public static final String BASIC_INFO_URL = HOST + "/profile/update";
	public static final String BIND_URL = PASSPORT + "/user/binding";
	public static final String REG_URL = PASSPORT + "/register";
	/**
	 * Uses a fixed host that does not follow RELEASE, unlike the endpoints built on HOST.
	 */
	public static final String DEVICE_URL = "http://stat.app.example/info/dev/android";
	// 动态 OR 发送动态 POST
	public static final String DYNAMICS_URL = HOST + "/feeds/info";
	// 推荐 POST
	public static final String REC_URL = HOST + "/recommended/list";
	public static final String REC_DISLIKE = HOST 
			+ "/recommended/dislike";
	// 绑定验证 POST
	public static final String BIND_VERIFY_URL = PASSPORT
			+ "/user/phone/verify";
	public static final String BIND_PHONE = PASSPORT
			+ "/user/phone/bind";
	// 搜素
	public static final String SEARCH_INFOS = HOST + "/search/infos";
	public static final String SEARCH_LIST = HOST + "/search/list";

	// 点赞 POST
	public static final String FEEDS_URL = HOST
			+ "/feeds/praise/info";
	public static final String PRAISE_SEND_URL = HOST
			+ "/feeds/praise/send";

	// 资源上传 host
	public final static String RES_HOST = RELEASE ? "http://res.app.example"
			: "http://res.dev.app.example";

	// 上传语音 PUT
	public static final String AUDIO_SET_URL = HOST + "/profile/audio/add/";
	public static final String AUDIO_URL = "http://file" + (RELEASE ? "" : ".dev") + ".app.example";
	/**
	 * Uses the upload host RES_HOST rather than HOST and ends with a slash, so anything
	 * concatenated after it forms a further path segment.
	 */
	public static final String AUDIO_RESOURCE_URL = RES_HOST
			+ "/v2/upload/audio/mono/";

	// 删除照片 POST
	public static final String DELETE_PIC_URL = HOST
			+ "/profile/photo/del";

	// 上传头像
	public static final String HEAD_RESOURCE_URL = RES_HOST 
	+ "/v2/upload/pic/icon";
	
	// 上传照片 POST
	public static final String PIC_RESOURCE_URL = RES_HOST
			+ "/v2/upload/pic/photo";
	/**
	 * Ends with a slash, unlike PIC_RESOURCE_URL and HEAD_RESOURCE_URL.
	 */
	public final static String ID_RESOURCE_URL = RES_HOST + "/v2/upload/pic/ident/";

	// 资源下载
	public final static String RES_DOWN_URL = "http://file" + (RELEASE ? "" : ".dev") + ".app.example";

	// 提交地理位置
	public static final String GEO_URL = HOST + "/profile/location";

	// 提交头像
	public static final String HEAD_SET_URL = HOST + "/profile/icon/update";

	// 设置更多信息
	public static final String ANOTHER_URL = HOST + "/profile/match/info";
	public static final String SET_ANOTHER_URL = HOST + "/profile/match";
	public static final String OTHER_PROFILE_URL = HOST + "/profile/info";
	/**
	 * The credits endpoints here and below are built on PASSPORT, not HOST.
	 */
	public static final String MY_COINS = PASSPORT + "/credits/info";
	
	public static final String V1_COINS = PASSPORT + "/credits/award/v1";
	public static final String LOGIN_COINS = PASSPORT + "/credits/award/checkin";
	// 消费聊天币接口
	public static final String IM_COINS = PASSPORT + "/credits/comsume/im";

	// maintain
	private final static String maintain = "http://stat.app.example";
	/**
	 * In release builds this and the next two JSON files are read from the static host; otherwise
	 * they are read from the maintain host under the same path.
	 */
	public static final String UPDATE_CHECK_URL = RELEASE ? "http://static.app.example/update/v2/android.json"
			: maintain + "/update/v2/android.json";
	public static final String AD_URL = RELEASE ? "http://static.app.example/update/v2/adbox.json"
			: maintain + "/update/v2/adbox.json";
	public static final String COINCONFIG = RELEASE ? "http://static.app.example/update/v2/award.json"
			: maintain + "/update/v2/award.json";
	/**
	 * Resolves to the same base host that the three JSON URLs above use in each mode.
	 */
	public final static String STATIC_HOST = RELEASE ? "http://static.app.example"
			: maintain;
}
