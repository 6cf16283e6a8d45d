package com.lanratix.shouxinparent.ui.bean;

import com.lanratix.bean.Result;

import java.util.List;
import java.util.Map;

/**
 * 服务号的消息列表，按日期分组
 */
public class ServeBean extends Result {
	public Map<String, List<ServeItemBean>> list;

	public Map<String, List<ServeItemBean>> getList() {
		return list;
	}
}
