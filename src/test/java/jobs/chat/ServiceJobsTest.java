package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.Manifest;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ImpressDetailActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.ServiceDetailsActivity;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.activity.ServiceListActivity;
import com.ixrorex.shouxiner.activity.ServiceNumberActivity;
import com.ixrorex.shouxiner.activity.ShareActivity;
import com.ixrorex.shouxiner.activity.WebViewActivity;
import com.ixrorex.shouxiner.module.ask.activity.AnswerDetailActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendAnswerOldActivity;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

/** Service accounts and forwarding their messages; the impressions a message links to. */
public class ServiceJobsTest extends ChatJobTest {

	private void openServiceAccount(String username) throws Exception {
		openMessages(username);
		host.click("msg_title_rightbtn");
		host.click("服务号");
		assertEquals(ServiceNumberActivity.class, host.top().getClass());
		clickRow("手心网");
		assertEquals(ServiceListActivity.class, host.top().getClass());
	}

	/**
	 * The service accounts list the account; its screen lists the account's messages, a
	 * message opens its page and the title button the account's details.
	 */
	@Test
	public void readServiceAccountMessages() throws Exception {
		openServiceAccount("13800000001");
		assertTrue(host.texts(), host.texts().contains("春季开学指南") && host.texts().contains("新学期，家长需要做好这些准备。"));
		host.click("titleview_right_parent");
		assertEquals(ServiceDetailsActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("手心网官方服务号"));
		host.back();
		host.click("春季开学指南");
		assertEquals(WebViewActivity.class, host.top().getClass());
	}

	/**
	 * The account's messages to a parent link to her child's impressions and to a
	 * question to answer in the older composer; each link opens its page with its data.
	 */
	@Test
	public void messageLinksOpenTheirPages() throws Exception {
		openServiceAccount("13800000001");
		host.click("王小明的学习印象");
		assertEquals(ImpressDetailActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("学习之星"));
		host.back();
		host.scroll("service_list");
		host.click("邀请你回答：三年级孩子每天读多久课外书合适？");
		assertEquals(SendAnswerOldActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("三年级孩子每天读多久课外书合适？"));
		// its header shows when the question was asked
		assertEquals(Convert.getDiffTime(((Number) store.first("questions", "id", 9002L).get("createTs")).longValue()),
				((android.widget.TextView) host.find("qTime")).getText().toString());
		// her voice answer (the uploaded clips' addresses) shows as a clip that plays
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		host.hold("record_btn", 3);
		host.click("titleview_right_parent");
		while (host.top().getClass() != MainActivity.class)
			host.back();
		host.click("tab_btn_ask");
		assertFalse(host.texts(), host.texts().contains("王小明妈妈：https://"));
		host.click("三年级孩子每天读多久课外书合适？");
		host.click("voice_layout", 1);
		assertTrue(MediaPlayerUtil.getInstance().isPlaying());
		// its page shows the clip, and the page's play link hands the clip to the phone's player
		clickRow("王小明妈妈");
		assertEquals(AnswerDetailActivity.class, host.top().getClass());
		Matcher play = Pattern.compile("00:03 播放 \\(link (shouxiner://function/playMedia\\?type=2&uri=(\\S+))\\)").matcher(host.texts());
		assertTrue(host.texts(), play.find());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			host.link(play.group(1));
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("outside app: android.intent.action.VIEW " + Uri.decode(play.group(2))));
	}

	/** A parent forwards a service message from its page to her class circle. */
	@Test
	public void forwardServiceMessageToTheCircle() throws Exception {
		openServiceAccount("13800000001");
		host.click("春季开学指南");
		host.click("titleview_right_parent");
		ShadowDialog.getLatestDialog().findViewById(R.id.share_shouxiner_class).performClick();
		host.settle();
		assertEquals(ShareActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("春季开学指南"));
		host.click("三年级二班");
		assertEquals(SelectGroupActivity.class, host.top().getClass());
		clickRow("三年级二班");
		assertEquals(ShareActivity.class, host.top().getClass());
		host.type("msg_edittext", "请家长们看看这篇");
		host.click("titleview_right_parent");
		assertEquals(WebViewActivity.class, host.top().getClass());
		Map<String, Object> topic = store.first("topics", "content", "请家长们看看这篇");
		assertEquals(2001L, topic.get("groupid"));
		assertEquals(1001L, topic.get("uid"));
		assertTrue(String.valueOf(topic.get("attaches")), String.valueOf(topic.get("attaches")).contains("春季开学指南"));
	}
}
