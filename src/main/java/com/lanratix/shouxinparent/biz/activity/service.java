package com.lanratix.shouxinparent.biz.activity;

/**
 * 发现页接口（mapi/discover）里的一个服务项（顶部大图）
 */
class service {
	public String image;
	public String url;
}
