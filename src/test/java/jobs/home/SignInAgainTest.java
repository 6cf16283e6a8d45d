package jobs.home;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.module.ask.fragment.AskIndexFragment;

/** The home screen after logging out: the app goes on in the same process, as on a phone. */
public class SignInAgainTest extends FreshInstallJobTest {

	/** Signing in again after logging out, the Q&A tab opens as before. */
	@Test
	public void qaTabAfterSigningInAgain() throws Exception {
		logIn("13800000001", "123456");
		host.click("tab_btn_ask");
		host.click("tab_btn_me");
		host.click("设置");
		host.click("exit_btn");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.top() instanceof LoginActivity);
		logIn("13800000001", "123456");
		host.click("tab_btn_ask");
		assertTrue(Screens.shown(host) instanceof AskIndexFragment);
	}
}
