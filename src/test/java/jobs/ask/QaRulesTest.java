package jobs.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.ixrorex.shouxiner.R;

/** The Q&A rules the jobs rest on: what a user may not do to his own question, and who may comment on a vote. */
public class QaRulesTest extends AskJobTest {

	// one's own question is not forwarded
	@Test
	public void ownQuestionIsNotForwarded() throws Exception {
		logIn("13800000001", "123456");
		host.click("tab_btn_ask");;
		clickShown("孩子写作业总是拖拉怎么办？");
		host.click("titleview_right_parent");;
		dialogClick("share_shouxiner_class");
		assertEquals(host.top().getString(R.string.activity_ask_question_cannot_forward), toast());
		assertEquals("AskQuestionDetailsActivity", screen());
		assertEquals(0, num(store.first("questions", "id", 9001L).get("forwardCount")));
	}

	// a parent who voted sees the results and votes no more; as a member of the class she may comment
	@Test
	public void parentVotesOnceAndComments() throws Exception {
		openVote("13800000003");
		clickShown("动物园");
		assertEquals(1, store.where("voteParticipants", "voteId", 9501L).size());
		host.type("vadetail_commentText", "植物园更近");
		host.enter("vadetail_commentText");
		assertEquals(1003, num(store.first("voteComments", "content", "植物园更近").get("uid")));
	}

	// a visitor of the class may not comment on a vote
	@Test
	public void visitorMayNotComment() throws Exception {
		for (Map<String, Object> m : store.where("members", "uid", 1003L))
			m.put("memberType", 0L);
		openVote("13800000003");
		host.click("vadetail_commentText");
		assertEquals(host.top().getString(R.string.activity_ask_comment_cant), toast());
		assertTrue(store.table("voteComments").isEmpty());
	}

	private void openVote(String username) throws Exception {
		logIn(username, "123456");
		host.click("tab_btn_ask");
		host.click("askindex_titleview_search_info");
		host.type("search_editText", "春游");
		host.enter("search_editText");
		clickShown("春游去哪里？");
		assertEquals("VoteDetailsActivity", screen());
	}
}
