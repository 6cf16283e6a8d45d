package jobs.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/**
 * Q&A lists: my questions and the star ranking, another user's questions and votes,
 * topics and the Ask Dao collection, notifications, a question's followers.
 */
public class MineJobsTest extends AskJobTest {
	static final String MINE = "孩子写作业总是拖拉怎么办？"; // 9001, by 1001, followed by 1003, answered by 1002
	static final String OTHER = "三年级孩子每天读多久课外书合适？"; // 9002, by 1003
	static final String DAO = "问道：如何培养孩子的阅读习惯"; // 9003, by 1002, an "Ask Dao" question

	static java.util.Map<String, Object> row(Object... keysAndValues) {
		java.util.Map<String, Object> row = new java.util.HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	void openAsk() throws Exception {
		logIn("13800000001", "123456");
		host.click("tab_btn_ask");;
	}

	// asked by me, answered by me, then the ranking of agreed answerers
	@Test
	public void myQuestionsAndStars() throws Exception {
		store.insert("answers", "id", row("questionId", 9002L, "uid", 1001L,
				"content", "每天二十分钟", "anonymous", false, "replyUid", 0L, "createTs", 1797300000L));
		store.table("questionForwards").add(row("questionId", 9003L, "uid", 1001L, "ts", 1797300000L));
		openAsk();
		titleLeft("askindex_titlebar");
		assertEquals("AskMineQuestionActivity", screen());
		assertTrue(host.texts(), showsSoon(MINE));
		assertFalse(host.texts().contains(OTHER));
		host.click("我的回答");
		assertTrue(host.texts(), showsSoon(OTHER));
		assertFalse(host.texts().contains(MINE));
		host.click("mRV_Item4");; // forwarded by me
		assertTrue(host.texts(), showsSoon(DAO) && !host.texts().contains(OTHER));
		host.click("titleview_right_parent");;
		assertEquals("StarListActivity", screen());
		assertTrue(host.texts(), showsSoon("李老师"));
	}

	// from an answerer's name to the home page, the user's questions, then votes
	@Test
	public void anotherUsersQuestionsAndVotes() throws Exception {
		openAsk();
		clickShown("李老师：");
		assertEquals("MyHomePageActivity", screen());
		host.click("mRV_Item1");;
		assertEquals("AskOtherActivity", screen());
		assertTrue(host.texts(), showsSoon("如何培养孩子的阅读习惯"));
		assertFalse(host.texts().contains(MINE));
		host.click("vote_title_btn");;
		assertTrue(host.texts(), showsSoon("春游去哪里？"));
	}

	// a question's topic lists that topic's questions; "from Ask Dao" lists the collection
	@Test
	public void topicsAndAskDao() throws Exception {
		openAsk();
		clickShown("来自问道");
		assertEquals("AskDaoActivity", screen());
		assertTrue(host.texts(), showsSoon("如何培养孩子的阅读习惯"));
		assertFalse(host.texts().contains(MINE));
		host.back();
		clickShown(MINE);
		clickShown("学习方法");
		assertEquals("AskTopicActivity", screen());
		assertTrue(host.texts(), showsSoon(MINE));
		assertFalse(host.texts().contains(OTHER));
		host.click("qatopic_toolbar_sort_1");; // a topic without questions shows none of the last topic's
		host.click("健康成长");
		assertTrue(host.texts(), showsSoon("暂无数据"));
		assertFalse(host.texts().contains(MINE));
		host.click("qatopic_toolbar_sort_1");; // the topics, "all" first
		host.click("全部");
		assertTrue(host.texts(), showsSoon(OTHER));
	}

	// a topic's sort tabs reorder its questions: OTHER, followed most, heads the second tab's list
	@Test
	public void topicSortTabs() throws Exception {
		store.table("questionFollows").add(row("questionId", 9002L, "uid", 1001L));
		store.table("questionFollows").add(row("questionId", 9002L, "uid", 1002L));
		openAsk();
		clickShown(MINE);
		clickShown("学习方法");
		host.click("qatopic_toolbar_sort_1");;
		host.click("全部");
		assertTrue(host.texts(), showsSoon(OTHER));
		host.click("qatopic_toolbar_sort_2");;
		String t = host.texts();
		assertTrue(t, t.indexOf(OTHER) >= 0 && t.indexOf(OTHER) < t.indexOf(MINE));
	}

	// the new-message banner opens the notifications stored for me
	@Test
	public void readNotifications() throws Exception {
		store.insert("askNotifies", "id", row("uid", 1001L, "type", 2L, "subType", 2L,
				"subId", 9101L, "title", MINE, "content", "", "url", "", "createTs", 1797400000L, "replyUid", 1002L, "read", false));
		openAsk();
		// the new-message counter asks again a minute later and hands the count on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		host.settle();
		clickShown(host.top().getString(com.ixrorex.shouxiner.R.string.activity_ask_new_message, "1"));
		assertEquals("NewAskMessageListActivity", screen());
		assertTrue(host.texts(), showsSoon(MINE) && host.texts().contains("李老师") && host.texts().contains("回答了你的问题")); // who answered which question
		assertTrue((Boolean) store.first("askNotifies", "uid", 1001L).get("read"));
		clickShown("回答了你的问题"); // the notice opens the answer, which stays when it has loaded
		assertEquals("AnswerDetailActivity", screen());
	}

	// a question's follow count lists its followers
	@Test
	public void questionFollowers() throws Exception {
		openAsk();
		clickShown(MINE);
		host.click("qainfo_follow_count");;
		assertEquals("UserListActivity", screen());
		assertTrue(host.texts(), showsSoon("张丽丽爸爸"));
	}
}
