package jobs.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.activity.SearchClassSetup1NewActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup2NewActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup3Activity;

/**
 * Job 80: screens nothing navigates to, started from an intent as the host does, then used
 * as a person uses them.
 */
public class OrphanJobsTest extends Steps {

	private void start(Class<?> screen) throws Exception {
		logIn("13800000001", "123456");
		host.show(new Intent(RuntimeEnvironment.getApplication(), screen));
		host.settle();
	}

	// job 80: join a class found by the teacher's mobile; the request waits for the teacher
	@Test
	public void joinClassByTeacherMobile() throws Exception {
		start(SearchClassSetup1NewActivity.class);
		host.type("mEt_TeacherMobile", "13800000004");
		host.click("mBtn_Next");
		assertEquals(SearchClassSetup2NewActivity.class, host.top().getClass());
		assertShows("四年级一班");
		clickRow("四年级一班");
		assertEquals(SearchClassSetup3Activity.class, host.top().getClass());

		host.type("mEdt_Student_Name", "王小红");
		host.click("mBtn_Commit");
		Map<String, Object> request = store.first("joinRequests", "studentName", "王小红");
		assertNotNull(request);
		assertEquals(2002L, ((Number) request.get("groupId")).longValue());
		assertEquals(1001L, ((Number) request.get("uid")).longValue());
	}

	// job 80, rule: an invalid mobile is refused before any search
	@Test
	public void invalidTeacherMobileIsRefused() throws Exception {
		start(SearchClassSetup1NewActivity.class);
		host.type("mEt_TeacherMobile", "12345");
		host.click("mBtn_Next");
		assertEquals(SearchClassSetup1NewActivity.class, host.top().getClass());
		assertEquals(host.top().getString(host.top().getResources().getIdentifier(
				"activity_search_class_setup1_toast_teacher_mobile_invalid", "string", host.top().getPackageName())),
				ShadowToast.getTextOfLatestToast());
	}
}
