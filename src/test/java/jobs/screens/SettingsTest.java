package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.SettingActivity;
import com.ixrorex.shouxiner.util.WiFiDownloadUtil;

import jobs.home.FreshInstallJobTest;

/**
 * Settings (the "me" tab's last item): the manual upgrade check and logging out. On a
 * fresh install each (FreshInstallJobTest): logging out leaves the home screen's "me" page behind.
 */
public class SettingsTest extends FreshInstallJobTest {

	private void openSettings() throws Exception {
		host.find("tab_btn_me").performClick();
		host.settle();
		host.click("设置");
		assertEquals(SettingActivity.class, host.top().getClass());
	}

	// switch vibration off and log out after confirming; the home screen closes too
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

	// the version item offers the newer version (not pushed at sign-in); updating downloads its file
	@Test
	public void manualUpgradeCheck() throws Exception {
		logIn("13800000001", "123456");
		openSettings();
		clickItem("mLL_Update");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("手心网 8.4.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
		File apk = new File(WiFiDownloadUtil.getInstance(host.top()).getWiFiApkCacheFile(), "8.4.0.apk");
		host.click("下载更新");
		for (int i = 0; i < 10 && !apk.isFile(); i++) {
			Thread.sleep(300);
			host.settle();
		}
		assertEquals(22, apk.length());
	}

	// when the new version's file can't be had, the download dialog closes and says so
	@Test
	public void failedUpgradeDownloadSaysSo() throws Exception {
		logIn("13800000001", "123456");
		store.first("versions", "version", "8.4.0").put("url", "https://att1.files.example/attachment/get/nosuchfile..");
		openSettings();
		clickItem("mLL_Update");
		host.click("下载更新");
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 10 && download.isShowing(); i++) {
			Thread.sleep(300);
			host.settle();
		}
		assertFalse(download.isShowing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
