package jobs.t1;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.MainActivity;

/** Jobs 11-20: the class circle. */
public class CircleJobsTest extends T1JobTest {

	/** Job 11: after logging in, the circle tab shows the class's posts. */
	@Test
	public void feedShowsTheClassPosts() throws Exception {
		logIn("13800000001", "123456");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.texts(), host.texts().contains("春季运动会"));
	}
}
