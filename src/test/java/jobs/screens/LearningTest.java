package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.CampusWeClassActivity;
import com.ixrorex.shouxiner.activity.LiveVideoActivity;
import com.ixrorex.shouxiner.activity.SchoolActivity;
import com.ixrorex.shouxiner.activity.VisitorTopicActivity;
import com.ixrorex.shouxiner.activity.WebViewActivity;
import com.ixrorex.shouxiner.activity.WeiKeDetialActivity;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

/** The learning tab and the micro-course / class pages reached by their links. */
public class LearningTest extends Steps {

	// the 学堂 tab shows the learning web page; its title's left button opens "my courses"
	@Test
	public void learningTabAndMyCourses() throws Exception {
		logIn("13800000001", "123456");
		tap("tab_btn_class");
		ShouxinerWebView web = (ShouxinerWebView) host.find("class_webveiw");
		assertEquals("https://www.learning-app.example/xuetang", shadowOf(web).getLastLoadedUrl());

		host.click("\ue63b");
		assertEquals(WebViewActivity.class, host.top().getClass());
		assertEquals("https://www.learning-app.example/webview/webview_login/wecourseforxuetang/index/wecourseforxuetang?page=my",
				shadowOf((ShouxinerWebView) host.find("webview")).getLastLoadedUrl());
	}

	// a school's micro-course list, one course's detail, a comment and a like
	@Test
	public void microCourseCommentAndLike() throws Exception {
		openLink("shouxiner://page/school-microcourse?id=5001&title=%E5%AE%9E%E9%AA%8C%E5%B0%8F%E5%AD%A6%20%E5%BE%AE%E8%AF%BE", CampusWeClassActivity.class);
		// the link's arguments reach the screen decoded
		assertShows("实验小学 微课");
		assertShows("校园安全第一课");
		clickRow("校园安全第一课");
		assertEquals(WeiKeDetialActivity.class, host.top().getClass());
		assertShows("王校长");

		host.type("commentText", "讲得真好");
		((EditText) host.find("commentText")).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle();
		assertNotNull(store.first("microCourseComments", "content", "讲得真好"));

		host.click("redHeart");
		assertEquals(1, store.where("microCoursePraises", "courseId", 9701).size());
		assertShows("1人赞过");
	}

	/** Opens the school page as the drawer's principal column does, then the slot's link. */
	private void schoolSlot(String slot, Class<?> screen) throws Exception {
		openLink("shouxiner://page/school-home", SchoolActivity.class);
		for (int i = 0; i < 20 && !host.texts().contains("班级风采"); i++)
			host.settle();
		host.click(slot);
		assertEquals(screen, host.top().getClass());
	}

	// the school page's 直播课堂 slot links to the live video room, which shows the course
	@Test
	public void liveVideoRoom() throws Exception {
		schoolSlot("imgbtn_culture", LiveVideoActivity.class);
		assertShows("校园安全第一课");
		assertShows("王校长");
		// the course's video is prepared: the loading circle goes
		assertEquals(android.view.View.GONE, host.find("live_video_progress").getVisibility());
	}

	// the school page's 班级风采 slot links to a class's public topic list
	@Test
	public void visitorTopicList() throws Exception {
		schoolSlot("imgbtn_class", VisitorTopicActivity.class);
		assertShows("小明今天在家帮妈妈做饭啦！");
		host.click("回复");
		host.click("赞");
		assertNotNull(store.first("praises", "uid", 1001L));
		assertEquals(2001L, ((Number) store.first("topics", "content", "小明今天在家帮妈妈做饭啦！").get("groupid")).longValue());
	}
}
