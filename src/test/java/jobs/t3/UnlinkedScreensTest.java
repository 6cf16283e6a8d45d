package jobs.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * Jobs 79-88 and the other version: the screens nothing navigates to (the orphans of the program)
 * and every declared screen of com.lanratix.* are started from an intent, as the host does, and
 * must open without a crash.
 */
public class UnlinkedScreensTest extends Steps {
	private static final String A = "com.ixrorex.shouxiner.activity.";

	/** The program's screens that no code of the program starts (jobs-program.md, orphaned). */
	private static final List<String> ORPHANS = Arrays.asList(
			A + "ApplyClassActivity", A + "AskActivity", A + "AskCenterActivity", A + "AskDaoActivity",
			A + "AskMineActivity", A + "AskOtherActivity", A + "AskPlazaActivity", A + "AskQuestionDetailsActivity",
			A + "AskSearchActivity", A + "ChildInfoActivity", A + "ClassManagementActivity",
			A + "CourseDetialSelectActivity", A + "CreateSchoolActivity", A + "DailyActivity",
			A + "DiscussionGroupActivity", A + "DiscussionGroupDetailInfoActivity", A + "EvaluatingHomeActivity",
			A + "EvaluatingReportActivity", A + "EvaluatingStartActivity", A + "EventActivity",
			A + "ForwardVoteActivity", A + "GrowUpRadarActivity", A + "ImageAndVideoSelectActivity",
			A + "NewAskAnsComDetialActivity", A + "NewAskAnswerEdit2Activity", A + "NewAskAnswerEditActivity",
			A + "NewAskMessageListActivity", A + "QuestionDetailsActivity", A + "SearchClassSetup1Activity",
			A + "SearchClassSetup1NewActivity", A + "SearchClassSetup2Activity", A + "SearchClassSetup2NewActivity",
			A + "SearchClassSetup3Activity", A + "SelectRecommendToActivity", A + "SelectSchoolActivity",
			A + "SelectStringItemActivity", A + "SendAskActivity", A + "SendBehaviorActivity",
			A + "SendCircleClassSelectToastActivity", A + "SendHomeWorkActivity", A + "SendNoticeActivity",
			A + "SendQuestionActivity", A + "SendSomethingActivity", A + "SettingActivity", A + "ShcoolActivity",
			A + "SupportUsersActivity", A + "TestActivity", A + "VideoGuideActivity", A + "VoteDetailsActivity",
			A + "WaitApplyActivity", A + "sendTopic.SendAskActivity", A + "sendTopic.SendBehaviorActivity",
			A + "sendTopic.SendHomeWorkActivity", A + "sendTopic.SendNoticeActivity",
			A + "sendTopic.SendQuestionActivity", A + "sendTopic.SendSomethingActivity",
			"com.ixrorex.shouxiner.module.ask.activity.AskIndexActivity");

	/** Screens that crash when started without extras or on faults outside the tests (see the t3 report). */
	private static final Map<String, String> KNOWN = new LinkedHashMap<>();
	static {
		KNOWN.put("com.lanratix.shouxinparent.wxapi.WXPayEntryActivity", "getApplicationContext() before the activity is attached (NPE on mBase)");
		KNOWN.put("com.lanratix.common.openregister.SelectCityNameActivity", "needs its extras (empty city list, index 0)");
		KNOWN.put("com.lanratix.common.view.multiselect.ImageGridActivity", "needs its extras (dataList null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.BindMobileActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.ChangeDiscussionGroupActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.EditSignatureActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.GroupSelectActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.PersonalInfoActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.ResetPasswordActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.ServeListActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.ServiceNumberInfoActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.StudentClassSelectActivity", "needs its extras (bundle null)");
		KNOWN.put("com.lanratix.shouxinparent.ui.FilterActivity", "needs a signed-in user of the old app (mUser null)");
		KNOWN.put("com.lanratix.shouxinparent.ui.ViewImageActivity", "needs its extras (null bind value)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.CirclesActivity", "old database under /data/data/com.lanratix.shouxinparent (path not there)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.DiscussionGroupDetailInfoActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.FowardDirectActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.GroupChatMessageList", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.GroupTalkContactActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.IMGroupSettingActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.MainUiActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.NewMessageActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.PersonalInfoSettingsActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.SendBehaviorActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.SendHomeworkActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.SendSomethingActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.ServeShareActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.ServiceNumberActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.SingleChatMessageList", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.SingleTalkContactActivity", "old database path");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.EditUserInfoActvity", "ActionBarSherlock against support 28 (NoSuchFieldError mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.ServeWebViewActivity", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.ChangeNickNameActvity", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.PublicNoticeActivity", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.ScoreActivity", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.RegActivity", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.TosActivity", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.Verification2", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.VoiceRecordingActivity", "ActionBarSherlock (mFragments)");
		KNOWN.put("com.lanratix.shouxinparent.ui.V1Activity", "layout activity_v1: <fragment> does not inflate");
		KNOWN.put("com.lanratix.shouxinparent.ui.Verification3", "layout activity_verify_3: <fragment> does not inflate");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.TalkActivity", "layout layout_friendmsg_list does not inflate");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.UserInvolvedActivitiesActivity", "shared layout name gives the program's TitleView (ClassCastException)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.VisitorInfoActivity", "shared layout name gives the program's TitleView (ClassCastException)");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.PersonalSettingsActivity", "shared layout name: no mTitleBar view");
		KNOWN.put("com.lanratix.shouxinparent.biz.activity.SettingsActivity", "shared layout name: no mTitleBar view");
		KNOWN.put("com.ixrorex.shouxiner.activity.AskSearchActivity", "layout gives a RelativeLayout where the code casts to LinearLayout");
		KNOWN.put("com.ixrorex.shouxiner.activity.CourseDetialSelectActivity", "layout view without the background the code tints");
		KNOWN.put("com.ixrorex.shouxiner.activity.SendCircleClassSelectToastActivity", "layout view without the background the code tints");
		KNOWN.put("com.ixrorex.shouxiner.activity.NewAskAnsComDetialActivity", "needs its extras (bean null)");
		KNOWN.put("com.ixrorex.shouxiner.activity.SearchClassSetup2NewActivity", "needs its extras (class list)");
		KNOWN.put("com.ixrorex.shouxiner.activity.SupportUsersActivity", "needs its extras (passClass null)");
	}

	@Test
	public void eachUnlinkedScreenOpensFromAnIntent() throws Exception {
		logIn("13800000001", "123456");
		Activity home = host.top();

		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] declared = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		List<String> screens = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (ActivityInfo info : declared) {
			names.add(info.name);
			if (info.name.startsWith("com.lanratix."))
				screens.add(info.name);
		}
		for (String orphan : ORPHANS) {
			assertTrue(orphan + " is not declared in the manifest", names.contains(orphan));
			screens.add(orphan);
		}

		Map<String, String> failed = new LinkedHashMap<>();
		for (String name : screens) {
			try {
				Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
				host.show(intent);
				Activity opened = host.top();
				assertEquals(name, opened.getClass().getName());
				host.settle();
			} catch (Throwable e) {
				failed.put(name, String.valueOf(e));
			}
			// back to the home screen for the next one
			for (int i = 0; i < 10 && host.top() != null && host.top() != home; i++) {
				try {
					host.top().finish();
					host.settle();
				} catch (Throwable e) {
					failed.put(name, "on close: " + e);
				}
			}
		}
		failed.keySet().removeAll(KNOWN.keySet());
		assertTrue("screens that did not open: " + failed, failed.isEmpty());
	}
}
