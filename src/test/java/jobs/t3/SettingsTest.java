package jobs.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.SettingActivity;

/** Job 79: settings (a screen nothing opens, started from an intent as the host does) and logging out. */
public class SettingsTest extends Steps {

	// job 79: switch vibration off and log out after confirming; the home screen closes too
	@Test
	public void vibrateSettingAndLogOut() throws Exception {
		logIn("13800000001", "123456");
		Activity home = host.top();
		host.show(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		host.settle();

		boolean vibrate = AppConfig.getInstance().getVibrate();
		tap("mTogBtn_Vibrate");
		assertNotEquals(vibrate, AppConfig.getInstance().getVibrate());

		host.click("exit_btn");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(LoginActivity.class, host.top().getClass());
		assertTrue(home.isFinishing() || home.isDestroyed());
		assertEquals("", AppConfig.getInstance().getLastLoginUserPwd());
	}
}
