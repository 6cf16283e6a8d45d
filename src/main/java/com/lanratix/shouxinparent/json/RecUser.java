/*
 * Entity describing one user with an icon path, nickname, Link, authlevel and id; getIconUrl turns
 * the icon into an absolute address.
 */
package com.lanratix.shouxinparent.json;

/**
 * 推荐人
 */


public class RecUser extends Entity {


	private static final long serialVersionUID = 1737491894106752758L;
	
	
	public String icon;
	public String nickname;
	public Link link;
	public int authlevel;
	public long id;
	/**
	 * Returns icon unchanged when it starts with http, otherwise adds the media host prefix; it
	 * calls startsWith directly, so icon must be non-null.
	 */
	public String getIconUrl(){
		if(icon.startsWith("http")){
			return icon;
		}else{
			return "http://file.media.example"+icon;
		}
	}
}
