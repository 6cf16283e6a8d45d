/*
 * Entity whose list field holds an array of RecUser; the field is null until set.
 */
package com.lanratix.shouxinparent.json;

/**
 * 我的推荐列表
 */


public class RecList extends Entity {


	private static final long serialVersionUID = 7787022024071942541L;
	
	public RecUser[] list;
	

}
