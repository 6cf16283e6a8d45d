package jobs.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.ixrorex.shouxiner.R;

/** Q&A: the home list and its sorts, search, a question's page and follow, answering. */
public class QuestionJobsTest extends AskJobTest {
	static final String MINE = "孩子写作业总是拖拉怎么办？"; // 9001, by 1001, one follower, one answer
	static final String OTHER = "三年级孩子每天读多久课外书合适？"; // 9002, by 1003, newest

	/** Signs in as 1001 and opens the Q&A tab. */
	void openAsk() throws Exception {
		logIn("13800000001", "123456");
		host.click("tab_btn_ask");;
	}

	/** What the rich editor's page reports to the app as a person types into it. */
	void typeRich(String id, String html) throws Exception {
		Object bridge = shadowOf((WebView) host.find(id)).getJavascriptInterface("RichEditor");
		Method m = bridge.getClass().getMethod("onTextChange", String.class);
		m.setAccessible(true);
		m.invoke(bridge, html);
		host.settle();
	}

	// newest first, then by follows
	@Test
	public void browseAndSort() throws Exception {
		openAsk();
		String t = host.texts();
		assertTrue(t, t.indexOf(OTHER) >= 0 && t.indexOf(OTHER) < t.indexOf(MINE));
		assertTrue(t, t.contains("如何培养孩子的阅读习惯")); // the Ask Dao question heads the list
		host.click("toolbar_sort_2");;
		t = host.texts();
		assertTrue(t, t.indexOf(MINE) >= 0 && t.indexOf(MINE) < t.indexOf(OTHER));
	}

	// the word typed is searched, found and kept as a hot word; a hit opens the question
	@Test
	public void searchQuestions() throws Exception {
		openAsk();
		host.click("askindex_titleview_search_info");;
		assertEquals("AskSearchActivity", screen());
		host.type("search_editText", "作业");
		((EditText) host.find("search_editText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		assertTrue(host.texts(), showsSoon(MINE));
		assertTrue(!host.texts().contains(OTHER));
		assertNotNull(store.first("searchWords", "word", "作业"));
		clickShown(MINE);
		assertEquals("AskQuestionDetailsActivity", screen());
		// the word is in the history, and comes back as a hot word: a tap on it searches again
		host.back();
		host.back();
		host.click("askindex_titleview_search_info");
		assertTrue(host.texts(), host.texts().contains("[search_history_text] 作业"));
		host.click("作业");
		assertTrue(host.texts(), showsSoon(MINE));
	}

	// a second search while a full page of the first one shows: the list makes room as the keyboard
	// closes before the new hits come, then lists them
	@Test
	public void searchAgainWithResultsShown() throws Exception {
		searchAmongHomeworkQuestions(10);
		assertTrue(host.texts(), showsSoon("作业问题9"));
		host.type("search_editText", "课外书");
		((EditText) host.find("search_editText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) host.find("search_listview")).getRefreshableView();
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 300);
		host.settle();
		assertTrue(host.texts(), showsSoon(OTHER));
		assertTrue(host.texts(), !host.texts().contains("作业问题9"));
	}

	// hits that fill two pages: the second page loads as the list nears its end, no page beyond it
	// is asked for, and the end shows "no more" once; so too the end of a new search, whose hits end
	// in a short page (on a phone of common height, where a page does not fit)
	@Test
	@Config(qualifiers = "w400dp-h640dp")
	public void searchToTheEnd() throws Exception {
		searchAmongHomeworkQuestions(19); // 20 hits, MINE the oldest
		assertTrue(host.texts(), showsSoon("作业问题18"));
		host.scroll("作业问题9"); // the last of page 0: page 1 loads
		host.scroll(MINE); // the last of page 1, and of the hits
		host.scroll("search_listview"); // to its last row
		String t = host.texts();
		assertTrue(t, t.contains("没有更多了") && t.indexOf("没有更多了") == t.lastIndexOf("没有更多了"));
		assertEquals(2, store.where("searchWords", "word", "作业").size()); // pages 0 and 1
		host.type("search_editText", "作业问题"); // 19 hits
		((EditText) host.find("search_editText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		assertTrue(host.texts(), showsSoon("作业问题18"));
		host.scroll("作业问题9");
		host.scroll("作业问题0");
		host.scroll("search_listview"); // to its last row
		t = host.texts();
		assertTrue(t, t.contains("没有更多了") && t.indexOf("没有更多了") == t.lastIndexOf("没有更多了"));
	}

	// adds the homework questions 作业问题0 and on, then searches 作业 from 问问广场
	private void searchAmongHomeworkQuestions(int count) throws Exception {
		for (long i = 0; i < count; i++)
			store.insert("questions", "id", MineJobsTest.row("uid", 1003L, "title", "作业问题" + i, "content", "",
					"createTs", 1797300000L + i, "type", 0L, "status", 0L, "forwardCount", 0L, "categories", new java.util.ArrayList<>()));
		openAsk();
		host.click("askindex_titleview_search_info");
		host.type("search_editText", "作业");
		((EditText) host.find("search_editText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
	}

	// tapping a question opens its page with its answer; follow is stored and shown
	@Test
	public void readAndFollowAQuestion() throws Exception {
		openAsk();
		clickShown(OTHER);
		assertEquals("AskQuestionDetailsActivity", screen());
		assertTrue(host.texts(), showsSoon(OTHER));
		host.click("qainfo_follow_btn");;
		boolean stored = store.where("questionFollows", "questionId", 9002L).stream().anyMatch(f -> num(f.get("uid")) == 1001);
		assertTrue(stored);
		assertEquals(host.top().getString(R.string.activity_ask_button_followed), ((android.widget.TextView) host.find("qainfo_follow_btn")).getText().toString());
	}

	// the answer typed is sent, stored, and the question's page counts it
	@Test
	public void answerAQuestion() throws Exception {
		openAsk();
		clickShown(OTHER);
		host.click("qa_detail_buttom_button");;
		assertEquals("SendAnswerActivity", screen());
		typeRich("ansedit_edit", "每天半小时就好");
		host.click("titleview_right_parent");;
		Map<String, Object> a = store.first("answers", "content", "每天半小时就好");
		assertNotNull(a);
		assertEquals(9002, num(a.get("questionId")));
		assertEquals(1001, num(a.get("uid")));
		assertEquals(1, store.where("answers", "questionId", 9002L).size()); // sent once
		assertEquals("AskQuestionDetailsActivity", screen());
		assertTrue(host.texts(), showsSoon("每天半小时就好"));
	}
}
