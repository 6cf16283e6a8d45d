package jobs.rules;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MyDetailsActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import host.Host;
import jobs.home.FreshInstallJobTest;

/** The rules the signed-in jobs rest on: the saved login outlives the app, an expired session signs in again. */
public class SessionRulesTest extends FreshInstallJobTest {

	// the account saved at sign-in is read back from its file when the app starts again: the
	// launcher signs in with it and opens the home screen, nothing typed
	@Test
	public void savedLoginSignsInAfterRestart() throws Exception {
		logIn("13800000001", "123456");
		assertEquals(MainActivity.class, host.top().getClass());

		Field config = AppConfig.class.getDeclaredField("mInstance");
		config.setAccessible(true);
		config.set(null, null);
		host = Host.launch();
		assertEquals(MainActivity.class, host.top().getClass());
		assertEquals("13800000001", AppConfig.getInstance().getLastLoginUserName());
	}

	// the server forgot the session (it restarted) and the password was changed meanwhile: liking a
	// post is answered HTTP 401, the saved password no longer signs in, and the login screen opens
	// again saying the login timed out
	@Test
	public void expiredSessionReopensLogin() throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), "shouxiner://page/topic-detail?tid=4001");
		host.settle();
		assertEquals(MyDetailsActivity.class, host.top().getClass());

		store.reset();
		store.user(1001).put("password", "654321");
		host.click("redHeart");
		assertEquals(LoginActivity.class, host.top().getClass());
		assertEquals("登陆超时，请稍后重试！", ShadowToast.getTextOfLatestToast());
	}
}
