package jobs.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrorex.shouxiner.activity.ClassHonorFileActivity;
import com.ixrorex.shouxiner.activity.ClassMembersManagementActivity;
import com.ixrorex.shouxiner.activity.CourseDetialActivity;
import com.ixrorex.shouxiner.activity.CourseListActivity;
import com.ixrorex.shouxiner.activity.CreateOrModifyCourseActivity;
import com.ixrorex.shouxiner.activity.InviteMemberActivity;
import com.ixrorex.shouxiner.activity.InviteParentActivity;
import com.ixrorex.shouxiner.activity.InviteTecherActivity;
import com.ixrorex.shouxiner.activity.SelectCourseActivity;
import com.ixrorex.shouxiner.activity.MyInviteActivity;
import com.ixrorex.shouxiner.activity.PersonalHonorFileActivity;
import com.ixrorex.shouxiner.activity.SchoolActivity;
import com.ixrorex.shouxiner.activity.SelectCategoryActivity;
import com.ixrorex.shouxiner.activity.SendCircleActivity;
import com.ixrorex.shouxiner.activity.WebViewActivity;
import com.ixrorex.shouxiner.model.ClassCourse;
import com.ixrorex.shouxiner.model.CourseCategory;

/** The class's courses, honors, school page, members and invitations. */
public class ClassFeaturesTest extends ClassroomJobTest {

