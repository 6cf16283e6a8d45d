package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ixrorex.shouxiner.activity.CourseDetialSelectActivity;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ixrorex.shouxiner.activity.NewAskAnsComDetialActivity;
import com.ixrorex.shouxiner.activity.SupportUsersActivity;
import com.ixrorex.shouxiner.model.ClassCourse;
import com.ixrorex.shouxiner.model.FindClassResultNew;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;
import com.lanratix.common.view.multiselect.ImageGridActivity;
import com.lanratix.common.view.multiselect.ImageItem;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.activity.FowardDirectActivity;
import com.lanratix.shouxinparent.biz.activity.MainUiActivity;
import com.lanratix.shouxinparent.biz.activity.NoticePreviewActivity;
import com.lanratix.shouxinparent.biz.activity.PersonalInfoActivity;
import com.lanratix.shouxinparent.biz.activity.ServeListActivity;
import com.lanratix.shouxinparent.biz.activity.ServiceNumberInfoActivity;
import com.lanratix.shouxinparent.biz.activity.VisitorInfoActivity;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.FilterActivity;
import com.lanratix.util.IntentUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * The screens nothing navigates to (the orphans of the program)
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

	/** How a screen is opened from the one in front. */
	private interface Opener {
		void open(Activity from) throws Exception;
	}

	/** Screens opened with the extras their callers build (or through the callers' own start methods). */
	private final Map<String, Opener> OPENERS = new LinkedHashMap<>();
	private static final String B = "com.lanratix.shouxinparent.biz.activity.";
	private static final String U = "com.lanratix.shouxinparent.ui.";
	{
		// MultiPictureSelectActivity: the images of the bucket tapped and the number still to pick
		OPENERS.put("com.lanratix.common.view.multiselect.ImageGridActivity", from -> {
			ImageItem item = new ImageItem();
			item.imageId = "1";
			item.imagePath = item.thumbnailPath = "/sdcard/DCIM/1.jpg";
			ArrayList<ImageItem> bucket = new ArrayList<>(Arrays.asList(item));
			show(from, "com.lanratix.common.view.multiselect.ImageGridActivity", new Intent()
					.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, bucket).putExtra(ImageGridActivity.EXTRA_MAX_SELECT_COUNT, 9));
		});
		// PersonalInfoSettingsActivity: the profile and, in a bundle, the field to edit
		OPENERS.put(B + "BindMobileActivity", from -> show(from, B + "BindMobileActivity",
				withBundle(new Intent().putExtra("extar_data_user", profile()), "para_Mobile", "13800000001")));
		OPENERS.put(B + "EditSignatureActivity", from -> show(from, B + "EditSignatureActivity",
				withBundle(new Intent().putExtra("extar_data_user", profile()), "para_Signature", "陪孩子一起成长")));
		// DiscussionGroupDetailInfoActivity: the group's jid and name
		OPENERS.put(B + "ChangeDiscussionGroupActivity", from -> show(from, B + "ChangeDiscussionGroupActivity",
				new Intent().putExtra("group_chat_id", "2001@group.im.example").putExtra("group_chat_name", "三年级二班")));
		// FowardDirectActivity / ServeShareActivity: the title shown
		OPENERS.put(B + "GroupSelectActivity", from -> show(from, B + "GroupSelectActivity",
				withBundle(new Intent(), "para_Title", "三年级二班")));
		// no caller left: the user's jid, the extra the screen reads
		OPENERS.put(B + "PersonalInfoActivity", from -> show(from, B + "PersonalInfoActivity",
				new Intent().putExtra(PersonalInfoActivity.EXTRA_PERSONAL_JID, "1002")));
		// LoginActivity (through DialogActivity): the account typed
		OPENERS.put(B + "ResetPasswordActivity", from -> show(from, B + "ResetPasswordActivity",
				withBundle(new Intent(), "para_Account", "13800000001")));
		// ServiceNumberInfoActivity: the account's id and name
		OPENERS.put(B + "ServeListActivity", from -> show(from, B + "ServeListActivity", new Intent()
				.putExtra(ServeListActivity.EXTRA_SERVICENUMBER_ACCOUNT_ID, 3001L)
				.putExtra(ServeListActivity.EXTRA_SERVICENUMBER_ACCOUNT_NAME, "手心网")));
		// ServiceNumberActivity: the account's id, name, logo and introduction
		OPENERS.put(B + "ServiceNumberInfoActivity", from -> show(from, B + "ServiceNumberInfoActivity", new Intent()
				.putExtra(ServiceNumberInfoActivity.EXTRA_SERVICENUMBER_ACCOUNT_ID, 3001L)
				.putExtra(ServiceNumberInfoActivity.EXTRA_SERVICENUMBER_ACCOUNT_NAME, "手心网")
				.putExtra(ServiceNumberInfoActivity.EXTRA_SERVICENUMBER_ACCOUNT_LOGO, "")
				.putExtra(ServiceNumberInfoActivity.EXTRA_SERVICENUMBER_ACCOUNT_INTRODUCTION, "")));
		// SendBehaviorActivity: the title shown and the class chosen last
		OPENERS.put(B + "StudentClassSelectActivity", from -> {
			Bundle bundle = new Bundle();
			bundle.putString("para_Title", "三年级二班");
			bundle.putLong("Group_ID", 2001L);
			show(from, B + "StudentClassSelectActivity", new Intent().putExtras(bundle));
		});
		// MyselfBaseInfo (IntentUtil.startMyBaseInfoActivity): edit type 1 and the user's own profile
		OPENERS.put(U + "FilterActivity", from -> show(from, U + "FilterActivity", new Intent()
				.putExtra(FilterActivity.INTENT_KEY_EDIT_TYPE, FilterActivity.TYPE_SELF)
				.putExtra(FilterActivity.INTENT_KEY_USER, ManageSelfAPI.getInstance().getMyUser(1))));
		// a service account's notice to pass on to a class circle
		OPENERS.put(B + "FowardDirectActivity", from -> {
			NoticePreviewActivity.DirectPrev notice = new NoticePreviewActivity.DirectPrev();
			notice.oaid = 100;
			notice.title = "春季开学指南";
			notice.content = "新学期，家长需要做好这些准备。";
			show(from, B + "FowardDirectActivity", new Intent().putExtra(FowardDirectActivity.EXTRA_OAID, notice));
		});
		// MyPictureBubble: the picture's local path
		OPENERS.put("com.lanratix.shouxinparent.ui.ViewImageActivity", from -> show(from,
				"com.lanratix.shouxinparent.ui.ViewImageActivity", new Intent().putExtra("image_view_url", "/sdcard/DCIM/1.jpg")));
		// SendBehaviorActivity (a video in the post being written): the clip's local path
		OPENERS.put("com.lanratix.common.activity.VideoViewActivity", from -> show(from,
				"com.lanratix.common.activity.VideoViewActivity", new Intent().putExtra("file_path", "/sdcard/DCIM/1.mp4")));
		// ComFriendMsgList (a conversation row) and PersonalInfoActivity (start chat): the jid and name
		OPENERS.put(B + "SingleChatMessageList", from -> show(from, B + "SingleChatMessageList",
				new Intent().putExtra("extra_from", "1002@192.168.50.0").putExtra("extra_name", "李老师")));
		// ComFriendMsgList (a group conversation row): the group's jid and name
		OPENERS.put(B + "GroupChatMessageList", from -> show(from, B + "GroupChatMessageList",
				new Intent().putExtra("group_chat_id", "g2001@192.168.50.0").putExtra("group_chat_name", "三年级二班")));
		OPENERS.put(B + "DiscussionGroupDetailInfoActivity", from -> show(from, B + "DiscussionGroupDetailInfoActivity",
				new Intent().putExtra("group_chat_id", "g2001@192.168.50.0").putExtra("group_chat_name", "三年级二班")));
		// GroupChatMessageList (group settings): the group's jid
		OPENERS.put(B + "IMGroupSettingActivity", from -> show(from, B + "IMGroupSettingActivity",
				new Intent().putExtra("group_id", "g2001@192.168.50.0")));
		// the course detail's menu: the course it is for
		OPENERS.put(A + "CourseDetialSelectActivity", from -> {
			ClassCourse course = new ClassCourse();
			course.id = 6001;
			course.name = "寻找春天";
			course.endTime = System.currentTimeMillis() / 1000 + 86400;
			CourseDetialSelectActivity.startSelect(from, null, course.id, course);
		});
		// QuestionItemAdapter: the question's hot answer
		OPENERS.put(A + "NewAskAnsComDetialActivity", from -> {
			AskNewMessage answer = new AskNewMessage();
			answer.type = 2;
			answer.subType = 2;
			answer.id = 9001;
			answer.subId = 9101;
			NewAskAnsComDetialActivity.start(from, answer);
		});
		// NewAskAnsComDetialActivity: the users who agreed
		OPENERS.put(A + "SupportUsersActivity", from -> {
			UserBase user = new UserBase();
			user.uid = 1001;
			user.userName = "王小明妈妈";
			SupportUsersActivity.start(from, new ArrayList<>(Arrays.asList(user)));
		});
		// SearchClassSetup1NewActivity: the classes found for the teacher's mobile
		OPENERS.put(A + "SearchClassSetup2NewActivity", from -> {
			FindClassResultNew found = new FindClassResultNew();
			found.schoolName = "实验小学";
			found.className = "三年级二班";
			found.groupid = 2001;
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("EXTRA_CLASS_LIST", new ArrayList<>(Arrays.asList(found)));
			show(from, A + "SearchClassSetup2NewActivity", new Intent().putExtras(bundle));
		});
	}

	/** The profile PersonalInfoSettingsActivity built from the user's info. */
	private static Profile profile() {
		UserInfo info = new UserInfo();
		info.uid = "1001";
		info.username = "王小明妈妈";
		info.mobile = "13800000001";
		info.sign = "陪孩子一起成长";
		return new Profile(info);
	}

	private static Intent withBundle(Intent intent, String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return intent.putExtras(bundle);
	}

	private static void show(Activity from, String name, Intent intent) {
		from.startActivity(intent.setClassName(from, name));
	}

	/** The other version's screens run for its own user: sign in on its login screen too. */
	private void signInToTheOtherVersion(Activity home) throws Exception {
		host.show(new Intent().setClassName(home, B + "LoginActivity"));
		host.type("mEdt_Account", "13800000001");
		host.type("mEdt_Password", "123456");
		host.click("mBtn_Login");
	}

	@Test
	public void eachUnlinkedScreenOpensFromAnIntent() throws Exception {
		logIn("13800000001", "123456");
		Activity home = host.top();
		signInToTheOtherVersion(home);
		for (int i = 0; i < 10 && host.top() != home; i++) {
			host.top().finish();
			host.settle();
		}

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
				if (OPENERS.containsKey(name)) {
					OPENERS.get(name).open(home);
					host.settle();
				} else {
					host.show(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
				}
				Activity opened = host.top();
				assertEquals(name, opened.getClass().getName());
				host.settle();
				if (name.equals(B + "SingleTalkContactActivity"))
					assertShows("李老师"); // the teacher of the user's class, from /mapi/getContacts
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
		assertTrue("screens that did not open: " + failed, failed.isEmpty());
	}

	/**
	 * After a WeChat payment, WeChat answers at the application id's
	 * wxapi.WXPayEntryActivity (a class of the other version); it hands the result on as the broadcast
	 * that RedpackPayActivity (and the web view) wait for, and closes.
	 */
	@Test
	public void weChatPayResultReachesTheWaitingScreens() throws Exception {
		Activity home = host.top();
		List<Intent> results = new ArrayList<>();
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent);
			}
		}, new IntentFilter(ShouxinerWebView.ACTION_WXPAY_RESULT));

		// WeChat's answer (with WeChat's token), sent through the OpenSDK's own channel
		PayResp paid = new PayResp();
		paid.errCode = 0;
		paid.prepayId = "wx201";
		Bundle bundle = new Bundle();
		paid.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = home.getPackageName();
		args.targetClassName = home.getPackageName() + ".wxapi.WXPayEntryActivity";
		args.bundle = bundle;
		assertTrue(MMessageActV2.send(home, args));
		host.settle();

		assertEquals(1, results.size());
		assertEquals(0, results.get(0).getIntExtra("errCode", -1));
		assertEquals(home, host.top());
	}

	/** The other version's 绑定手机: a number typed with spaces, as a phone shows it, gets its code. */
	@Test
	public void bindMobileTypedWithSpaces() throws Exception {
		logIn("13800000001", "123456");
		OPENERS.get(B + "BindMobileActivity").open(host.top());
		host.settle();
		assertEquals(B + "BindMobileActivity", host.top().getClass().getName());
		host.type("mEdt_Mobile", "138 0000 0009");
		host.click("mBtn_GetIdentifyCode");
		assertNotNull("no code sent to 13800000009", store.first("smsCodes", "mobile", "13800000009"));
	}

	/** The other version's 开通 (手机验证): a number the server refuses a code for leaves 获取验证码 ready again. */
	@Test
	public void openRegisterCodeRefusedCanBeAskedAgain() throws Exception {
		host.show(new Intent().setClassName(host.top(), B + "OpenRegister0403Activity"));
		host.type("mEdt_Mobile", "13800000001"); // already registered
		host.click("mBtn_GetSMSVerifyCode");
		assertTrue("获取验证码 stays disabled after the refusal", host.find("mBtn_GetSMSVerifyCode").isEnabled());
	}

	/** The other version's 访客: the visitor's row shows (the server's visitor has no cityname). */
	@Test
	public void visitorOfTheOldVersionShows() throws Exception {
		logIn("13800000001", "123456");
		Map<String, Object> visit = new java.util.HashMap<>();
		visit.put("uid", 1001L);
		visit.put("visitorUid", 1002L);
		visit.put("ts", System.currentTimeMillis() / 1000);
		store.table("visits").add(visit);
		show(host.top(), B + "VisitorInfoActivity", new Intent().putExtra(VisitorInfoActivity.EXTRA_CODE_UID, 1001L));
		host.settle();
		assertEquals(B + "VisitorInfoActivity", host.top().getClass().getName());
		assertShows("李老师");
	}

	/** The other version's 我: a Me menu without groups leaves the tab open. */
	@Test
	public void meTabWithoutMenus() throws Exception {
		logIn("13800000001", "123456");
		signInToTheOtherVersion(host.top());
		store.table("meMenus").clear();
		show(host.top(), B + "MainUiActivity", new Intent().putExtra(MainUiActivity.EXTRA_TAB_INDEX, 3));
		host.settle();
		assertEquals(B + "MainUiActivity", host.top().getClass().getName());
		assertShows("王小明妈妈");
	}

	/** The other version's 录音: a five-second recording is kept; the screen closed while the record button is held stops the recording. */
	@Test
	public void voiceRecordingClosedWhileRecording() throws Exception {
		logIn("13800000001", "123456");
		// MyselfBaseInfo (the user's own voice, none recorded yet): mode 0
		show(host.top(), U + "VoiceRecordingActivity", new Intent().putExtra("mode", 0));
		host.settle();
		assertEquals(U + "VoiceRecordingActivity", host.top().getClass().getName());
		host.hold("layout_record_btn", 1); // the first press asks for the microphone
		host.hold("layout_record_btn", 5);
		assertEquals(android.view.View.VISIBLE, host.find("layout_have_record").getVisibility());
		long now = android.os.SystemClock.uptimeMillis();
		host.find("layout_record_btn").dispatchTouchEvent(android.view.MotionEvent.obtain(now, now,
				android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.settle();
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertTrue("not recording", lock.isHeld());
		host.top().finish();
		host.settle();
		assertFalse("still recording with the screen closed", lock.isHeld());
	}

	/** The other version's 初级认证 (from the score page): a user who has not told the house sees 请选择... there. */
	@Test
	public void v1HouseNotSetShowsThePlaceholder() throws Exception {
		logIn("13800000001", "123456");
		IntentUtil.startV1Activity(host.top(), new User());
		host.settle();
		assertEquals(U + "V1Activity", host.top().getClass().getName());
		assertShows("请选择...");
	}

	/** The other version's 检测更新: the server's 8.10.0 is newer than the installed 8.3.1. */
	@Test
	public void updateCheckOffersANewerTwoDigitVersion() throws Exception {
		logIn("13800000001", "123456");
		Map<String, Object> version = new LinkedHashMap<>();
		version.put("version", "8.10.0");
		version.put("url", "https://download.example/shouxin-8.10.0.apk");
		store.table("versions").add(version);
		show(host.top(), B + "SettingsActivity", new Intent());
		host.settle();
		host.click("mLL_Update");
		assertShows("检测到新版本号：8.10.0");
	}

	/** The other version's video player, Wi-Fi off: the video waits for 继续 on the warning. */
	@Test
	public void videoWaitsForTheDataWarning() throws Exception {
		logIn("13800000001", "123456");
		Activity home = host.top();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		// an MP4 of an hour (its header: ftyp, then moov/mvhd with time scale 1000)
		java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.allocate(16 + 8 + 32);
		mp4.putInt(16).putInt(0x66747970).putInt(0x69736f6d).putInt(0);
		mp4.putInt(8 + 32).putInt(0x6d6f6f76);
		mp4.putInt(32).putInt(0x6d766864).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(3600_000).putInt(0);
		java.io.File clip = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		clip.getParentFile().mkdirs();
		java.nio.file.Files.write(clip.toPath(), mp4.array());
		show(home, "com.lanratix.common.activity.VideoViewActivity", new Intent().putExtra("file_path", clip.getPath()));
		host.settle();
		assertShows("继续");
		VideoView video = (VideoView) host.find("video_view_view");
		assertFalse("the video plays before 继续", video.isPlaying());
		host.click("继续");
		assertTrue(video.isPlaying());
	}

	/** The other version's 个人信息 of another user who has no avatar: the name and signature show. */
	@Test
	public void otherUserWithoutAvatarShowsName() throws Exception {
		logIn("13800000001", "123456");
		show(host.top(), B + "OtherPersonalInfoActivity", new Intent().putExtra("EXTRA_CODE_UID", 1004L));
		host.settle();
		assertShows("赵老师");
		assertShows("四年级一班数学老师");
	}

	/** The other version's 个人信息 settings, opened with the user's profile: it shows the profile. */
	@Test
	public void personalSettingsShowTheProfile() throws Exception {
		logIn("13800000001", "123456");
		show(host.top(), B + "PersonalSettingsActivity", new Intent().putExtra("extar_data_user", profile()));
		host.settle();
		assertShows("王小明妈妈");
		assertShows("陪孩子一起成长");
	}

	/** The other version's 学生列表 (SendBehaviorActivity), a name searched for: the one checked is named above. */
	@Test
	public void studentCheckedInASearchIsNamed() throws Exception {
		logIn("13800000001", "123456");
		show(host.top(), B + "StudentsSelectActivity", new Intent().putExtra("groupid", 2001L));
		host.settle();
		host.type("mCEdt_Filter_Edit", "张");
		clickRow("张丽丽");
		assertShows("@张丽丽");
		assertFalse(host.texts(), host.texts().contains("@陈浩"));
	}
}
