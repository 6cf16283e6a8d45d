package jobs.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.activity.MyDetailsActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.activity.PersonalOtherActivity;
import com.ixrorex.shouxiner.activity.UserInvolvedActivitiesActivity;
import com.ixrorex.shouxiner.activity.VisitorInfoActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;


/**
 * Jobs 61-65: a home page (opened as the program opens it, by its shouxiner://page/user-home link),
 * the profile screens behind its header, its visitors and activities items, and the
 * topic detail page.
 */
public class ProfileTest extends Steps {

	private void openHomePage(String link) throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), link);
		host.settle();
		assertEquals(MyHomePageActivity.class, host.top().getClass());
	}

	// job 61: open a post by its topic-detail link, comment on it and like it
	@Test
	public void topicDetailCommentAndLike() throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), "shouxiner://page/topic-detail?tid=4001");
		host.settle();
		assertEquals(MyDetailsActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("本周五下午学校举行春季运动会"));
		assertTrue(host.texts(), host.texts().contains("收到，谢谢老师！"));

		host.type("commentText", "一定准时参加");
		EditText comment = (EditText) host.find("commentText");
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Thread.sleep(1500);
		host.settle();
		Map<String, Object> stored = store.first("comments", "content", "一定准时参加");
		assertNotNull(stored);
		assertEquals(1001L, ((Number) stored.get("uid")).longValue());
		assertEquals(4001L, ((Number) stored.get("topicId")).longValue());
		assertTrue(host.texts(), host.texts().contains("一定准时参加"));

		host.click("redHeart");
		assertEquals(1, store.where("praises", "topicId", 4001).size());
	}

	// job 63: another user's home page header -> profile -> report the user
	@Test
	public void reportAnotherUser() throws Exception {
		openHomePage("shouxiner://page/user-home?uid=1002");
		host.click("userinfo");
		assertEquals(PersonalOtherActivity.class, host.top().getClass());
		host.click("mBtn_Report");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(host.top().getResources().getIdentifier("report_message", "id",
				host.top().getPackageName()))).setText("发布广告");
		dialog.findViewById(host.top().getResources().getIdentifier("ok", "id", host.top().getPackageName())).performClick();
		host.settle();
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		Map<String, Object> report = store.first("userReports", "userId", 1002);
		assertNotNull(report);
		assertEquals("发布广告", report.get("content"));
		assertEquals(1001L, ((Number) report.get("fromUid")).longValue());
	}

	// job 64: visiting a home page is recorded, and its visitors item counts the visit
	@Test
	public void visitorsOfAHomePage() throws Exception {
		openHomePage("shouxiner://page/user-home?uid=1002");
		assertEquals(1, store.where("visits", "uid", 1002).size());
		host.click("mRV_Item4");
		assertEquals(VisitorInfoActivity.class, host.top().getClass());
		assertEquals("1", ((TextView) host.find("mTv_LeftText1")).getText().toString());
	}

	// job 65: the involved item lists the activities the user took part in
	@Test
	public void activitiesTakenPartIn() throws Exception {
		openHomePage("shouxiner://page/user-home");
		host.click("mRV_Item2");
		assertEquals(UserInvolvedActivitiesActivity.class, host.top().getClass());
		assertEquals(String.valueOf(store.where("activityMembers", "uid", 1001).size()),
				((TextView) host.find("mTv_LeftText1")).getText().toString());
	}
}
