package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.BabyTagActivity;
import com.ixrorex.shouxiner.activity.BindMobileActivity;
import com.ixrorex.shouxiner.activity.EditNameActivity;
import com.ixrorex.shouxiner.activity.EditPasswordActivity;
import com.ixrorex.shouxiner.activity.EditSignatureActivity;
import com.ixrorex.shouxiner.activity.ImpressDetailActivity;
import com.ixrorex.shouxiner.activity.MyDetailsActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.activity.PersonalActivity;
import com.ixrorex.shouxiner.activity.PersonalOtherActivity;
import com.ixrorex.shouxiner.activity.TagDetailActivity;
import com.ixrorex.shouxiner.activity.TagStatisticsActivity;
import com.ixrorex.shouxiner.activity.UserInvolvedActivitiesActivity;
import com.ixrorex.shouxiner.activity.VisitorInfoActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;


/**
 * A home page (opened as the program opens it, by its shouxiner://page/user-home link),
 * the profile screens behind its header, its visitors and activities items, and the
 * topic detail page, and the growth tags behind its title button.
 */
public class ProfileTest extends Steps {

	private void openHomePage(String link) throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), link);
		host.settle();
		assertEquals(MyHomePageActivity.class, host.top().getClass());
	}

	// open a post by its topic-detail link, comment on it and like it
	@Test
	public void topicDetailCommentAndLike() throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), "shouxiner://page/topic-detail?tid=4001");
		host.settle();
		assertEquals(MyDetailsActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("本周五下午学校举行春季运动会"));
		assertTrue(host.texts(), host.texts().contains("收到，谢谢老师！"));

		host.type("commentText", "一定准时参加");
		EditText comment = (EditText) host.find("commentText");
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Thread.sleep(1500);
		host.settle();
		Map<String, Object> stored = store.first("comments", "content", "一定准时参加");
		assertNotNull(stored);
		assertEquals(1001L, ((Number) stored.get("uid")).longValue());
		assertEquals(4001L, ((Number) stored.get("topicId")).longValue());
		assertTrue(host.texts(), host.texts().contains("一定准时参加"));

		host.click("redHeart");
		assertEquals(1, store.where("praises", "topicId", 4001).size());
	}

	// another user's home page header -> profile -> report the user
	@Test
	public void reportAnotherUser() throws Exception {
		openHomePage("shouxiner://page/user-home?uid=1002");
		host.click("userinfo");
		assertEquals(PersonalOtherActivity.class, host.top().getClass());
		// 地区 and 班级: the user's city and the class of the highest grade she is in
		assertTrue(host.texts(), host.texts().contains("北京市东城区") && host.texts().contains("四年级一班"));
		host.click("mBtn_Report");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(host.top().getResources().getIdentifier("report_message", "id",
				host.top().getPackageName()))).setText("发布广告");
		dialog.findViewById(host.top().getResources().getIdentifier("ok", "id", host.top().getPackageName())).performClick();
		host.settle();
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		Map<String, Object> report = store.first("userReports", "userId", 1002);
		assertNotNull(report);
		assertEquals("发布广告", report.get("content"));
		assertEquals(1001L, ((Number) report.get("fromUid")).longValue());
	}

	// visiting a home page is recorded, and its visitors item counts the visit
	@Test
	public void visitorsOfAHomePage() throws Exception {
		// another user's page, visited more often but not today
		Map<String, Object> other = new java.util.HashMap<>();
		other.put("uid", 1004L);
		other.put("ts", 0L);
		for (int i = 0; i < 10; i++)
			store.table("visits").add(other);
		openHomePage("shouxiner://page/user-home?uid=1002");
		List<Map<String, Object>> visits = store.where("visits", "uid", 1002);
		assertFalse(visits.isEmpty());
		for (Map<String, Object> visit : visits)
			assertEquals(1001L, ((Number) visit.get("visitorUid")).longValue());
		// the page's visitors item shows the count the server gave it
		assertEquals(String.valueOf(visits.size()), ((TextView) host.find("mTv_Text41")).getText().toString());
		host.click("mRV_Item4");
		assertEquals(VisitorInfoActivity.class, host.top().getClass());
		assertEquals(String.valueOf(visits.size()), ((TextView) host.find("mTv_LeftText1")).getText().toString());
		// ranked by all visits second, by today's first
		assertEquals("排名第2 排名第1", ((TextView) host.find("mTv_LeftText3")).getText() + " " + ((TextView) host.find("mTv_RightText3")).getText());
	}

	// the involved item lists the activities the user took part in
	@Test
	public void activitiesTakenPartIn() throws Exception {
		openHomePage("shouxiner://page/user-home");
		host.click("mRV_Item2");
		assertEquals(UserInvolvedActivitiesActivity.class, host.top().getClass());
		assertEquals(String.valueOf(store.where("activityMembers", "uid", 1001).size()),
				((TextView) host.find("mTv_LeftText1")).getText().toString());
		// ranked first by activities (no one took part in more), second by posts (李老师 wrote more)
		assertEquals("排名第1 排名第2", ((TextView) host.find("mTv_LeftText3")).getText() + " " + ((TextView) host.find("mTv_RightText3")).getText());
	}

	// another user's home page shows the user and the posts the user wrote, newest first
	@Test
	public void homePageOfAUser() throws Exception {
		openHomePage("shouxiner://page/user-home?uid=1002");
		assertShows("李老师");
		// the posts are below the header: scroll them up as a person does
		ListView list = ((PullToRefreshListView) host.find("listView_UserTopicList")).getRefreshableView();
		list.setSelection(list.getHeaderViewsCount());
		host.settle();
		assertShows("今天的作业：语文练习册第12页");
		list.setSelection(list.getHeaderViewsCount() + 1);
		host.settle();
		assertShows("本周五下午学校举行春季运动会");
		assertTrue(host.texts(), !host.texts().contains("小明今天在家帮妈妈做饭啦"));
		// my own page's rewards item opens the rewards page with my child's honor
		SchemeParserManager.showScheme(host.top(), "shouxiner://page/user-home");
		host.settle();
		host.click("mRV_Item3");
		assertShows("王小明：学习之星");
	}

	// my home page header -> my profile: change the name, the signature, the mobile and the password
	@Test
	public void editMyProfile() throws Exception {
		openHomePage("shouxiner://page/user-home");
		host.click("userinfo");
		assertEquals(PersonalActivity.class, host.top().getClass());

		clickItem("mLIV_Name");
		assertEquals(EditNameActivity.class, host.top().getClass());
		host.type("mEdt_Name", "王芳");
		host.click("titleview_right_parent");
		assertEquals(PersonalActivity.class, host.top().getClass());
		assertShows("王芳");
		assertEquals("王芳", store.user(1001).get("username"));

		clickItem("mLIV_Signature");
		assertEquals(EditSignatureActivity.class, host.top().getClass());
		host.type("mEdt_Signature", "天天向上");
		host.click("titleview_right_parent");
		assertShows("天天向上");
		assertEquals("天天向上", store.user(1001).get("sign"));

		clickItem("mLIV_Mobile");
		assertEquals(BindMobileActivity.class, host.top().getClass());
		host.type("mEdt_Mobile", "13900000011");
		host.click("mBtn_GetIdentifyCode");
		host.type("mEdt_IdentifyCode", String.valueOf(store.first("smsCodes", "mobile", "13900000011").get("code")));
		host.click("titleview_right_parent");
		assertShows("13900000011");
		assertEquals("13900000011", store.user(1001).get("mobile"));

		clickItem("mLIV_Password");
		assertEquals(EditPasswordActivity.class, host.top().getClass());
		host.type("mEdt_OldPwd", "123456");
		host.type("mEdt_NewPwd", "abc123");
		host.type("mEdt_ConfirmPwd", "abc123");
		host.click("titleview_right_parent");
		assertEquals(PersonalActivity.class, host.top().getClass());
		assertEquals("abc123", store.user(1001).get("password"));
		assertEquals("abc123", AppConfig.getInstance().getLastLoginUserPwd());
	}

	// my profile's header: a photo from the gallery, cropped, is uploaded and becomes my avatar
	@Test
	public void changeMyAvatar() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		openHomePage("shouxiner://page/user-home");
		host.click("userinfo");
		assertEquals(PersonalActivity.class, host.top().getClass());
		host.click("mUIV_UserInfo");
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		// the gallery hands back its newest picture, the cropper a 300x300 square of it
		for (int i = 0; i < 10 && String.valueOf(store.user(1001).get("avatar")).contains("seed"); i++)
			host.settle();

		assertEquals(host.top().getString(R.string.modification_toast), ShadowToast.getTextOfLatestToast());
		Object avatar = store.user(1001).get("avatar");
		Map<String, Object> upload = store.first("uploads", "url", avatar);
		assertNotNull("avatar " + avatar + " is no upload", upload);
		assertEquals(300L, upload.get("width"));
	}

	// rule: a wrong old password is refused by the server and the screen stays
	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		openHomePage("shouxiner://page/user-home");
		host.click("userinfo");
		clickItem("mLIV_Password");
		host.type("mEdt_OldPwd", "000000");
		host.type("mEdt_NewPwd", "abc123");
		host.type("mEdt_ConfirmPwd", "abc123");
		host.click("titleview_right_parent");
		assertEquals(EditPasswordActivity.class, host.top().getClass());
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", store.user(1001).get("password"));
	}

	// my home page's title button shows my child's growth tags (the honors teachers gave)
	@Test
	public void babyGrowthTags() throws Exception {
		openHomePage("shouxiner://page/user-home");
		host.click("titleview_right_parent");
		assertEquals(BabyTagActivity.class, host.top().getClass());
		assertEquals("王小明", ((TextView) host.find("name_view")).getText().toString());
		assertShows("学习之星");
		// the tag is drawn in its impression's colour (学习: the app's study impression, 2)
		TextView icon = (TextView) ((View) host.find("学习之星").getParent()).findViewById(R.id.icon);
		assertEquals(host.top().getResources().getColor(R.color.impress_green_icon), icon.getCurrentTextColor());
		// the cloud keeps the 280dp height its layout gives it, about whose middle its tags are placed
		View cloud = host.find("cloud_view");
		assertEquals((int) (280 * host.top().getResources().getDisplayMetrics().density + 0.5f), cloud.getHeight());
		// a drag of the cloud leaves it spinning once the finger lifts
		View tag = (View) host.find("学习之星").getParent().getParent();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			cloud.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 100 : 150,
					action == MotionEvent.ACTION_DOWN ? 100 : 150, 0));
		int left = ((ViewGroup.MarginLayoutParams) tag.getLayoutParams()).leftMargin;
		host.settle();
		assertTrue("the cloud stopped", left != ((ViewGroup.MarginLayoutParams) tag.getLayoutParams()).leftMargin);
	}

	// an impression's link (study) shows the child's tags in it; a tag shows its meaning,
	// and its statistics how the class stands on it
	@Test
	public void impressionTagAndClassStatistics() throws Exception {
		openLink("shouxiner://page/growup-my-impress?uid=3001&impressId=2&impressName=学习&semesterId=2027-02-28",
				ImpressDetailActivity.class);
		host.click("学习之星");
		assertEquals(TagDetailActivity.class, host.top().getClass());
		assertShows("认真学习，积极思考");
		host.click("titleview_right_parent");
		assertEquals(TagStatisticsActivity.class, host.top().getClass());
		assertEquals(View.VISIBLE, host.find("statistics_chart").getVisibility());
		assertEquals(View.GONE, host.find("statistics_chart_empty").getVisibility());
		assertEquals("5级", ((TextView) host.find("text_grade1")).getText().toString());
	}
}
