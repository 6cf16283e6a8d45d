package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.NewCircleDetialActivity;
import com.ixrorex.shouxiner.activity.SignInActivity;
import com.ixrorex.shouxiner.activity.SignInCalendarActivity;
import com.ixrorex.shouxiner.activity.SignInMoodActivity;
import com.ixrorex.shouxiner.activity.SignInWallActivity;
import com.ixrorex.shouxiner.adapter.view.LostSignInCalendarItemView;

/** Signing in with a mood, the sign-in calendar with make-ups, the sign-in wall. */
public class SigninJobsTest extends FreshInstallJobTest {

	/** A missed day of this month is made up from the calendar for points. */
	@Test
	public void makeUpAMissedDay() throws Exception {
		// signed in today already, so the sign item opens the calendar; yesterday (or, on the 1st, no day) is missed
		Map<String, Object> today = new LinkedHashMap<>();
		today.put("uid", 1001L);
		today.put("date", LocalDate.now().toString());
		today.put("mood", "");
		today.put("makeup", false);
		store.table("signins").add(today);
		logIn("13800000001", "123456");
		host.click("sign_text");
		host.click("ns_body3");
		assertTrue(host.top() instanceof SignInCalendarActivity);
		LostSignInCalendarItemView missed = Screens.first(host.top().getWindow().getDecorView(), LostSignInCalendarItemView.class);
		if (LocalDate.now().getDayOfMonth() == 1) {
			assertEquals(null, missed);
			return;
		}
		missed.findViewById(R.id.mRL_Item).performClick();
		host.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		List<Map<String, Object>> signins = store.where("signins", "uid", 1001L);
		assertEquals(2, signins.size());
		assertEquals(Boolean.TRUE, signins.get(1).get("makeup"));
		assertEquals(90L, ((Number) store.user(1001).get("points")).longValue());
	}

	/**
	 * A parent who signed in the two days before signs in today with a mood from the list; the
	 * mood is posted to her class, and the 3-day task's reward is then claimed.
	 */
	@Test
	public void signInWithAMoodAndClaimTheReward() throws Exception {
		for (int daysAgo = 2; daysAgo >= 1; daysAgo--) {
			Map<String, Object> day = new LinkedHashMap<>();
			day.put("uid", 1001L);
			day.put("date", LocalDate.now().minusDays(daysAgo).toString());
			day.put("mood", "");
			day.put("makeup", false);
			store.table("signins").add(day);
		}
		logIn("13800000001", "123456");
		host.click("sign_text");
		assertTrue(host.top() instanceof SignInActivity);
		host.click("ns_body3");
		assertTrue(host.top() instanceof SignInMoodActivity);
		host.click("今天很开心");
		assertEquals("今天很开心", ((TextView) host.find("sm_edit")).getText().toString());
		host.click("titleview_right_parent");

		assertTrue(host.top() instanceof SignInActivity);
		Map<String, Object> today = store.where("signins", "uid", 1001L).get(2);
		assertEquals(LocalDate.now().toString(), today.get("date"));
		assertEquals("今天很开心", today.get("mood"));
		Map<String, Object> post = store.first("topics", "content", "今天很开心");
		assertEquals(12L, ((Number) post.get("topictype")).longValue());
		assertEquals(2001L, ((Number) post.get("groupid")).longValue());

		// scrolls past the banner to the tasks
		ListView tasks = (ListView) host.find("mPLV_DataList").findViewById(android.R.id.list);
		tasks.scrollListBy(tasks.getChildAt(0).getHeight());
		host.settle();
		View task = row(tasks, "连续签到3天");
		task.findViewById(R.id.signin_receive).performClick();
		host.settle();
		assertEquals(110L, ((Number) store.user(1001).get("points")).longValue());
		assertEquals(1, store.where("signinTaskClaims", "uid", 1001L).size());
		// the claimed task's button is off
		assertFalse(row(tasks, "连续签到3天").findViewById(R.id.signin_receive).isEnabled());
	}

	/** The sign-in wall shows the parent's class and lists its sign-in posts; one opens in the post page. */
	@Test
	public void browseTheSignInWall() throws Exception {
		store.table("topics").add(signinPost(4901L, 1003L, "早起读书，元气满满"));
		logIn("13800000001", "123456");
		host.click("sign_text");
		host.click("ns_body1");
		assertTrue(host.top() instanceof SignInWallActivity);
		// her class's wall, without picking it
		assertTrue(host.texts(), host.texts().contains("三年级二班" + host.top().getString(R.string.signin_wall_title)));
		assertTrue(host.texts(), host.texts().contains("早起读书，元气满满"));
		tapRow((ListView) host.find("siginwall_list").findViewById(android.R.id.list), "早起读书，元气满满");
		assertTrue(host.top() instanceof NewCircleDetialActivity);
		assertTrue(host.texts(), host.texts().contains("张丽丽爸爸"));
	}

	/** The row of the list that shows the text. */
	View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + "\n" + host.texts());
	}

	/** Taps the list row that shows the text. */
	void tapRow(ListView list, String text) throws Exception {
		View row = row(list, text);
		list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
		host.settle();
	}

	static Map<String, Object> signinPost(long id, long uid, String mood) {
		Map<String, Object> post = new LinkedHashMap<>();
		post.put("id", id);
		post.put("groupid", 2001L);
		post.put("uid", uid);
		post.put("topictype", 12L);
		post.put("subject", 0L);
		post.put("title", "");
		post.put("content", mood);
		post.put("createTs", System.currentTimeMillis() / 1000);
		post.put("attaches", new java.util.ArrayList<Object>());
		post.put("recommend", 0L);
		return post;
	}
}
