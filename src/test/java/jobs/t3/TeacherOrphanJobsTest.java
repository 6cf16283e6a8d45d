package jobs.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ixrorex.shouxiner.activity.WaitApplyActivity;

/**
 * Jobs 81-82 of a class teacher (13800000002, teacher of class 2001): screens nothing navigates
 * to, started from an intent as the host does, then used as a person uses them.
 */
public class TeacherOrphanJobsTest extends Steps {

	private void start(Class<?> screen) throws Exception {
		logIn("13800000002", "123456");
		host.show(new Intent(RuntimeEnvironment.getApplication(), screen));
		host.settle();
	}

	private Map<String, Object> joinRequest(long uid, String child) {
		Map<String, Object> request = new java.util.LinkedHashMap<>();
		request.put("groupId", 2001L);
		request.put("uid", uid);
		request.put("studentName", child);
		request.put("relation", 0L);
		request.put("ts", System.currentTimeMillis() / 1000);
		request.put("state", "waiting");
		return store.insert("joinRequests", "id", request);
	}

	// job 82: a parent's request to join the class waits; the teacher approves it, the child joins
	// the class and the request moves to the reviewed tab
	@Test
	public void approveJoinRequest() throws Exception {
		Map<String, Object> request = joinRequest(1004, "赵小虎");
		start(WaitApplyActivity.class);
		assertShows("赵老师（赵小虎的家长）");
		host.click("mBtn_Agree");
		assertEquals("approved", request.get("state"));
		Map<String, Object> child = store.first("students", "username", "赵小虎");
		assertNotNull(child);
		assertEquals(2001L, ((Number) child.get("groupid")).longValue());
		assertEquals(1004L, ((Number) child.get("parentUid")).longValue());
		assertTrue(host.texts(), !host.texts().contains("赵小虎的家长"));

		host.click("added");
		assertShows("赵老师（赵小虎的家长）");
		assertShows("李老师");
	}
}