	/** The drawer's course item lists the class's courses; a course opens, and its publish button starts a post about it. */
	@Test
	public void browseAndOpenCourse() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(0);
		assertTrue(host.top() instanceof CourseListActivity);
		assertTrue(host.texts(), waitText("寻找春天").contains("寻找春天") && host.texts().contains("亲子共读"));
		clickRow("寻找春天");
		assertTrue(host.top() instanceof CourseDetialActivity);
		assertTrue(host.texts(), waitText("带孩子观察春天的变化").contains("带孩子观察春天的变化"));
		host.click("titleview_right_parent");
		waitUntil(() -> host.top() instanceof SendCircleActivity);
		assertTrue(String.valueOf(host.top()), host.top() instanceof SendCircleActivity);
	}

	/** A teacher creates a course: name, intro, times from the pickers, a category; the server stores it. */
	@Test
	public void createCourse() throws Exception {
		logInTeacher();
		drawerItem(0);
		host.show(new Intent(host.top(), CreateOrModifyCourseActivity.class).putExtra("from", true));
		host.settle();
		host.type("course_name", "小小种植家");
		host.type("course_intro", "和孩子一起种一盆花，记录它的成长。");
		pickTime("course_starttime_layout");
		dialogOk();
		pickTime("course_stoptime_layout");
		DatePicker picker = findPicker();
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 30);
		picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		dialogOk();
		clickItem("course_classify");
		waitUntil(() -> host.top() instanceof SelectCategoryActivity);
		assertTrue(host.top() instanceof SelectCategoryActivity);
		clickRow("手工");
		assertTrue(host.top() instanceof CreateOrModifyCourseActivity);
		host.click("titleview_right_parent");
		waitUntil(() -> host.top() instanceof CourseListActivity);
		Map<String, Object> c = store.first("courses", "name", "小小种植家");
		assertTrue(store.table("courses").toString(), c != null);
		assertEquals(3L, ((Number) c.get("categoryId")).longValue());
		assertEquals(2001L, ((Number) c.get("groupId")).longValue());
		assertTrue(host.top() instanceof CourseListActivity);
	}

	/** The course's owner edits it (the screen the course's menu opens with the course); the server stores the change. */
	@Test
	public void editCourse() throws Exception {
		logInTeacher();
		ClassCourse course = new ClassCourse();
		course.id = 6001;
		course.name = "寻找春天";
		course.intro = "带孩子观察春天的变化，每天拍一张照片。";
		course.startTime = 1796866539L;
		course.endTime = 1799458539L;
		course.state = 1;
		course.categoryInfo = new CourseCategory();
		course.categoryInfo.id = 1;
		course.categoryInfo.name = "自然";
		host.show(new Intent(host.top(), CreateOrModifyCourseActivity.class).putExtra("ClassCourseData", course));
		host.settle();
		assertEquals("寻找春天", ((android.widget.TextView) host.find("course_name")).getText().toString());
		host.type("course_name", "寻找春天的脚步");
		host.click("titleview_right_parent");
		waitUntil(() -> "寻找春天的脚步".equals(store.first("courses", "id", 6001L).get("name")));
		Map<String, Object> c = store.first("courses", "id", 6001L);
		assertEquals("寻找春天的脚步", c.get("name"));
		assertEquals(1L, ((Number) c.get("categoryId")).longValue());
		// the form shows the times to the minute
		assertTrue(String.valueOf(c.get("endTime")), Math.abs(((Number) c.get("endTime")).longValue() - 1799458539L) < 60);
	}

	/** A course whose end lies before its start is refused before anything is sent. */
	@Test
	public void courseEndingInThePastIsRefused() throws Exception {
		logInTeacher();
		host.show(new Intent(host.top(), CreateOrModifyCourseActivity.class));
		host.settle();
		host.type("course_name", "小小种植家");
		host.type("course_intro", "和孩子一起种一盆花，记录它的成长。");
		pickTime("course_starttime_layout");
		dialogOk();
		pickTime("course_stoptime_layout");
		DatePicker picker = findPicker();
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.DAY_OF_MONTH, -3);
		picker.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
		dialogOk();
		host.click("titleview_right_parent");
		assertEquals(null, store.first("courses", "name", "小小种植家"));
		assertTrue(host.top() instanceof CreateOrModifyCourseActivity);
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast() != null);
	}

	/** The honor archive lists the class's students; a parent opens their child's, receives the flower and goes on to praise. */
	@Test
	public void honorArchiveAndExchangeFlower() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(1);
		assertTrue(host.top() instanceof ClassHonorFileActivity);
		assertTrue(host.texts(), waitText("王小明").contains("王小明") && host.texts().contains("张丽丽"));
		// the class teacher's praise counts under 班主任, and reads 表扬 in the child's archive
		host.click("honor_user_text");
		host.click("班主任");
		assertTrue(host.texts(), host.texts().contains("[honor_item_praise_conut] 1"));
		clickRow("王小明");
		assertTrue(host.top() instanceof PersonalHonorFileActivity);
		assertTrue(host.texts(), waitText("学习之星").contains("学习之星  表扬"));
		host.click("honor_item_honor_exchange");
		waitUntil(() -> Boolean.TRUE.equals(store.first("honorAwards", "id", 7101L).get("received")));
		assertEquals(Boolean.TRUE, store.first("honorAwards", "id", 7101L).get("received"));
		// the post composer opens on its praise choice
		host.click("personalsend_honor");
		assertTrue(String.valueOf(host.top()), host.top() instanceof com.ixrorex.shouxiner.activity.PraiseActivty);
	}

	/** The drawer's growth book item opens the class's web page under its title. */
	@Test
	public void classGrowthBook() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(4);
		waitUntil(() -> host.top() instanceof WebViewActivity);
		assertTrue(String.valueOf(host.top()), host.top() instanceof WebViewActivity);
		assertTrue(host.top().getIntent().getStringExtra("url"), host.top().getIntent().getStringExtra("url").contains("classbook2016"));
		assertTrue(host.texts(), host.texts().contains(host.top().getString(com.ixrorex.shouxiner.R.string.class_book)));
	}

	/** The drawer's principal column opens the school page with the school's motto and slots; its first slot opens the principal's page. */
	@Test
	public void schoolHome() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(5);
		assertTrue(String.valueOf(host.top()), host.top() instanceof SchoolActivity);
		assertTrue(host.texts(), waitText("明德 博学 健体 尚美").contains("明德 博学 健体 尚美") && host.texts().contains("校长专栏"));
		host.click("imgbtn_news");
		waitUntil(() -> host.top() instanceof WebViewActivity);
		assertTrue(String.valueOf(host.top()), host.top() instanceof WebViewActivity);
		assertTrue(host.top().getIntent().getStringExtra("url"), host.top().getIntent().getStringExtra("url").contains("habout.html"));
	}

	/** The teacher lists the class's members and removes a parent; the server drops them. */
	@Test
	public void manageMembers() throws Exception {
		logInTeacher();
		host.show(new Intent(host.top(), ClassMembersManagementActivity.class));
		host.settle();
		assertTrue(host.texts(), waitText("张丽丽爸爸").contains("张丽丽") && host.texts().contains("张丽丽爸爸"));
		android.view.View row = viewShowing(host.top().getWindow().getDecorView(), "张丽丽爸爸");
		while (!(row.getParent() instanceof android.widget.ListView))
			row = (android.view.View) row.getParent();
		row.findViewById(host.top().getResources().getIdentifier("mBtn_RightButton", "id", host.top().getPackageName())).performClick();
		host.settle();
		dialogOk();
		waitUntil(() -> !host.texts().contains("张丽丽爸爸"));
		assertEquals(null, store.where("members", "uid", 1003L).stream().filter(m -> ((Number) m.get("groupid")).longValue() == 2001).findFirst().orElse(null));
		assertTrue(host.texts(), !host.texts().contains("张丽丽爸爸"));
	}

	/** A parent who has not signed in yet gets the join invitation again (an SMS to their mobile). */
	@Test
	public void resendJoinInvite() throws Exception {
		logInTeacher();
		host.show(new Intent(host.top(), ClassMembersManagementActivity.class));
		host.settle();
		waitText("张丽丽爸爸");
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) host.find("mLv_DataList")).getRefreshableView();
		list.setSelection(list.getCount() - 1);
		host.settle();
		android.view.View row = viewShowing(list, "陈浩爸爸");
		assertTrue(host.texts(), row != null);
		while (row.getParent() != list)
			row = (android.view.View) row.getParent();
		row.findViewById(host.top().getResources().getIdentifier("mBtn_RightButton", "id", host.top().getPackageName())).performClick();
		host.settle();
		waitUntil(() -> store.first("smsCodes", "mobile", "13800000005") != null);
		assertTrue(store.table("smsCodes").toString(), store.first("smsCodes", "mobile", "13800000005") != null);
	}

	/** The teacher invites a parent by name and mobile; the invitation is stored and listed under my invitations. */
	@Test
	public void inviteParent() throws Exception {
		logInTeacher();
		host.show(new Intent(host.top(), InviteMemberActivity.class));
		host.settle();
		clickItem("mLL_Invite_Parent");
		assertTrue(host.top() instanceof InviteParentActivity);
		typeIn("mLIVE_StudentName", "mEdt_Content", "李小华");
		typeIn("mLIVE_Mobile", "mEdt_Content", "13900000009");
		host.click("titleview_right_parent");
		waitUntil(() -> host.top() instanceof InviteMemberActivity);
		assertTrue(host.top() instanceof InviteMemberActivity);
		assertEquals("李小华", store.first("invites", "mobile", "13900000009").get("realName"));
		clickItem("mLL_My_Invite");
		assertTrue(host.top() instanceof MyInviteActivity);
		assertTrue(host.texts(), waitText("李小华").contains("李小华"));
	}

	/** The teacher invites a teacher of a subject chosen from the course list; the invitation keeps the subject. */
	@Test
	public void inviteTeacher() throws Exception {
		logInTeacher();
		host.show(new Intent(host.top(), InviteMemberActivity.class));
		host.settle();
		clickItem("mLL_Invite_Techer");
		assertTrue(host.top() instanceof InviteTecherActivity);
		typeIn("mLIVE_TeacherName", "mEdt_Content", "周老师");
		typeIn("mLIVE_Mobile", "mEdt_Content", "13900000008");
		clickItem("mLIV_Subject");
		assertTrue(host.top() instanceof SelectCourseActivity);
		clickRow("语文");
		host.click("titleview_right_parent");
		assertTrue(host.top() instanceof InviteTecherActivity);
		host.click("titleview_right_parent");
		waitUntil(() -> host.top() instanceof InviteMemberActivity);
		Map<String, Object> invite = store.first("invites", "mobile", "13900000008");
		assertTrue(store.table("invites").toString(), invite != null);
		assertEquals("周老师", invite.get("realName"));
		assertEquals(1L, ((Number) invite.get("userType")).longValue());
		assertEquals(2L, ((Number) invite.get("courseType")).longValue());
	}

	/** An invited parent who has joined the class earns the teacher a reward, claimed under my invitations. */
	@Test
	public void claimInviteReward() throws Exception {
		Map<String, Object> invite = new java.util.LinkedHashMap<>();
		invite.put("id", 9801L);
		invite.put("fromUid", 1002L);
		invite.put("groupId", 2001L);
		invite.put("userType", 2L);
		invite.put("realName", "张丽丽");
		invite.put("mobile", "13800000003");
		invite.put("inviteTime", System.currentTimeMillis() / 1000);
		invite.put("uid", 1003L);
		invite.put("received", false);
		store.table("invites").add(invite);
		logInTeacher();
		host.show(new Intent(host.top(), MyInviteActivity.class));
		host.settle();
		waitText("张丽丽爸爸");
		assertTrue(host.find("mBtn_Reward").isEnabled());
		host.click("mBtn_Reward");
		waitUntil(() -> Boolean.TRUE.equals(invite.get("received")));
		assertEquals(Boolean.TRUE, invite.get("received"));
		assertEquals(350L, ((Number) store.user(1002).get("points")).longValue());
	}

	/** A mobile that is no phone number is refused on the screen. */
	@Test
	public void inviteWithBadMobileIsRefused() throws Exception {
		logInTeacher();
		host.show(new Intent(host.top(), InviteParentActivity.class));
		host.settle();
		typeIn("mLIVE_StudentName", "mEdt_Content", "李小华");
		typeIn("mLIVE_Mobile", "mEdt_Content", "12345");
		host.click("titleview_right_parent");
		assertTrue(host.top() instanceof InviteParentActivity);
		assertTrue(store.table("invites").isEmpty());
	}

	/** Taps a time row as a person does after typing (the field they typed in has the window's focus). */
	void pickTime(String row) throws Exception {
		org.robolectric.Shadows.shadowOf(host.top()).setCurrentFocus(host.find("course_intro"));
		host.click(row);
	}

	DatePicker findPicker() {
		return findPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static DatePicker findPicker(android.view.View v) {
		if (v instanceof DatePicker)
			return (DatePicker) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				DatePicker p = findPicker(((android.view.ViewGroup) v).getChildAt(i));
				if (p != null)
					return p;
			}
		return null;
	}
}
