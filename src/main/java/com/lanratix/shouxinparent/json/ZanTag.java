package com.lanratix.shouxinparent.json;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;

import java.io.Serializable;

/**
 * 收到的一类赞（typeid 1-6）及其次数；排序时次数多的在前
 */
public class ZanTag implements Serializable, Comparable<ZanTag> {
	private static final long serialVersionUID = 1L;

	public int typeid;
	public int count;

	public ZanTag() {
	}

	public ZanTag(int typeid, int count) {
		this.typeid = typeid;
		this.count = count;
	}

	/**
	 * 赞的类型对应的文字，未知类型返回 null
	 */
	public static String getZanTagString(int typeid) {
		String[] names = App.getInstance().getResources().getStringArray(R.array.zan_tags);
		if (typeid < 1 || typeid > names.length) {
			return null;
		}
		return names[typeid - 1];
	}

	@Override
	public int compareTo(ZanTag another) {
		return another.count - count;
	}
}
