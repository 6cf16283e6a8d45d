/*
 * Result subclass holding two maps of DiscoverItemBean keyed by Long, plus the serviceNew and ts
 * longs, with bean-style getters and setters. getErrno and setErrno read and write the errno
 * inherited from Result.
 */
package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

import java.util.HashMap;

public class DiscoverBean extends Result {
	
	public HashMap<Long, DiscoverItemBean> discover;
	public HashMap<Long, DiscoverItemBean> service;
	public long serviceNew;
	public long ts;
	public int getErrno() {
		return errno;
	}
	public void setErrno(int errno) {
		this.errno = errno;
	}
	/**
	 * Returns the stored map itself, not a copy, so changes the caller makes show in this bean; it
	 * is null until set.
	 */
	public HashMap<Long, DiscoverItemBean> getDiscover() {
		return discover;
	}
	public void setDiscover(HashMap<Long, DiscoverItemBean> discover) {
		this.discover = discover;
	}
	public HashMap<Long, DiscoverItemBean> getService() {
		return service;
	}
	public void setService(HashMap<Long, DiscoverItemBean> service) {
		this.service = service;
	}
	public long getServiceNew() {
		return serviceNew;
	}
	public void setServiceNew(long serviceNew) {
		this.serviceNew = serviceNew;
	}
	public long getTs() {
		return ts;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
	

}
