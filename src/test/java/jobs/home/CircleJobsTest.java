package jobs.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.NewCircleDetialActivity;
import com.ixrorex.shouxiner.activity.SendCircleActivity;

/** The class circle. */
public class CircleJobsTest extends FreshInstallJobTest {
	/** After logging in, the circle tab shows the class's posts; the Notice tab only its notices. */
	@Test
	public void feedShowsTheClassPosts() throws Exception {
		logIn("13800000001", "123456");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.texts(), host.texts().contains("小明今天在家帮妈妈做饭啦！"));
		host.click("通知");
		ViewPager pager = (ViewPager) host.find("circle_viewpager");
		assertEquals(2, pager.getCurrentItem());
		String page = texts(pager.getChildAt(2));
		assertTrue(page, page.contains("【通知】各位家长：本周五下午学校举行春季运动会"));
		assertTrue(page, !page.contains("小明今天在家帮妈妈做饭啦！") && !page.contains("【作业】"));
	}

	/** A parent's post goes to her class without her picking it (her class is preset). */
	@Test
	public void postGoesToHerClass() throws Exception {
		logIn("13800000001", "123456");
		host.click("titleview_right2_text");
		host.type("sendcircl_edit", "没有选班级的动态");
		host.click("titleview_right_parent");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(2001L, ((Number) store.first("topics", "content", "没有选班级的动态").get("groupid")).longValue());
	}

	/** A long post whose link ends past the feed's 140-character summary shows, cut short. */
	@Test
	public void longPostWithALinkShowsInTheFeed() throws Exception {
		logIn("13800000001", "123456");
		host.click("titleview_right2_text");
		StringBuilder text = new StringBuilder();
		while (text.length() < 135)
			text.append("今天班里开了读书分享会。");
		text.setLength(135);
		host.type("sendcircl_edit", text + "[uri=https://www.example.com/x]点这里看看详细内容[/uri]");
		host.click("titleview_right_parent");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.texts(), host.texts().contains(text.substring(0, 20)));
	}

	/**
	 * A parent writes a post, picks the class and a photo from the album, takes one and sends
	 * it; the photos are on the attachment host, the post in the class's feed.
	 */
	@Test
	public void postTextAndPhoto() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		logIn("13800000001", "123456");
		host.click("titleview_right2_text");
		assertTrue(host.top() instanceof SendCircleActivity);
		host.type("sendcircl_edit", "明天的春游照片");
		host.click("sendcircl_class");
		clickRow("三年级二班");
		host.click("sendcircl_bottom3");
		GridView grid = (GridView) host.find("image_grids");
		grid.getChildAt(1).findViewById(R.id.photo_image).performClick();
		host.settle();
		host.click("next");
		host.click("sendcircl_bottom4"); // 拍照: the camera app's photo
		assertEquals(2, ((GridView) host.find("sendcircl_picgv")).getAdapter().getCount());
		// 视频 is greyed (unclickable) with pictures attached: a tap starts nothing and they stay
		host.click("sendcircl_bottom5");
		assertTrue(host.top() instanceof SendCircleActivity);
		assertEquals(2, ((GridView) host.find("sendcircl_picgv")).getAdapter().getCount());
		host.click("titleview_right_parent");

		assertTrue(host.top() instanceof MainActivity);
		Map<String, Object> post = store.first("topics", "content", "明天的春游照片");
		assertNotNull(post);
		assertEquals(2001L, ((Number) post.get("groupid")).longValue());
		assertEquals(1001L, ((Number) post.get("uid")).longValue());
		List<?> photos = (List<?>) ((Map<?, ?>) ((List<?>) post.get("attaches")).get(0)).get("list");
		assertEquals(2, photos.size());
		String url = (String) ((Map<?, ?>) photos.get(0)).get("url");
		try (InputStream in = new URL(url).openStream()) {
			assertEquals("image", store.first("uploads", "url", url).get("mime").toString().substring(0, 5));
			assertTrue(in.read() >= 0);
		}
		assertTrue(host.texts(), host.texts().contains("明天的春游照片"));
	}

	/** The composer's 视频 records a clip with the phone's camera; the composer shows it. */
	@Test
	public void recordAVideo() throws Exception {
		logIn("13800000002", "123456");
		host.click("titleview_right2_text");
		host.click("sendcircl_bottom5");
		host.click("camera_ok");
		Thread.sleep(3000);
		host.click("camera_ok");
		assertEquals("CameraPreviewActivity", host.top().getClass().getSimpleName());
		host.click("button_ok");
		assertTrue(host.top() instanceof SendCircleActivity);
		assertTrue(new java.io.File((String) host.find("sendecircl_videoview").getTag()).length() > 0);
		// the clip shows its frame (what the camera saw) under a play mark, and has a remove mark
		ImageView clip = (ImageView) host.find("mIv_Video");
		assertNotNull(clip.getBackground());
		assertNotNull(clip.getDrawable());
		assertNotNull(((ImageView) host.find("mIv_RemoveVideo")).getDrawable());
	}

	/** A teacher of two classes opens the drawer, picks the other class, and the feed shows its posts. */
	@Test
	public void switchClassInTheDrawer() throws Exception {
		logIn("13800000002", "123456");
		assertTrue(host.texts(), host.texts().contains("小明今天在家帮妈妈做饭啦！"));
		host.click("\ue615");
		host.click("left_top_layout");
		assertEquals("CircleSelectGroupActivity", host.top().getClass().getSimpleName());
		clickRow("四年级一班");
		assertTrue(host.top() instanceof MainActivity);
		String texts = host.texts();
		assertTrue(texts, texts.contains("数学作业：课本第30页练习。"));
		assertTrue(texts, !texts.contains("小明今天在家帮妈妈做饭啦！"));
		assertEquals(2002L, com.ixrorex.shouxiner.RuntimeConfig.getInstance().getLastSelectedGroup().gid);
	}

	/** A parent opens her post, reads the teacher's comment and replies to it. */
	@Test
	public void replyToAComment() throws Exception {
		logIn("13800000001", "123456");
		host.click("小明今天在家帮妈妈做饭啦！");
		assertTrue(host.top() instanceof NewCircleDetialActivity);
		// scrolls past the post's photo to its comments
		ListView comments = (ListView) host.find("ncd_list");
		comments.setSelection(comments.getCount() - 1);
		host.settle();
		assertTrue(host.texts(), host.texts().contains("小明真能干！"));
		// a tap on the comment's row answers its writer
		View row = host.find("小明真能干！");
		while (row.getParent() != comments)
			row = (View) row.getParent();
		row.performClick();
		host.settle();
		host.type("ncd_edit", "谢谢老师夸奖");
		host.click("ncd_send");
		Map<String, Object> reply = store.first("comments", "content", "谢谢老师夸奖");
		assertNotNull(reply);
		assertEquals(4003L, ((Number) reply.get("topicId")).longValue());
		assertEquals(1001L, ((Number) reply.get("uid")).longValue());
		assertEquals(1002L, ((Number) reply.get("replyto")).longValue());
		assertTrue(host.texts(), host.texts().contains("谢谢老师夸奖"));
		// one reply adds one to the post's count of comments
		assertEquals("2", ((TextView) host.find("new_circle_comment_count")).getText().toString());
		// opened again, the comments keep the order the page showed: the newest on top
		host.back();
		host.click("小明今天在家帮妈妈做饭啦！");
		host.scroll("ncd_list");
		String texts = host.texts();
		assertTrue(texts, texts.contains("谢谢老师夸奖") && texts.indexOf("谢谢老师夸奖") < texts.indexOf("小明真能干！"));
	}

	/** A parent likes her post, copies its text, then deletes it from its "more" menu; it leaves the feed and the store. */
	@Test
	public void likeThenDeleteAPost() throws Exception {
		logIn("13800000001", "123456");
		host.click("new_circle_praise_layout");
		assertEquals(3, store.where("praises", "topicId", 4003L).size());
		assertEquals("3", ((TextView) host.find("new_circle_praise_count")).getText().toString());
		// opened, the post lists its likers newest first, as its page puts a new liker first
		host.click("小明今天在家帮妈妈做饭啦！");
		String likers = ((TextView) host.find("ncd_support_text")).getText().toString();
		assertTrue(likers, likers.startsWith("王小明妈妈、张丽丽爸爸、李老师"));
		host.back();

		// a long press on the text offers to copy it
		host.find("小明今天在家帮妈妈做饭啦！").performLongClick();
		host.settle();
		PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		copy.getContentView().findViewById(R.id.btnCopy).performClick();
		host.settle();
		ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("小明今天在家帮妈妈做饭啦！", clipboard.getText().toString());

		host.click("new_circle_arrow");
		Dialog menu = ShadowDialog.getLatestDialog();
		clickRow(menu.getWindow().getDecorView(), host.top().getString(R.string.circle_dialog_text5));
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.update_ok).performClick();
		host.settle();
		assertEquals(null, store.first("topics", "id", 4003L));
		assertTrue(store.where("praises", "topicId", 4003L).isEmpty());
		assertTrue(host.texts(), !host.texts().contains("小明今天在家帮妈妈做饭啦！"));
	}

	/** The teacher comments on a parent's post; the parent's circle shows the banner with 1, which opens the comment. */
	@Test
	public void seeNewInteractions() throws Exception {
		logIn("13800000002", "123456");
		host.click("小明今天在家帮妈妈做饭啦！");
		host.type("ncd_edit", "向小明学习");
		host.click("ncd_send");
		host.back();
		host.click("tab_btn_me");
		host.click("设置");
		host.click("exit_btn");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		logIn("13800000001", "123456");
		// the count poller hands /mapi/getNotifyCount's count on to the feed's banner
		assertTrue(host.texts(), host.texts().contains("[new_message_text] 1条新消息"));
		host.click("new_message_text");
		assertEquals("NewMessageActivity", host.top().getClass().getSimpleName());
		assertTrue(host.texts(), host.texts().contains("向小明学习"));
		assertEquals(Boolean.TRUE, store.first("notifies", "comment", "向小明学习").get("read"));
	}

	/** A parent attaches a class activity to her post; the post carries the activity. */
	@Test
	public void postForAnActivity() throws Exception {
		openComposer();
		host.click("sendcircl_bottom6");
		assertEquals("NewActivitysAtivity", host.top().getClass().getSimpleName());
		clickRow("亲子阅读打卡");
		assertTrue(host.top() instanceof SendCircleActivity);
		EditText edit = (EditText) host.find("sendcircl_edit");
		assertTrue(edit.getText().toString(), edit.getText().toString().startsWith("亲子阅读打卡"));
		edit.append("今天读了三本绘本");
		host.settle();
		host.click("titleview_right_parent");

		assertTrue(host.top() instanceof MainActivity);
		Map<String, Object> post = store.first("topics", "content", "今天读了三本绘本");
		assertNotNull(post);
		assertEquals(9901L, ((Number) post.get("activityid")).longValue());
		assertTrue(host.texts(), host.texts().contains("今天读了三本绘本"));
		// the activity now counts her among its participants
		host.click("titleview_right2_text");
		host.click("sendcircl_class");
		clickRow("三年级二班");
		host.click("sendcircl_bottom6");
		assertTrue(host.texts(), host.texts().contains("1人参与"));
	}

	/** A parent praises her child with a badge; the post carries the badge. */
	@Test
	public void praiseWithABadge() throws Exception {
		openComposer();
		host.click("sendcircl_bottom1");
		assertEquals("PraiseActivty", host.top().getClass().getSimpleName());
		ViewGroup child = (ViewGroup) host.find("praise_child");
		for (int i = 0; i < child.getChildCount(); i++)
			child.getChildAt(i).performClick();
		host.settle();
		assertEquals("BadgeActivity", host.top().getClass().getSimpleName());
		clickRow("学习之星");
		assertTrue(host.top() instanceof SendCircleActivity);
		assertTrue(host.texts(), host.texts().contains("学习之星"));
		((EditText) host.find("sendcircl_edit")).append("小明今天主动帮同学讲题");
		host.settle();
		host.click("titleview_right_parent");

		assertTrue(host.top() instanceof MainActivity);
		Map<String, Object> post = store.first("topics", "content", "小明今天主动帮同学讲题");
		assertNotNull(post);
		assertEquals(7001L, ((Number) post.get("honorId")).longValue());
		assertTrue(host.texts(), host.texts().contains("小明今天主动帮同学讲题"));
	}

	/** Opens the composer from the circle as the parent and picks her class. */
	void openComposer() throws Exception {
		logIn("13800000001", "123456");
		host.click("titleview_right2_text");
		host.click("sendcircl_class");
		clickRow("三年级二班");
		assertTrue(host.top() instanceof SendCircleActivity);
	}

	/** The texts a view shows. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return out.toString();
	}
}
