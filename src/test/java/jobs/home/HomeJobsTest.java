package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup1NewActivity;
import com.ixrorex.shouxiner.fragment.ClassFragment;
import com.ixrorex.shouxiner.fragment.MyFragment;
import com.ixrorex.shouxiner.fragment.NewCircleFragment;
import com.ixrorex.shouxiner.fragment.OpenRegisterSlideShowFragment;
import com.ixrorex.shouxiner.module.ask.fragment.AskIndexFragment;

/** The home screen, and the start without a class. */
public class HomeJobsTest extends FreshInstallJobTest {

	/** A user in no class gets the start slideshow; its join button opens joining a class. */
	@Test
	public void noClassShowsTheStartSlideshow() throws Exception {
		for (Map<String, Object> m : store.where("members", "uid", 1001L))
			store.table("members").remove(m);
		logIn("13800000001", "123456");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(Screens.shown(host) instanceof OpenRegisterSlideShowFragment);
		host.click("加入班级");
		assertTrue(host.top() instanceof SearchClassSetup1NewActivity);
		assertEquals(0, store.where("members", "uid", 1001L).size());
	}

	/** The home screen's four tabs each show their page; the circle tab comes back to the class's feed. */
	@Test
	public void tabsShowTheirPages() throws Exception {
		logIn("13800000001", "123456");
		assertTrue(Screens.shown(host) instanceof NewCircleFragment);
		host.click("tab_btn_class");
		assertTrue(Screens.shown(host) instanceof ClassFragment);
		host.click("tab_btn_ask");
		assertTrue(Screens.shown(host) instanceof AskIndexFragment);
		host.click("tab_btn_me");
		assertTrue(Screens.shown(host) instanceof MyFragment);
		host.click("tab_btn_circle");
		assertTrue(Screens.shown(host) instanceof NewCircleFragment);
		assertTrue(host.texts(), host.texts().contains("小明今天在家帮妈妈做饭啦！"));
	}
}
