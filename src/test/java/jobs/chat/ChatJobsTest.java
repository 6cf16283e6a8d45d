package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.DetalInformationActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;
import com.ixrorex.shouxiner.media.VoiceRecorder;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

/** Conversations, one-to-one chat (text and voice), class contacts. */
public class ChatJobsTest extends ChatJobTest {

	/**
	 * A parent finds the teacher in her class's contacts, opens her details, chats
	 * with her and sends a text; it goes through the IM socket, and the teacher, signing in on the
	 * phone, finds the conversation in her message list and the text in it.
	 */
	@Test
	public void textFromContactReachesTheOtherUsersConversations() throws Exception {
		openMessages("13800000001");
		host.click("msg_title_rightbtn");
		host.click("三年级二班");
		clickRow("李老师");
		assertEquals(DetalInformationActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("三年级二班班主任") && host.texts().contains("[nformation_sex] 女"));
		host.click("service_detail_btn");
		assertEquals(ChatActivity.class, host.top().getClass());

		host.type("input_edittext", "老师好，明天开家长会");
		host.click("send_message_btn");
		waitForIm();
		assertTrue(host.texts(), host.texts().contains("老师好，明天开家长会"));
		Map<String, Object> sent = store.first("imMessages", "msg", "老师好，明天开家长会");
		assertEquals(1001L, sent.get("from"));
		assertEquals("1002", sent.get("to"));

		switchUser("13800000002");
		messageIcon();
		waitForIm();
		assertEquals(MessageActivity.class, host.top().getClass());
		String list = host.texts();
		assertTrue(list, list.contains("王小明妈妈") && list.contains("老师好，明天开家长会"));
		clickRow("王小明妈妈");
		assertEquals(ChatActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("老师好，明天开家长会"));

		// a photo from the gallery, opened and closed with back, is sent once
		host.click("send_image_btn");
		host.click("从相册选择");
		host.click("chat_image", 1);
		host.back();
		for (int i = 0; i < 10 && store.where("imMessages", "from", 1002L).isEmpty(); i++)
			waitForIm();
		waitForIm();
		assertEquals(ChatActivity.class, host.top().getClass());
		assertEquals(1, store.where("imMessages", "from", 1002L).size());
	}

	/**
	 * The teacher holds the voice button of the chat for two seconds; the recording
	 * becomes an AMR file that is uploaded and sent through the IM socket, and the parent, signing
	 * in on the phone, opens the conversation and plays it.
	 */
	@Test
	public void voiceMessageIsAnAmrThatTheOtherUserPlays() throws Exception {
		openVoiceChatAsTeacher();
		holdVoice();
		holdVoice();
		assertTrue(host.texts(), host.texts().contains("2\""));

		Map<String, Object> sent = store.first("imMessages", "from", 1002L);
		String msg = String.valueOf(sent.get("msg"));
		assertTrue(msg, msg.startsWith("[audio=https://att1.files.example/attachment/get/") && msg.endsWith(",2/]"));
		String code = msg.substring(msg.indexOf("/get/") + 5, msg.indexOf(".."));
		byte[] amr = store.files.get(code);
		assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
		assertTrue("AMR of " + amr.length + " bytes", amr.length > 50 * 32);

		switchUser("13800000001");
		messageIcon();
		waitForIm();
		clickRow("李老师");
		assertEquals(ChatActivity.class, host.top().getClass());
		host.click("chat_voice");
		waitForIm();
		assertTrue(MediaPlayerUtil.getInstance().isPlaying());
		// the first clip ends and the next unread one plays
		Thread.sleep(2000);
		waitForIm();
		assertFalse(host.texts(), host.texts().contains("未读"));

		// the other order: the teacher, signed in again, sends one more and it is uploaded and sent
		switchUser("13800000002");
		messageIcon();
		clickRow("王小明妈妈");
		host.click("left_btn");
		holdVoice();
		assertFalse(host.texts(), host.texts().contains("重发"));
		assertEquals(3, store.where("imMessages", "from", 1002L).size());
	}

	/**
	 * The held voice button loses its gesture (a cancel, not a release): the recording stops, the
	 * button reads "hold to talk" again and no clip goes out.
	 */
	@Test
	public void cancelledVoiceHoldStopsRecordingAndSendsNothing() throws Exception {
		openVoiceChatAsTeacher();
		holdVoice(MotionEvent.ACTION_CANCEL);
		assertEquals("按住 说话", ((TextView) host.find("input_editvoice")).getText().toString());
		assertFalse(new VoiceRecorder().isRecording());
		assertTrue(store.where("imMessages", "from", 1002L).isEmpty());
	}

	/** The teacher, who lets the app record, opens her chat with 王小明妈妈 and turns to voice input. */
	void openVoiceChatAsTeacher() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		openMessages("13800000002");
		host.click("msg_title_rightbtn");
		host.click("三年级二班");
		clickRow("王小明妈妈");
		host.click("service_detail_btn");
		host.click("left_btn");
	}

	/** Holds the chat's voice button for two and a half seconds and lets the clip go out. */
	void holdVoice() throws Exception {
		holdVoice(MotionEvent.ACTION_UP);
	}

	/** Holds the chat's voice button for two and a half seconds; the gesture ends with endAction. */
	void holdVoice(int endAction) throws Exception {
		View talk = host.find("input_editvoice");
		long down = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(2500);
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 2500, endAction, 5, 5, 0));
		waitForIm();
	}

	/** A text of blanks is not sent: it stays in the field and nothing reaches the IM stand-in. */
	@Test
	public void blankTextIsNotSent() throws Exception {
		openMessages("13800000002");
		host.click("msg_title_rightbtn");
		host.click("三年级二班");
		clickRow("王小明妈妈");
		host.click("service_detail_btn");
		host.type("input_edittext", "   ");
		host.click("send_message_btn");
		waitForIm();
		assertEquals("   ", ((TextView) host.find("input_edittext")).getText().toString());
		assertTrue(store.table("imMessages").isEmpty());
	}
}
