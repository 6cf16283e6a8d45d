/*
 * Result payload with two long fields and maps of service and discover objects keyed by long ids.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.bean.Result;

import java.util.HashMap;

class ClassStructDiscoverData extends Result {
	public long ts;
	public long serviceNew;
	public HashMap<Long,service> service;
	public HashMap<Long,discover> discover;
}
