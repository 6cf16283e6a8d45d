package jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixrorex.shouxiner.activity.ClassCultureActivity;
import com.ixrorex.shouxiner.activity.EditClassNameActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordListActivity;

/** Class pages of the circle's drawer (class culture, scores). */
public class ClassJobsTest extends FreshInstallJobTest {

	/** The drawer's class culture item shows the class's motto, song and poem from the server. */
	@Test
	public void viewClassCulture() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(3);
		assertTrue(host.top() instanceof ClassCultureActivity);
		String texts = host.texts();
		assertTrue(texts, texts.contains("团结 勤奋 求实 创新") && texts.contains("快乐的节日") && texts.contains("春晓"));
	}

	/** The teacher renames the class from the class culture page; the server stores it and the page shows it. */
	@Test
	public void renameClass() throws Exception {
		logIn("13800000002", "123456");
		drawerItem(3);
		clickItem("mLIV_ClassName");
		assertTrue(host.top() instanceof EditClassNameActivity);
		host.type("mEdt_Name", "快乐三二班");
		host.click("titleview_right_parent");
		for (int i = 0; i < 20 && !(host.top() instanceof ClassCultureActivity); i++)
			host.settle();
		assertEquals("快乐三二班", store.first("groups", "groupid", 2001L).get("alias"));
		assertTrue(host.texts(), host.texts().contains("快乐三二班"));
		host.back();
		assertTrue(host.texts(), host.texts().contains("[circle_center_text] 快乐三二班"));
	}

	/** The teacher takes the class picture with the camera app; the cropped photo is uploaded as the class's avatar. */
	@Test
	public void takeClassPicture() throws Exception {
		logIn("13800000002", "123456");
		drawerItem(3);
		Object before = store.first("groups", "groupid", 2001L).get("avatar");
		host.click("mRIV_AvatarImage");
		host.click("拍照");
		for (int i = 0; i < 10 && java.util.Objects.equals(before, store.first("groups", "groupid", 2001L).get("avatar")); i++)
			host.settle();
		Object avatar = store.first("groups", "groupid", 2001L).get("avatar");
		assertEquals(300L, store.first("uploads", "url", avatar).get("width")); // the cropper's size
	}

	/** A parent's rename is refused by the server; the screen stays open and the name is kept. */
	@Test
	public void parentCannotRenameClass() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(3);
		clickItem("mLIV_ClassName");
		host.type("mEdt_Name", "快乐三二班");
		host.click("titleview_right_parent");
		host.settle();
		assertTrue(host.top() instanceof EditClassNameActivity);
		assertEquals("三年级二班", store.first("groups", "groupid", 2001L).get("alias"));
	}

	/** The drawer's scores item lists the class's score reports. */
	@Test
	public void browseScoreReports() throws Exception {
		logIn("13800000001", "123456");
		drawerItem(6);
		assertTrue(host.top() instanceof ScoreRecordListActivity);
		assertTrue(host.texts(), host.texts().contains("第三单元数学测验"));
	}
}
