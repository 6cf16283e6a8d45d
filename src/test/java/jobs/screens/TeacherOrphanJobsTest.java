package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ApplyClassActivity;
import com.ixrorex.shouxiner.activity.CreateSchoolActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEdit2Activity;
import com.ixrorex.shouxiner.activity.SelectSchoolActivity;
import com.ixrorex.shouxiner.activity.SelectStringItemActivity;
import com.ixrorex.shouxiner.activity.WaitApplyActivity;

/**
 * A class teacher (13800000002, teacher of class 2001) uses screens nothing navigates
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

	// a parent's request to join the class waits; the teacher approves it, the child joins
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
		assertEquals(2L, ((Number) store.where("members", "uid", 1004).stream().filter(m -> ((Number) m.get("groupid")).longValue() == 2001)
				.findFirst().get().get("memberType")).longValue());
		assertTrue(host.texts(), !host.texts().contains("赵小虎的家长"));

		host.click("added");
		assertShows("赵老师（赵小虎的家长）");
		assertShows("李老师");
	}

	// apply to open a class: the certificate photo from the gallery, the area, a primary
	// school created on the way, grade and class; the application waits with its photo
	@Test
	public void applyToOpenAClass() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		start(ApplyClassActivity.class);

		host.click("upload_photo");
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		host.settle();
		File photo = File.createTempFile("cert", ".jpg");
		Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
		Shadows.shadowOf(host.top()).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		host.settle();

		host.click("choose_area");
		Dialog areas = ShadowDialog.getLatestDialog();
		areas.findViewById(R.id.mIBtn_OK).performClick();
		host.settle();
		assertShows("北京市 北京市 东城区");

		clickItem("choose_school_category");
		assertEquals(SelectStringItemActivity.class, host.top().getClass());
		clickRow("小学");
		clickItem("choose_school");
		assertEquals(SelectSchoolActivity.class, host.top().getClass());
		clickRow("没有找到？添加学校");
		assertEquals(CreateSchoolActivity.class, host.top().getClass());
		host.type("school_name", "东城第一小学");
		host.click("titleview_right_parent");
		assertEquals(ApplyClassActivity.class, host.top().getClass());
		assertShows("东城第一小学");
		clickItem("choose_grade");
		clickRow("一年级");
		clickItem("choose_class");
		clickRow("3班");

		host.click("titleview_right_parent");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.top().getClass() != ApplyClassActivity.class);
		Map<String, Object> school = store.first("schools", "name", "东城第一小学");
		assertNotNull(school);
		assertEquals(110101L, ((Number) school.get("areaId")).longValue());
		assertEquals(2L, ((Number) school.get("schoolType")).longValue());
		Map<String, Object> application = store.first("classApplications", "uid", 1002);
		assertNotNull(application);
		assertEquals(school.get("id"), application.get("schoolId"));
		assertEquals(1L, ((Number) application.get("gradeId")).longValue());
		assertEquals(3L, ((Number) application.get("classId")).longValue());
		assertTrue(!String.valueOf(application.get("teacherCert")).isEmpty());
	}

	// rule: without the certificate photo nothing is sent
	@Test
	public void applicationNeedsThePhoto() throws Exception {
		start(ApplyClassActivity.class);
		host.click("choose_area");
		ShadowDialog.getLatestDialog().findViewById(R.id.mIBtn_OK).performClick();
		host.settle();
		clickItem("choose_school_category");
		clickRow("幼儿园");
		clickItem("choose_school");
		clickRow("实验小学");
		clickItem("choose_grade");
		clickRow("小班");
		clickItem("choose_class");
		clickRow("1班");
		host.click("titleview_right_parent");
		assertEquals(ApplyClassActivity.class, host.top().getClass());
		assertEquals(host.top().getString(R.string.activity_apply_class_info_null), ShadowToast.getTextOfLatestToast());
		assertNull(store.first("classApplications", "uid", 1002));
	}

	// the expert's voice answer composer, opened for a question (as its start method does): its header
	// shows when the question was asked
	@Test
	public void answerComposerShowsWhenTheQuestionWasAsked() throws Exception {
		logIn("13800000002", "123456");
		host.show(new Intent(RuntimeEnvironment.getApplication(), NewAskAnswerEdit2Activity.class)
				.putExtra("questionId", 9002L).putExtra("t", "三年级孩子每天读多久课外书合适？"));
		host.settle();
		assertEquals(NewAskAnswerEdit2Activity.class, host.top().getClass());
		assertShows("三年级孩子每天读多久课外书合适？");
		assertEquals(Convert.getDiffTime(((Number) store.first("questions", "id", 9002L).get("createTs")).longValue()),
				((TextView) host.find("qTime")).getText().toString());
	}
}
