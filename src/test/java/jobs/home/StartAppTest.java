package jobs.home;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.GuideActivity;
import com.ixrorex.shouxiner.activity.LoginActivity;

/** The first start shows the guide; skipping it leads to the login screen. */
public class StartAppTest extends FreshInstallJobTest {
	/** Stays on the guide: this test goes through it itself. */
	@Override
	public void pastGuide() {
	}

	@Test
	public void firstStartShowsTheGuideThenLogin() throws Exception {
		assertTrue(host.top() instanceof GuideActivity);
		assertTrue(host.texts(), host.texts().contains("班级圈"));
		host.click("guide_skip");
		assertTrue(host.top() instanceof LoginActivity);
		assertTrue(host.texts(), host.texts().contains("忘记密码"));
	}
}
