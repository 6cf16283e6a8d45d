package com.lanratix.shouxinparent.ui.adapter;

import com.lanratix.shouxinparent.json.DiscoverItemBean;

import java.util.Comparator;

/**
 * 发现项按 order 升序
 */
public class ComparatorOrder implements Comparator<DiscoverItemBean> {

	@Override
	public int compare(DiscoverItemBean lhs, DiscoverItemBean rhs) {
		return lhs.order < rhs.order ? -1 : (lhs.order == rhs.order ? 0 : 1);
	}
}
