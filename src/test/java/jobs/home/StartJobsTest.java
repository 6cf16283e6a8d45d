package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.WebViewActivity;

/** The start: get help, upgrade. */
public class StartJobsTest extends FreshInstallJobTest {

	/** The login screen's help link opens the customer service page. */
	@Test
	public void helpOpensCustomerService() throws Exception {
		host.click("problem");
		assertTrue(host.top() instanceof WebViewActivity);
		// its page, at a fixed address, comes from the stand-in through the HTTP proxy setting
		assertTrue(host.texts(), host.texts().contains("手心客服") && host.texts().contains("登录：用手机号和密码登录"));
	}

	/** A newer version recommended at login shows the upgrade prompt; "later" goes on to the home screen. */
	@Test
	public void upgradePromptAtLogin() throws Exception {
		Map<String, Object> newer = new LinkedHashMap<>();
		newer.put("version", "9.0.0");
		newer.put("title", "手心网 9.0.0");
		newer.put("content", "新增班级相册");
		newer.put("url", "https://download.example/shouxin-9.0.0.apk");
		newer.put("recommend", true);
		store.table("versions").add(newer);
		logIn("13800000001", "123456");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("手心网 9.0.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
		dialog.findViewById(R.id.update_cancel).performClick();
		host.settle();
		assertTrue(host.top() instanceof MainActivity);
	}
}
