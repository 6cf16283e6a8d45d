/*
 * Result carrying one service-account message, with sender, type, text, image, link and ts all
 * kept as strings. ServiceNumberInfoDataResult wraps a list of such messages together with a
 * count.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.List;

public class ServiceNumberInfoResult extends Result {
	public ServiceNumberInfo serviceNumberInfo;
	public static class ServiceNumberInfoDataResult{
		public List<ServiceNumberInfo> mLists;
		public Integer mCount;  
	}
	
	public static class ServiceNumberInfo {
		public String mid;
		public Integer uid;
		public String username;
		public String avatar;
		public String type;
		public String content;
		public String image;
		public String link;
		public String ts;
	}
}
