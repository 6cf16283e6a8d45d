package jobs.t4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.DetalInformationActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;

/** Jobs 35, 36 and 39: conversations, one-to-one chat, class contacts. */
public class ChatJobsTest extends T4JobTest {

	/**
	 * Jobs 39, 36, 35: the teacher finds a parent in the class's contacts, opens her details, chats
	 * with her and sends a text; it goes through the IM socket, and the parent, signing in on the
	 * phone, finds the conversation in her message list and the text in it.
	 */
	@Test
	public void textFromContactReachesTheOtherUsersConversations() throws Exception {
		classesAsContacts();
		openMessages("13800000002");
		host.click("msg_title_rightbtn");
		host.click("三年级二班");
		clickRow("王小明妈妈");
		assertEquals(DetalInformationActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("陪孩子一起成长"));
		host.click("service_detail_btn");
		assertEquals(ChatActivity.class, host.top().getClass());

		host.type("input_edittext", "老师好，明天开家长会");
		host.click("send_message_btn");
		waitForIm();
		assertTrue(host.texts(), host.texts().contains("老师好，明天开家长会"));
		Map<String, Object> sent = store.first("imMessages", "msg", "老师好，明天开家长会");
		assertEquals(1002L, sent.get("from"));
		assertEquals("1001", sent.get("to"));

		switchUser("13800000001");
		host.click("titleview_right1_text");
		waitForIm();
		assertEquals(MessageActivity.class, host.top().getClass());
		String list = host.texts();
		assertTrue(list, list.contains("李老师") && list.contains("老师好，明天开家长会"));
		clickRow("李老师");
		assertEquals(ChatActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("老师好，明天开家长会"));
	}
}
