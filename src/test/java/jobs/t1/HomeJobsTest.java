package jobs.t1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup1NewActivity;
import com.ixrorex.shouxiner.fragment.OpenRegisterSlideShowFragment;

/** Job 10: the start without a class. */
public class HomeJobsTest extends T1JobTest {

	/** Job 10: a user in no class gets the start slideshow; its join button opens joining a class. */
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
}
