package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;
import java.util.List;

/**
 * 圈子消息：getNotifyCount 给出 count，getNotifyList 给出 list
 */
public class getNotifyListBean extends Result {
	public long count;
	public List<NotifyListBean> list;

	public long getCount() {
		return count;
	}
}
