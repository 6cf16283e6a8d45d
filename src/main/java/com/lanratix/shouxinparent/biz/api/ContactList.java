/*
 * Server result mapping user ids to contact entries, where each entry carries its own map of Long
 * pairs under groups. Both levels override toString to dump the whole tree, one contact per
 * CRLF-ended line.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactList extends Result{
	public HashMap<Long, ContactItem> list;

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("ContactList[");
		// Iterates list directly, so list must be non-null; HashMap order means contacts print in
		// no fixed order.
		Iterator<Map.Entry<Long, ContactItem>> iter = list.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
			Long key = (Long) entry.getKey();
			ContactItem val = (ContactItem) entry.getValue();
			buffer.append(String.valueOf(key)+ ":" + String.valueOf(val) + "\r\n");
		}
		buffer.append("\r\n");
		return buffer.toString();
	}
	
	public static class ContactItem{
		public long uid;
		public String mobile;
		public String jid;
		public String username;
		public String avatar;
		public boolean activated;
		/**
		 * Printed in full by ContactItem.toString, which requires it to be non-null.
		 */
		public HashMap<Long, Long> groups;
		public boolean isTeacher;
		public boolean isParent;
		
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer("ContactItem:");
			buffer.append("uid="+uid+", mobile="+mobile+", jid="+jid+", username="+username+", avatar="+avatar
					+", activated="+activated+", isTeacher="+isTeacher+", isParent="+isParent+"\r\n");
			buffer.append("groups:");
			// Each pair prints as "key:value,", so two groups give e.g. "groups:5:1,7:2," followed
			// by CRLF.
			Iterator<Map.Entry<Long, Long>> iter = groups.entrySet().iterator();
			while (iter.hasNext()) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
				Long key = (Long) entry.getKey();
				Long val = (Long) entry.getValue();
				buffer.append(String.valueOf(key)+ ":" + String.valueOf(val) + ",");
			}
			buffer.append("\r\n");
			return buffer.toString();
		}
	}
}
