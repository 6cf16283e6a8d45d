package jobs.t1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.ActiveAccountActivity;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.ResetPasswordActivity;

/** Jobs 2, 4, 5 (log in, reset a password, activate an account): from the login screen. */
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

	private String sentCode(String mobile) {
		return String.valueOf(store.first("smsCodes", "mobile", mobile).get("code"));
	}

	private String field(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/**
	 * Job 4: "forgot password" with the mobile typed opens the reset screen; the SMS code and a new
	 * password reset it, and the login screen gets the mobile and the new password back.
	 */
	@Test
	public void resetPasswordBySms() throws Exception {
		host.type("username", "13800000003");
		host.click("problem_view");
		assertEquals(ResetPasswordActivity.class, host.top().getClass());
		assertEquals("13800000003", field("mEdt_Mobile"));
		host.click("mBtn_GetIdentifyCode");
		host.type("mEdt_IdentifyCode", sentCode("13800000003"));
		host.type("mEdt_Password", "abc789");
		host.type("mEdt_Password2", "abc789");
		host.click("titleview_right_parent");
		assertEquals(LoginActivity.class, host.top().getClass());
		assertEquals("13800000003", field("username"));
		assertEquals("abc789", field("password"));
		assertEquals("abc789", store.user(1003).get("password"));
	}

	/** Job 4, rule: a wrong code is refused with the server's message, the password stays. */
	@Test
	public void resetPasswordWrongCodeIsRefused() throws Exception {
		host.type("username", "13800000003");
		host.click("problem_view");
		host.click("mBtn_GetIdentifyCode");
		host.type("mEdt_IdentifyCode", "000000".equals(sentCode("13800000003")) ? "111111" : "000000");
		host.type("mEdt_Password", "abc789");
		host.type("mEdt_Password2", "abc789");
		host.click("titleview_right_parent");
		assertEquals(ResetPasswordActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("验证码错误"));
		assertEquals("123456", store.user(1003).get("password"));
	}

	/**
	 * Job 5: an account not yet activated is sent to the activation screen after login; the SMS
	 * code and a password activate it, and the login screen gets the mobile and password back.
	 */
	@Test
	public void activateAccountBySms() throws Exception {
		logIn("13800000005", "123456");
		assertEquals(ActiveAccountActivity.class, host.top().getClass());
		host.click("mBtn_GetIdentifyCode");
		host.type("mEdt_IdentifyCode", sentCode("13800000005"));
		host.type("mEdt_Password", "new555");
		host.type("mEdt_Password2", "new555");
		host.click("titleview_right_parent");
		assertEquals(LoginActivity.class, host.top().getClass());
		assertEquals("13800000005", field("username"));
		assertEquals("new555", field("password"));
		assertEquals(Boolean.TRUE, store.user(1005).get("activated"));
		assertEquals("new555", store.user(1005).get("password"));
	}
}
