package jobs.t2;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import com.ixrorex.shouxiner.R;

/** The Q&A rules the jobs rest on: what a user may not do to his own question, and what a parent does with a vote. */
public class QaRulesTest extends T2Test {

	// one's own question is not forwarded (jobs 46, 50)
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

	// a parent who voted sees the results and votes no more; as a member of the class she may comment (job 58)
	@Test
	public void parentVotesOnceAndComments() throws Exception {
		logIn("13800000003", "123456");
		host.click("tab_btn_ask");;
		host.click("askindex_titleview_search_info");;
		host.type("search_editText", "春游");
		((EditText) host.find("search_editText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		clickShown("春游去哪里？");
		assertEquals("VoteDetailsActivity", screen());
		clickShown("动物园");
		assertEquals(1, store.where("voteParticipants", "voteId", 9501L).size());
		host.type("vadetail_commentText", "植物园更近");
		host.find("vadetail_commentText").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle();
		assertEquals(1003, num(store.first("voteComments", "content", "植物园更近").get("uid")));
	}
}
