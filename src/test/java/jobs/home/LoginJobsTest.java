package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.activity.ActiveAccountActivity;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.OpenRegisterSetup1Activity;
import com.ixrorex.shouxiner.activity.OpenRegisterSetup2Activity;
import com.ixrorex.shouxiner.activity.ResetPasswordActivity;

/** Log in, register, reset a password, activate an account: from the login screen. */
public class LoginJobsTest extends FreshInstallJobTest {

	/** A wrong password is refused with the server's message, and the login screen stays. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		logIn("13800000001", "654321");
		assertTrue(host.top() instanceof LoginActivity);
		assertTrue(host.texts(), host.texts().contains("用户名或密码错误"));
	}

	/** An empty password is caught by the login screen before any request. */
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
	 * "Forgot password" with the mobile typed opens the reset screen; the SMS code and a new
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
		// both new password fields empty: refused on the screen, the password stays
		host.click("titleview_right_parent");
		assertEquals(ResetPasswordActivity.class, host.top().getClass());
		assertEquals("123456", store.user(1003).get("password"));
		host.type("mEdt_Password", "abc789");
		host.type("mEdt_Password2", "abc789");
		host.click("titleview_right_parent");
		assertEquals(LoginActivity.class, host.top().getClass());
		assertEquals("13800000003", field("username"));
		assertEquals("abc789", field("password"));
		assertEquals("abc789", store.user(1003).get("password"));
		// the reset's message leaves the later ones free to show: the old password is refused
		logIn("13800000003", "123456");
		assertTrue(host.texts(), host.texts().contains("用户名或密码错误"));
	}

	/** Rule: a wrong code is refused with the server's message, the password stays. */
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
	 * An account not yet activated is sent to the activation screen after login; the SMS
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

	/**
	 * The register link opens the service: the picture code (read off the picture, here off
	 * the stand-in) lets the SMS code be sent; the code, a password, the name and a city open the
	 * account, and the login screen gets its mobile and password.
	 */
	@Test
	public void registerNewAccount() throws Exception {
		host.click("register");
		assertEquals(OpenRegisterSetup1Activity.class, host.top().getClass());
		host.type("mEdt_Mobile", "13900000009");
		List<Map<String, Object>> registrations = store.table("registrations");
		host.type("mEdt_PicVerifyCode", String.valueOf(registrations.get(registrations.size() - 1).get("captcha")));
		host.click("mBtn_GetSMSVerifyCode");
		host.type("mEdt_SMSVerifyCode", sentCode("13900000009"));
		host.click("mBtn_Next");
		assertEquals(OpenRegisterSetup2Activity.class, host.top().getClass());

		host.type("mEdt_Password", "reg999");
		host.type("mEdt_Student_Name", "周杰");
		host.click("mRL_City");
		Dialog cities = ShadowDialog.getLatestDialog();
		cities.findViewById(com.ixrorex.shouxiner.R.id.mIBtn_OK).performClick();
		host.settle();
		host.click("mBtn_Commit");
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.settle();

		assertEquals(LoginActivity.class, host.top().getClass());
		assertEquals("13900000009", field("username"));
		assertEquals("reg999", field("password"));
		Map<String, Object> user = store.first("users", "mobile", "13900000009");
		assertEquals("周杰", user.get("username"));
		assertEquals("reg999", user.get("password"));
	}

	/** Rule: a mobile that has an account gets no code; the server's reason shows. */
	@Test
	public void registeredMobileGetsNoCode() throws Exception {
		host.click("register");
		host.type("mEdt_Mobile", "13800000002");
		List<Map<String, Object>> registrations = store.table("registrations");
		host.type("mEdt_PicVerifyCode", String.valueOf(registrations.get(registrations.size() - 1).get("captcha")));
		host.click("mBtn_GetSMSVerifyCode");
		assertEquals(host.top().getString(com.ixrorex.shouxiner.R.string.activity_open_register_setup1_toast_send_sms_verify_code_error,
				"该手机号已注册"), ShadowToast.getTextOfLatestToast());
		assertNull(store.first("smsCodes", "mobile", "13800000002"));
		assertEquals(OpenRegisterSetup1Activity.class, host.top().getClass());
	}
}
