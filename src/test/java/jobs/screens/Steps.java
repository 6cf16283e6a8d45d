package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import jobs.JobTest;

/** Steps shared by the job tests of this package. */
abstract class Steps extends JobTest {

	/**
	 * Skips the first-run guide if it shows (as a person taps 跳过), then signs in. The app's own
	 * singletons outlive a test (JobTest resets only the stand-ins), so a later test may find the app
	 * already signed in with the saved account: then it must be the same account.
	 */
	@Override
	protected void logIn(String username, String password) throws Exception {
		if (host.top().getClass().getSimpleName().equals("GuideActivity"))
			host.click("guide_skip");
		if (host.top() instanceof MainActivity) {
			assertEquals(username, AppConfig.getInstance().getLastLoginUserName());
			return;
		}
		super.logIn(username, password);
	}

	/** Signs in as the parent 13800000001 and follows a link as the program does (web, ads, menus). */
	protected void openLink(String link, Class<?> screen) throws Exception {
		logIn("13800000001", "123456");
		follow(link, screen);
	}

	protected void follow(String link, Class<?> screen) throws Exception {
		SchemeParserManager.showScheme(host.top(), link);
		host.settle();
		assertEquals(screen, host.top().getClass());
	}

	/** Taps a check box, toggle or tab button (they toggle on a tap without a click listener). */
	protected void tap(String id) throws Exception {
		host.find(id).performClick();
		host.settle();
	}

	protected void assertShows(String text) {
		String texts = host.texts();
		assertTrue(texts, texts.contains(text));
	}
}
