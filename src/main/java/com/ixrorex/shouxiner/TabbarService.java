package com.ixrorex.shouxiner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrorex.shouxiner.util.BroadcastUtil;

/**
 * 通知主界面各标签的新消息数（本地广播）。
 * tab_item_type: 1 消息，2 动态，3 我；tab_item_need_reset 为 false 时数量是增量。
 */
public class TabbarService {
	public static final String ACTION_TAB_ITEM_NEW_COUNT = "com.ixrorex.shouxiner.TabbarService.tab_item_new_count";

	private static BroadcastReceiver mReceiver;

	public static void setTabItemNewCount(int itemType, int count) {
		setTabItemNewCount(itemType, count, true);
	}

	public static void setTabItemNewCount(int itemType, int count, boolean needReset) {
		Intent intent = new Intent(ACTION_TAB_ITEM_NEW_COUNT);
		intent.putExtra("tab_item_type", itemType);
		intent.putExtra("tab_item_new_count", count);
		intent.putExtra("tab_item_need_reset", needReset);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}

	public static void registerReceiver(BroadcastReceiver receiver) {
		mReceiver = receiver;
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(receiver,
				new IntentFilter(ACTION_TAB_ITEM_NEW_COUNT));
	}

	public static void unregisterReceiver() {
		if (mReceiver != null) {
			BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
