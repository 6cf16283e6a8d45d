package com.lanratix.shouxinparent.ui.adapter;

import com.lanratix.shouxinparent.json.DiscoverItemBean;

import java.util.Comparator;

/**
 * 发现项按 id 升序
 */
public class ComparatorId implements Comparator<DiscoverItemBean> {

	@Override
	public int compare(DiscoverItemBean lhs, DiscoverItemBean rhs) {
		return lhs.id < rhs.id ? -1 : (lhs.id == rhs.id ? 0 : 1);
	}
}
