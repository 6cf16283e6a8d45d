package com.lanratix.shouxinparent.biz.activity;

/**
 * 发现页接口（mapi/discover）里的一个发现项
 */
class discover {
	public String title;
	public String image;
	public String url;
	public boolean isnew;
}
