package jobs.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.SettingActivity;

import jobs.t1.T1JobTest;

/**
 * Jobs 7 (manual upgrade check) and 79: settings (the "me" tab's last item) and logging out. On a
 * fresh install each (T1JobTest): logging out leaves the home screen's "me" page behind.
 */
public class SettingsTest extends T1JobTest {

	private void openSettings() throws Exception {
		host.find("tab_btn_me").performClick();
		host.settle();
		host.click("设置");
		assertEquals(SettingActivity.class, host.top().getClass());
	}

	// job 79: switch vibration off and log out after confirming; the home screen closes too
	@Test
	public void vibrateSettingAndLogOut() throws Exception {
		logIn("13800000001", "123456");
		Activity home = host.top();
		openSettings();

		boolean vibrate = AppConfig.getInstance().getVibrate();
		host.find("mTogBtn_Vibrate").performClick();
		host.settle();
		assertNotEquals(vibrate, AppConfig.getInstance().getVibrate());

		host.click("exit_btn");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(LoginActivity.class, host.top().getClass());
		assertTrue(home.isFinishing() || home.isDestroyed());
		assertEquals("", AppConfig.getInstance().getLastLoginUserPwd());
	}

	// job 7: the version item checks for a newer version: none yet, then one is published and offered
	@Test
	public void manualUpgradeCheck() throws Exception {
		logIn("13800000001", "123456");
		openSettings();
		clickItem("mLL_Update");
		assertEquals(host.top().getString(R.string.update_toast), ShadowToast.getTextOfLatestToast());

		Map<String, Object> newer = new LinkedHashMap<>();
		newer.put("version", "9.0.0");
		newer.put("title", "手心网 9.0.0");
		newer.put("content", "新增班级相册");
		newer.put("url", "https://download.example/shouxin-9.0.0.apk");
		store.table("versions").add(newer);
		clickItem("mLL_Update");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("手心网 9.0.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
	}
}
