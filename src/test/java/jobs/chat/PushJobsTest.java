package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;
import com.ixrorex.shouxiner.activity.ServiceListActivity;

import stubserver.ImServer;

/** Messages pushed through the IM socket. */
public class PushJobsTest extends ChatJobTest {

	/**
	 * The parent's app, signed in and gone to the background, gets the teacher's message
	 * through the IM socket as a notification; tapping it opens the chat with the message; back from
	 * it shows the message list, also after another sender's notification came; a notification tapped
	 * while the message list was in front opens its chat or service messages; a read
	 * chat covered by another notification's chat leaves no unread count.
	 */
	@Test
	public void pushedMessageNotifiesAndOpensTheChat() throws Exception {
		logIn("13800000001", "123456");
		Activity home = host.top();
		assertEquals(MainActivity.class, home.getClass());
		waitForIm();
		host.home();

		try (ImPhone teacher = new ImPhone(store, 1002)) {
			teacher.send(1, "1001", "王小明今天表现很好");
		}
		waitForIm();

		assertEquals("  1. 手心网: 李老师: 王小明今天表现很好\n", host.notifications());
		host.open(1);
		assertEquals(ChatActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("王小明今天表现很好"));
		assertEquals(1001L, Long.parseLong(String.valueOf(store.first("imMessages", "msg", "王小明今天表现很好").get("to"))));
		// another sender's notification, while the chat is open, leaves the message list under it as it was
		host.home();
		try (ImPhone father = new ImPhone(store, 1003)) {
			father.send(1, "1001", "明天见");
		}
		waitForIm();
		host.launcher();
		host.back();
		assertEquals(MessageActivity.class, host.top().getClass());
		// back from the message list: the home screen opened again is the same MainActivity (singleTask)
		host.back();
		assertSame(home, host.top());

		// her service messages came through the IM socket too, and a new one comes in the background
		messageIcon();
		assertTrue(host.texts(), host.texts().contains("手心网") && host.texts().contains("张丽丽爸爸的问题还没有人回答"));
		host.home();
		ImServer.send("手心网", "明天上午九点开家长会");
		waitForIm();
		assertTrue(host.notifications(), host.notifications().contains("手心网: 手心网: 明天上午九点开家长会"));
		// the message list was in front: it takes the notification's intent and opens 手心网's messages, then the teacher's chat
		host.open(1);
		assertEquals(ServiceListActivity.class, host.top().getClass());
		host.back();
		host.home();
		host.message("13800000002", "收到请回复");
		host.open(1);
		assertTrue(host.texts(), host.top() instanceof ChatActivity && host.texts().contains("收到请回复"));
		// the teacher's chat, read, is covered by the father's chat through his notification: the list shows no unread count for it
		host.home();
		host.message("13800000003", "好的");
		host.open(1);
		host.back();
		assertEquals(View.GONE, ((View) host.find("李老师").getParent()).findViewById(R.id.new_msg_count).getVisibility());
	}
}
