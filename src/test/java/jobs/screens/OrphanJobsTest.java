package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.activity.ChildInfoActivity;
import com.ixrorex.shouxiner.activity.EditNameActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup1NewActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup2NewActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup3Activity;

/**
 * Screens nothing navigates to, started from an intent as the host does, then used as a
 * person uses them; my children, from the "me" tab.
 */
public class OrphanJobsTest extends Steps {

	private void start(Class<?> screen) throws Exception {
		logIn("13800000001", "123456");
		host.show(new Intent(RuntimeEnvironment.getApplication(), screen));
		host.settle();
	}

	// a parent in no class joins a class found by the teacher's mobile; the request waits
	// for the teacher, and till then she is a visitor of the class, whose circle opens
	@Test
	public void joinClassByTeacherMobile() throws Exception {
		store.table("members").removeIf(m -> ((Number) m.get("uid")).longValue() == 1001);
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0L, ((Number) store.first("members", "uid", 1001).get("memberType")).longValue());
		assertShows("[circle_center_text] 四年级一班");
	}

	// rule: an invalid mobile is refused before any search
	@Test
	public void invalidTeacherMobileIsRefused() throws Exception {
		start(SearchClassSetup1NewActivity.class);
		host.type("mEt_TeacherMobile", "12345");
		host.click("mBtn_Next");
		assertEquals(SearchClassSetup1NewActivity.class, host.top().getClass());
		assertEquals(host.top().getString(host.top().getResources().getIdentifier(
				"activity_search_class_setup1_toast_teacher_mobile_invalid", "string", host.top().getPackageName())),
				ShadowToast.getTextOfLatestToast());
		// a valid mobile of nobody's class is told so
		host.type("mEt_TeacherMobile", "13900000000");
		host.click("mBtn_Next");
		assertEquals(SearchClassSetup1NewActivity.class, host.top().getClass());
		assertEquals("没有找到班级", ShadowToast.getTextOfLatestToast());
	}

	// my children (an item of the "me" tab): rename my child, then take the child out of the class
	@Test
	public void renameChildAndLeaveClass() throws Exception {
		logIn("13800000001", "123456");
		tap("tab_btn_me");
		host.click("我的孩子");
		assertEquals(ChildInfoActivity.class, host.top().getClass());
		assertShows("王小明");
		assertShows(String.valueOf(store.first("groups", "groupid", 2001).get("cName")));
		// back with the photo dialog open closes only the dialog
		host.click("孩子头像");
		assertShows("从相册选择");
		host.back();
		assertEquals(ChildInfoActivity.class, host.top().getClass());
		assertTrue(host.texts(), !host.texts().contains("从相册选择"));
		// the child's results sent by the teacher
		host.click("成绩");
		assertShows("第三单元数学测验：95分/100分");
		host.back();

		clickItem("mLIV_Name");
		assertEquals(EditNameActivity.class, host.top().getClass());
		host.type("mEdt_Name", "王小强");
		host.click("titleview_right_parent");
		assertEquals(ChildInfoActivity.class, host.top().getClass());
		assertShows("王小强");
		assertEquals("王小强", store.first("students", "uid", 3001).get("username"));

		// the class row of the child's class list: its item (an item view: its inner row takes the click)
		ViewGroup classItem = (ViewGroup) ((ListView) host.find("mLv_ClassList")).getChildAt(0).findViewById(
				host.find("mLv_ClassList").getResources().getIdentifier("mLIV_Class", "id", host.top().getPackageName()));
		boolean handled = false;
		for (int i = 0; i < classItem.getChildCount() && !handled; i++)
			handled = classItem.getChildAt(i).performClick();
		assertTrue(handled);
		host.settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertNull(store.first("students", "uid", 3001));
		assertTrue(store.where("members", "uid", 1001).stream().noneMatch(m -> ((Number) m.get("groupid")).longValue() == 2001));
		assertTrue(host.texts(), !host.texts().contains("王小强"));
	}
}
