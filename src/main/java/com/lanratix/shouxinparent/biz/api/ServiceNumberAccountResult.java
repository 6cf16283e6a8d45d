/*
 * Result mapping Long ids to service-account entries with name, logo and introduction; toString
 * dumps each entry on a CRLF-ended line and needs list to be non-null.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServiceNumberAccountResult extends Result{
	public HashMap<Long, ServiceNumberAccountItem> list;

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("ServiceNumberAccountList[");
		// HashMap iteration has no fixed order, so ids 3 and 1 may print in either order.
		Iterator<Map.Entry<Long, ServiceNumberAccountItem>> iter = list.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
			Long key = (Long) entry.getKey();
			ServiceNumberAccountItem val = (ServiceNumberAccountItem) entry.getValue();
			buffer.append(String.valueOf(key)+ ":" + String.valueOf(val) + "\r\n");
		}
		buffer.append("\r\n");
		return buffer.toString();
	}
	
	public static class ServiceNumberAccountItem{
		public Integer id;
		public String name;
		public String logo;
		public String intraduction;
		
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer("ServiceNumberAccountItem:");
			buffer.append("id="+id+", name="+name+", logo="+logo+", introduction="+intraduction+"\r\n");
			buffer.append("groups:");
			return buffer.toString();
		}
	}
}
