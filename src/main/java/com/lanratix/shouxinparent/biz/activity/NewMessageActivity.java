package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.circlemanager.CommentMessage;
import com.lanratix.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前圈子的新消息（别人对我的话题的评论和赞），打开后标记为已读
 */
public class NewMessageActivity extends Activity {
	private static final int STATUS_READ = 1;

	/**
	 * 时间差的显示（刚刚、x分钟前……），ts 为秒
	 */
	public static String getDiffTime(long ts) {
		return Convert.getDiffTime(ts);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("新消息");
		ListView listView = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("暂无新消息");
		listView.setEmptyView(empty);
		setContentView(listView);

		CircleManagerService cmr = new CircleManagerService();
		List<CommentMessage> messages = cmr.getUnreadCommentsByGroupID(PrefUtil.getLastSelectedGroupId());
		List<String> rows = new ArrayList<String>();
		if (messages != null) {
			for (CommentMessage msg : messages) {
				String action = "tlike".equals(msg.getType()) ? "赞了" : "评论了";
				StringBuilder row = new StringBuilder();
				row.append(msg.getSender_name()).append(' ').append(action).append("：").append(msg.getTopic_title());
				if (msg.getComment() != null && msg.getComment().length() > 0) {
					row.append("\n").append(msg.getComment());
				}
				row.append("\n").append(getDiffTime(msg.getTs()));
				rows.add(row.toString());
				cmr.updateCommentMessageStatusById(msg.getId(), STATUS_READ);
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
