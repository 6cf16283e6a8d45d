package com.lanratix.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通（加入班级）申请的审核接口（moregister/classApprove）：待审核列表和同意/拒绝
 */
public class moregisterApprove {
	public static final String URL = "http://www.parent-app.example/moregister/classApprove";

	/**
	 * 待审核的一条申请
	 */
	public static class WaitingItem {
		/** 申请记录 id */
		public String id;
		public String uid;
		public String avatar;
		public String realname;
		public String relation;
		public String classname;
		public long ts;
	}

	/**
	 * 待审核列表（action=waiting_list，按 start、length 分页）
	 */
	public static class waiting_list_data extends Result {
		public List<WaitingItem> list;

		public static String getUrl() {
			return URL;
		}

		public static Map<String, String> getParams(String start, String length) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "waiting_list");
			params.put("start", start);
			params.put("length", length);
			return params;
		}
	}

	/**
	 * 同意（agree=1）或拒绝（agree=0）一条申请（action=audit）
	 */
	public static class audit_result extends Result {

		public static String getUrl() {
			return URL;
		}

		public static Map<String, String> getParams(String id, boolean agree) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "audit");
			params.put("id", id);
			params.put("agree", agree ? "1" : "0");
			return params;
		}
	}
}
