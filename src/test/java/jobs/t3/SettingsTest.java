package jobs.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.SettingActivity;

/** Jobs 7 (manual upgrade check) and 79: settings (a screen nothing opens, started from an intent as the host does) and logging out. */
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

	// job 7: the version item checks for a newer version: none yet, then one is published and offered
	@Test
	public void manualUpgradeCheck() throws Exception {
		logIn("13800000001", "123456");
		host.show(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		host.settle();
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
