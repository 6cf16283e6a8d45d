package com.ixrorex.shouxiner.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;

import java.util.Date;
import java.util.List;

/**
 * 聊天日期布局辅助类
 */
public class ChatTimeHelper {

    /**
     * 添加时间日期布局
     */
    public static void getTimeBubble(List<ChatMessage> chatMessages, LayoutInflater inflater, int index, LinearLayout layout) {
        // The container is cleared first so a reused row never keeps a bubble from an earlier
        // message.
        layout.removeAllViews();

        ChatMessage message = chatMessages.get(index);
        ChatMessage lastMessage = null;
        // The first message always gets a bubble. Later ones get one only when their day differs
        // from the previous message's day.
        if (index > 0)
            lastMessage = chatMessages.get(index - 1);

        if (lastMessage != null) {
            // 判断当前时间是否与上一条记录时间是同一天
            if (Convert.toDate(lastMessage.ts * 1000L).equals(Convert.toDate(message.ts * 1000L))) {
                return;
            }
        }

        View timeLayout = inflater.inflate(R.layout.view_chat_time, null);
        TextView timeText = timeLayout.findViewById(R.id.tv_time);
        // ts is in seconds; the 1000L factor makes the product a long in milliseconds. Yesterday
        // is tested before today, and any other day shows the prefix text plus the date.
        if (Convert.toDate(Convert.getPrevDay(new Date()).getTime()).equals(Convert.toDate(message.ts * 1000L))) {
            timeText.setText(Resource.getResourceString(R.string.chat_time_bubble_yesterday));
        } else if (Convert.toDate(new Date().getTime()).equals(Convert.toDate(message.ts * 1000L))) {
            timeText.setText(Resource.getResourceString(R.string.chat_time_bubble_today));
        } else {
            timeText.setText(Resource.getResourceString(R.string.chat_time_bubble_text) + Convert.toDate(message.ts * 1000L));
        }

        if (lastMessage == null) {
            layout.addView(timeLayout);
        } else {
            if (!Convert.toDate(lastMessage.ts * 1000L).equals(Convert.toDate(message.ts * 1000L))) {
                layout.addView(timeLayout);
            }
        }
    }
}
