package jobs.t4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.MainActivity;

/** Job 42: messages pushed through the IM socket. */
public class PushJobsTest extends T4JobTest {

	/**
	 * Job 42: the parent's app, signed in and gone to the background, gets the teacher's message
	 * through the IM socket as a notification; tapping it opens the chat with the message.
	 */
	@Test
	public void pushedMessageNotifiesAndOpensTheChat() throws Exception {
		logIn("13800000001", "123456");
		assertEquals(MainActivity.class, host.top().getClass());
		waitForIm();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

		try (ImPhone teacher = new ImPhone(store, 1002)) {
			teacher.send(1, "1001", "王小明今天表现很好");
		}
		waitForIm();

		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notes.size());
		Notification note = notes.get(0);
		assertEquals("李老师: 王小明今天表现很好", String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertNotNull(tap);
		host.show(tap);
		host.settle();
		assertEquals(ChatActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("王小明今天表现很好"));
		assertEquals(1001L, Long.parseLong(String.valueOf(store.first("imMessages", "msg", "王小明今天表现很好").get("to"))));
	}
}
