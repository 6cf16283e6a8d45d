package jobs.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

/**
 * Q&A answers: read one and agree, comment on it, forward a question into a class circle
 * tip an expert's answer with a red packet, which stays unpaid by Alipay and WeChat Pay.
 */
public class AnswerJobsTest extends AskJobTest {
	static final String QUESTION = "孩子写作业总是拖拉怎么办？"; // 9001, by 1001
	static final String ANSWER = "可以和孩子一起定一个作业计划，分段完成，每完成一段休息五分钟。"; // 9101, by the expert 1002, agreed by 1001

	/** Signs in, opens the Q&A tab and the question with that title. */
	void openQuestion(String phone, String title) throws Exception {
		logIn(phone, "123456");
		host.click("tab_btn_ask");;
		clickShown(title);
		assertEquals("AskQuestionDetailsActivity", screen());
	}

	// tapping the answer opens it; agree is stored and counted
	@Test
	public void readAndAgreeAnAnswer() throws Exception {
		openQuestion("13800000003", QUESTION);
		clickShown(ANSWER);
		assertEquals("AnswerDetailActivity", screen());
		host.click("asncom_agree_layout");;
		assertTrue(store.where("answerAgrees", "answerId", 9101L).stream().anyMatch(r -> num(r.get("uid")) == 1003));
		assertTrue(((TextView) host.find("asncom_agree_count")).getText().toString().contains("2"));
		host.click(host.top().getString(com.ixrorex.shouxiner.R.string.icomoon_share_empty));
		assertTrue(host.texts(), showsSoon("分享到班级"));
	}

	// the comment typed under an answer is stored and listed
	@Test
	public void commentOnAnAnswer() throws Exception {
		openQuestion("13800000003", QUESTION);
		clickShown(ANSWER);
		host.click("anscom_comment_layout");;
		assertEquals("AnswerCommentListActivity", screen());
		host.type("acl_comment_text", "这个办法我们试过，有用");
		host.click("acl_comment_btn");;
		Map<String, Object> c = store.first("answerComments", "content", "这个办法我们试过，有用");
		assertNotNull(c);
		assertEquals(9101, num(c.get("answerId")));
		assertEquals(1003, num(c.get("uid")));
		assertTrue(host.texts(), showsSoon("这个办法我们试过，有用"));
	}

	// a teacher forwards another's question into the class circle with a message
	@Test
	public void forwardAQuestionIntoTheClass() throws Exception {
		openQuestion("13800000002", "三年级孩子每天读多久课外书合适？");
		host.click("titleview_right_parent");;
		dialogClick("share_shouxiner_class");
		assertEquals("ForwardAskActivity", screen());
		host.type("msg_edittext", "大家看看这个问题");
		tapInside("mView_GroupName");
		assertEquals("SelectGroupActivity", screen());
		tapRow("三年级二班");
		assertEquals("ForwardAskActivity", screen());
		host.click("titleview_right_parent");;
		assertEquals(1, num(store.first("questions", "id", 9002L).get("forwardCount")));
		assertTrue(store.table("topics").stream().anyMatch(t -> String.valueOf(t.values()).contains("大家看看这个问题")));
		assertEquals("AskQuestionDetailsActivity", screen());
	}

	// the red packet reaches the pay screen; Alipay finds no Alipay app, WeChat Pay is refused: nothing is paid
	@Test
	public void tipAnAnswerStaysUnpaid() throws Exception {
		openQuestion("13800000001", QUESTION);
		host.click("answer_redpack_layout");;
		assertEquals("RedpackActivity", screen());
		host.click("amount_2");;
		assertEquals("5.00", ((TextView) host.find("amount_real")).getText().toString());
		host.click("amount_pay");;
		assertEquals("RedpackPayActivity", screen());
		assertEquals("\ue629", ((TextView) host.find("alipay_choose")).getText().toString()); // its mark
		host.click("pay_confirm");; // Alipay, chosen at first: no Alipay app, and its gateway is out of reach
		for (int i = 0; i < 10 && !toast().equals("未检测到支付宝客户端，请选择其他支付方式"); i++)
			host.settle();
		assertEquals("未检测到支付宝客户端，请选择其他支付方式", toast());
		host.click("wxpay_layout");;
		host.click("pay_confirm");;
		assertEquals("支付服务不可用，未付款", toast());
		assertEquals("RedpackPayActivity", screen());
	}
}
