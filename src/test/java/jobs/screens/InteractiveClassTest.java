package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.activity.InteractiveClassActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import jobs.home.FreshInstallJobTest;

/** An interactive class opened from the school page's link; its quiz answered; a chat message sent in it; a class that is not there. */
public class InteractiveClassTest extends FreshInstallJobTest {

	@Test
	public void chatInInteractiveClass() throws Exception {
		logIn("13800000001", "123456");
		// the school page's 互动课堂 slot links to the class
		drawerItem(5);
		for (int i = 0; i < 20 && !host.texts().contains("互动课堂"); i++)
			host.settle();
		host.click("imgbtn_course");
		assertEquals(InteractiveClassActivity.class, host.top().getClass());
		// the class loads when its window gets focus, as the system gives it once the screen shows
		host.top().onWindowFocusChanged(true);
		host.settle();
		// the title-bar module shows the class's title
		assertTrue(host.texts(), host.texts().contains("[titleview_center_text] 亲子阅读互动课"));
		// the quiz module asks the seeded question: an option picked and submitted is stored
		host.click("20分钟");
		host.click("commit_btn");
		assertTrue(store.where("wecourseRecords", "quizId", "q1").stream().anyMatch(r -> String.valueOf(r.get("data")).contains("\"B\"")));

		host.type("input_edittext", "老师好");
		host.click("send_btn");
		assertTrue(host.texts(), host.texts().contains("老师好"));
		List<Map<String, Object>> records = store.where("wecourseRecords", "courseid", "wc1001");
		assertTrue(records.toString(), records.stream().anyMatch(r -> String.valueOf(r.get("msg")).contains("老师好")
				&& ((Number) r.get("uid")).longValue() == 1001));

		// a voice message after a press that was slid off to cancel: the next press is sent
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		host.click("left_btn");
		View voice = host.find("input_editvoice");
		long down = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, -500, 10, 0));
		host.settle();
		voice.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, -500, 10, 0));
		host.settle();
		host.hold("input_editvoice", 3);
		for (int i = 0; i < 20 && store.where("wecourseRecords", "courseid", "wc1001").stream().noneMatch(r -> String.valueOf(r.get("msg")).contains("[audio=")); i++)
			host.settle();
		records = store.where("wecourseRecords", "courseid", "wc1001");
		assertTrue(records.toString(), records.stream().anyMatch(r -> String.valueOf(r.get("msg")).contains("[audio=")));
	}

	// the class replays what was said in it at the times it was said: a minute in, then two minutes in
	@Test
	public void replayShowsChatAtItsTime() throws Exception {
		String[] said = {"一分钟时说的", "两分钟时说的"};
		for (int i = 0; i < said.length; i++) {
			Map<String, Object> record = new HashMap<>();
			record.put("courseid", "wc1001");
			record.put("uid", 1002L);
			record.put("type", 0L);
			record.put("position", 60000L * (i + 1));
			record.put("msg", "{\"version\": 1, \"content\": \"" + said[i] + "\"}");
			store.insert("wecourseRecords", "rid", record);
		}
		logIn("13800000001", "123456");
		drawerItem(5);
		for (int i = 0; i < 20 && !host.texts().contains("互动课堂"); i++)
			host.settle();
		host.click("imgbtn_course");
		host.top().onWindowFocusChanged(true);
		// the replay has started once the quiz recorded at its start shows
		for (int i = 0; i < 20 && !host.texts().contains("20分钟"); i++)
			host.settle();
		assertFalse(host.texts(), host.texts().contains(said[0]));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		host.settle();
		assertTrue(host.texts(), host.texts().contains(said[0]));
		assertFalse(host.texts(), host.texts().contains(said[1]));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		host.settle();
		assertTrue(host.texts(), host.texts().contains(said[1]));
	}

	// the server refuses a class that does not exist: its error shows and the class screen closes
	@Test
	public void unknownClassShowsTheServersError() throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), "shouxiner://page/microcourse-roomV2?id=wc9999");
		host.settle();
		host.top().onWindowFocusChanged(true);
		host.settle();
		assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, host.top().getClass());
	}
}
