package jobs.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.activity.NewAskAnsComDetialActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

/** Q&A votes: the vote plaza and voting there, creating a vote, a vote's page. */
public class VoteJobsTest extends AskJobTest {
	static final String VOTE = "春游去哪里？"; // 9501, by 1002 in class 2001; 1003 chose 植物园

	boolean voted(long uid, long option) {
		return store.where("voteParticipants", "voteId", 9501L).stream()
				.anyMatch(p -> num(p.get("uid")) == uid && num(p.get("optionId")) == option);
	}

	/** The vote's link as a forwarded vote shows it in the class circle. */
	void openFromCircle(String phone) throws Exception {
		logIn(phone, "123456");
		SchemeParserManager.showScheme(host.top(), "shouxiner://page/asks-vote-detail?id=9501");
		host.settle();
		assertEquals("VoteDetailsActivity", screen());
	}

	// "more votes" opens the plaza; a vote there is stored; my votes lists it
	@Test
	public void votePlaza() throws Exception {
		openFromCircle("13800000001");
		host.click("titleview_right_parent");;
		assertEquals("AskVoteActivity", screen());
		assertTrue(host.texts(), showsSoon(VOTE));
		clickShown("动物园");
		assertTrue(voted(1001, 9512));
		host.click("avote_titleview_myask");;
		assertEquals("AskMineVoteActivity", screen());
		host.click("我参与的");
		assertTrue(host.texts(), showsSoon(VOTE));
	}

	// a teacher creates a vote for the class; it is stored with its options
	@Test
	public void createAVote() throws Exception {
		openFromCircle("13800000002");
		host.click("titleview_right_parent");;
		host.click("avote_vote_btn");;
		assertEquals("SendVoteActivity", screen());
		host.type("mEdt_Content", "六一节目选哪个？");
		host.type("mEdt_Option_A", "合唱");
		host.type("mEdt_Option_B", "话剧");
		tapInside("mView_CategoryName");
		tapRow("兴趣培养");
		host.click("titleview_right_parent");;
		Map<String, Object> v = store.first("votes", "title", "六一节目选哪个？");
		assertNotNull(v);
		assertEquals(1002, num(v.get("uid")));
		assertEquals(2, ((List<?>) v.get("options")).size());
		assertEquals(4, num(v.get("categoryId")));
		assertEquals("AskVoteActivity", screen());
		assertTrue(host.texts(), showsSoon("六一节目选哪个？"));
	}

	// a teacher finds a vote by search: vote, comment and follow are stored and shown
	@Test
	public void voteDetails() throws Exception {
		logIn("13800000004", "123456");
		host.click("tab_btn_ask");;
		host.click("askindex_titleview_search_info");;
		host.type("search_editText", "春游");
		((EditText) host.find("search_editText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		clickShown(VOTE);
		assertEquals("VoteDetailsActivity", screen());
		clickShown("科技馆");
		assertTrue(voted(1004, 9513));
		assertFalse(((ProgressBar) host.find("vote_progress")).isIndeterminate()); // a bar filled to the option's share
		host.type("vadetail_commentText", "家长们多提意见");
		host.find("vadetail_commentText").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle();
		assertNotNull(store.first("voteComments", "content", "家长们多提意见"));
		assertTrue(host.texts(), showsSoon("家长们多提意见"));
		host.click("follow");;
		assertTrue(store.where("voteFollows", "voteId", 9501L).stream().anyMatch(f -> num(f.get("uid")) == 1004));
	}

	// a parent replies to a comment, then sends a plain comment: only the first goes out as a reply
	// (this older vote screen's views sit in a hidden part of its layout, so the row comes from its list's adapter)
	@Test
	public void commentAfterAReplyIsPlain() throws Exception {
		logIn("13800000003", "123456");
		store.insert("voteComments", "id", MineJobsTest.row("voteId", 9501L, "uid", 1002L, "content", "去植物园吧",
				"replyUid", 0L, "createTs", 1797300000L));
		NewAskAnsComDetialActivity.toVote(host.top(), 9501L);
		host.settle();
		ListView list = ((PullToRefreshListView) host.find("listView_AskDetail")).getRefreshableView();
		for (int i = 0; i < 20 && list.getAdapter() == null; i++) // the comments arrive from the stand-in
			host.settle();
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(com.ixrorex.shouxiner.R.id.content).performClick();
		for (String comment : new String[] { "好的", "大家带好水" }) {
			host.type("commentText", comment);
			host.find("commentText").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			host.settle();
		}
		assertEquals(1002, num(store.first("voteComments", "content", "好的").get("replyUid")));
		assertEquals(0, num(store.first("voteComments", "content", "大家带好水").get("replyUid")));
	}

	// the author deletes the vote after a confirmation; it is gone from the stand-in
	@Test
	public void authorDeletesAVote() throws Exception {
		openFromCircle("13800000002");
		host.click("delete");;
		tapRow(host.top().getString(com.ixrorex.shouxiner.R.string.alert_dialog_ok));
		assertNull(store.first("votes", "id", 9501L));
		assertTrue(!screen().equals("VoteDetailsActivity"));
	}
}
