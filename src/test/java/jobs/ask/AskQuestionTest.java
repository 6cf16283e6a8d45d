package jobs.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;

import com.ixrorex.shouxiner.R;

/** Q&A: ask a question, with the composer's rules (title, then a topic) on the way. */
public class AskQuestionTest extends AskJobTest {
	static final String TITLE = "孩子不爱吃蔬菜怎么办？";

	// an empty or short title and a missing topic are refused and nothing is sent;
	// then title, topic, send: the stand-in stores the question and its page opens
	@Test
	public void askAQuestion() throws Exception {
		logIn("13800000001", "123456");
		host.click("tab_btn_ask");
		host.click("askindex_titleview_create");
		host.click("qacreate_titleview_create");
		assertEquals(host.top().getString(R.string.ask_qacreate_title_error), toast());
		host.type("qacreate_title", "怎么办");
		host.click("qacreate_titleview_create");
		assertEquals(host.top().getString(R.string.ask_qacreate_title_too_short), toast());
		host.type("qacreate_title", TITLE);
		host.click("qacreate_titleview_create");
		host.click("qacreate_titleview_create_2");
		assertEquals(host.top().getString(R.string.ask_qacreate_topic_error), toast());
		assertEquals("SendQuestionActivity", screen());
		assertNull(store.first("questions", "title", TITLE));

		host.click("健康成长");
		host.click("qacreate_titleview_create_2");
		Map<String, Object> q = store.first("questions", "title", TITLE);
		assertNotNull(q);
		assertEquals(1001, num(q.get("uid")));
		assertEquals(3, num(((List<?>) q.get("categories")).get(0)));
		assertEquals("AskQuestionDetailsActivity", screen());
		assertTrue(host.texts(), host.texts().contains(TITLE));
	}

	// a voice: a recording of the composer's minimum length (3 s) is kept and sent
	@Test
	public void askAQuestionWithAVoiceOfTheMinimumLength() throws Exception {
		logIn("13800000001", "123456");
		host.click("tab_btn_ask");
		host.click("askindex_titleview_create");
		host.type("qacreate_title", TITLE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		host.click("qacreate_toolbar_insert_audio");
		host.hold("qacreate_record_btn", 3.5);
		host.click("qacreate_titleview_create");
		host.click("健康成长");
		host.click("qacreate_titleview_create_2");
		Map<String, Object> q = store.first("questions", "title", TITLE);
		assertNotNull(q);
		assertTrue(String.valueOf(q.get("content")), String.valueOf(q.get("content")).contains("<audio src="));
	}
}
