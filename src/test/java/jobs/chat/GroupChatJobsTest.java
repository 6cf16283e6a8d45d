package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.ChatGroupDetailInfoActivity;
import com.ixrorex.shouxiner.activity.ContactListActivity;
import com.ixrorex.shouxiner.activity.EditGroupNameActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;

/** Group chats. */
public class GroupChatJobsTest extends ChatJobTest {

	/** Creates a group chat from the contacts tab with two parents, as the teacher; it opens its chat. */
	private void createGroup() throws Exception {
		openMessages("13800000002");
		host.click("msg_title_rightbtn");
		host.click("群聊");
		host.click("titleview_right_parent");
		assertEquals(ContactListActivity.class, host.top().getClass());
		clickRow("王小明妈妈");
		clickRow("张丽丽爸爸");
		host.click("titleview_right_parent");
		assertEquals(ChatActivity.class, host.top().getClass());
	}

	/**
	 * The teacher makes a group chat of two parents and writes to it; the message goes to
	 * the group's members through the IM socket, and one of them finds it unread in her
	 * conversations; opening it reports it read.
	 */
	@Test
	public void groupMessageReachesTheMembers() throws Exception {
		createGroup();
		Map<String, Object> group = store.first("chatGroups", "owner", 1002L);
		assertEquals("王小明妈妈、张丽丽爸爸、李老师", group.get("name"));
		assertTrue(host.texts(), host.texts().contains("王小明妈妈、张丽丽爸爸、李老师"));

		host.type("input_edittext", "周五下午开家长会");
		host.click("send_message_btn");
		waitForIm();
		assertTrue(host.texts(), host.texts().contains("周五下午开家长会"));
		Map<String, Object> sent = store.first("imMessages", "msg", "周五下午开家长会");
		assertEquals(2L, sent.get("target"));
		assertEquals(String.valueOf(group.get("gid")), sent.get("to"));
		for (long member : new long[] { 1001, 1003 })
			assertTrue("no copy for " + member, store.where("imPacks", "uid", member).stream()
					.anyMatch(p -> p.get("sessionid").equals(group.get("gid"))));

		// the teacher leaves the chat (an open chat takes its messages as read)
		host.back();
		switchUser("13800000003");
		messageIcon();
		waitForIm();
		String list = host.texts();
		assertTrue(list, list.contains("王小明妈妈、张丽丽爸爸、李老师") && list.contains("周五下午开家长会"));
		assertTrue(list, list.contains("[new_msg_count] 1"));
		clickRow("王小明妈妈、张丽丽爸爸、李老师");
		waitForIm();
		assertEquals(Arrays.asList(1003L), sent.get("readBy"));
	}

	/**
	 * From the group chat's title button the teacher sees the members, adds one from the
	 * contacts (those already in are not offered), renames the group (the chat shows the new name),
	 * and leaves it with 删除.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void renameGroup() throws Exception {
		createGroup();
		host.click("titleview_right_parent");
		assertEquals(ChatGroupDetailInfoActivity.class, host.top().getClass());
		for (String name : new String[] { "王小明妈妈", "张丽丽爸爸", "李老师" })
			assertTrue(host.texts(), host.texts().contains("[mTv_Name] " + name));
		host.click("mIv_HeadView", 4);
		host.back(); // backing out of the picker keeps the add tile, also once the grid lays out again
		host.find("mGV_DataList").requestLayout();
		host.settle();
		host.click("mIv_HeadView", 4);
		assertEquals(ContactListActivity.class, host.top().getClass());
		assertTrue(host.texts(), !host.texts().contains("王小明妈妈") && !host.texts().contains("张丽丽爸爸"));
		clickRow("赵老师");
		host.click("titleview_right_parent");
		assertEquals(ChatGroupDetailInfoActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("[mTv_Name] 赵老师"));

		host.click("王小明妈妈、张丽丽爸爸、李老师");
		assertEquals(EditGroupNameActivity.class, host.top().getClass());
		host.type("mEdt_Name", "三年级二班家委会");
		host.click("titleview_right_parent");
		assertEquals("三年级二班家委会", store.first("chatGroups", "owner", 1002L).get("name"));
		assertEquals(ChatGroupDetailInfoActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("三年级二班家委会"));
		host.back();
		assertEquals(ChatActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("三年级二班家委会"));

		host.click("titleview_right_parent");
		host.click("mBtn_ExitAndDelete");
		clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertEquals(MessageActivity.class, host.top().getClass());
		List<Object> members = new ArrayList<>();
		for (Map<String, Object> m : (List<Map<String, Object>>) store.first("chatGroups", "name", "三年级二班家委会").get("members"))
			members.add(m.get("uid"));
		assertTrue(members.toString(), members.contains(1004L) && !members.contains(1002L));
	}

	/**
	 * A parent quits a group chat with 删除; the update of the group that the server then
	 * sends does not bring it back, and it stays out of her group chats after her next sign-in.
	 */
	@Test
	public void quitGroupStaysGone() throws Exception {
		createGroup();
		host.back();
		switchUser("13800000001");
		messageIcon();
		waitForIm();
		host.click("msg_title_rightbtn");
		host.click("群聊");
		clickRow("王小明妈妈、张丽丽爸爸、李老师");
		host.click("titleview_right_parent");
		assertEquals(ChatGroupDetailInfoActivity.class, host.top().getClass());
		host.click("mBtn_ExitAndDelete");
		host.click("确定");
		waitForIm();
		assertTrue(String.valueOf(store.first("chatGroups", "owner", 1002L).get("members")).indexOf("1001") < 0);

		switchUser("13800000001");
		messageIcon();
		waitForIm();
		host.click("msg_title_rightbtn");
		host.click("群聊");
		assertTrue(host.texts(), !host.texts().contains("王小明妈妈、张丽丽爸爸、李老师"));
	}

	/** A group chat needs two people besides the creator; a single pick is refused and nothing is made. */
	@Test
	public void groupOfOneIsRefused() throws Exception {
		openMessages("13800000002");
		host.click("msg_title_rightbtn");
		host.click("群聊");
		host.click("titleview_right_parent");
		clickRow("王小明妈妈");
		host.click("titleview_right_parent");
		assertEquals(ContactListActivity.class, host.top().getClass());
		assertEquals("不能只选择一个人", ShadowToast.getTextOfLatestToast());
		assertTrue(store.table("chatGroups").isEmpty());
	}

	/** A group name must be 1 to 16 characters: an empty or longer one is refused and the group keeps its name. */
	@Test
	public void badGroupNamesAreRefused() throws Exception {
		createGroup();
		host.click("titleview_right_parent");
		host.click("王小明妈妈、张丽丽爸爸、李老师");
		host.type("mEdt_Name", "");
		host.click("titleview_right_parent");
		assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
		host.type("mEdt_Name", "三年级二班家长委员会第一届全体成员群");
		host.click("titleview_right_parent");
		assertEquals("群名称修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals(EditGroupNameActivity.class, host.top().getClass());
		assertEquals("王小明妈妈、张丽丽爸爸、李老师", store.first("chatGroups", "owner", 1002L).get("name"));
	}
}
