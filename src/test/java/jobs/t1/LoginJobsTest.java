package jobs.t1;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.LoginActivity;

/** Job 2 (log in): the error paths of the login screen. */
public class LoginJobsTest extends T1JobTest {

	/** Job 2: a wrong password is refused with the server's message, and the login screen stays. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		logIn("13800000001", "654321");
		assertTrue(host.top() instanceof LoginActivity);
		assertTrue(host.texts(), host.texts().contains("用户名或密码错误"));
	}

	/** Job 2: an empty password is caught by the login screen before any request. */
	@Test
	public void emptyPasswordIsCaught() throws Exception {
		logIn("13800000001", "");
		assertTrue(host.top() instanceof LoginActivity);
		assertTrue(host.texts(), host.texts().contains(host.top().getString(com.ixrorex.shouxiner.R.string.no_name_or_password)));
	}
}
