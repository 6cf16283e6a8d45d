package com.ixrorex.shouxiner;

import com.ixrorex.common.ConfigFileBase;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.LoginUser;

/**
 * 当前登录用户的配置（每个用户一个配置文件）。未登录时 getCurrentUserInstance 返回 null。
 */
public class UserConfig extends ConfigFileBase {
	private static final String LAST_SELECTED_GROUP_ID = "last_selected_group_id";
	private static final String CONTACT_VERSION = "contact_version";
	private static final String USER_PROFILE = "user_profile";
	private static final String USER_SCORE_EDIT_PROMPT = "user_score_edit_prompt";
	private static final String USER_SCORE_TEACHER_PROMPT1 = "user_score_teacher_prompt1";
	private static final String USER_SCORE_TEACHER_PROMPT2 = "user_score_teacher_prompt2";
	private static final String USER_SCORE_TEACHER_PROMPT3 = "user_score_teacher_prompt3";

	private static UserConfig mInstance;

	private final long mUid;

	/**
	 * 获取当前登录用户的配置，未登录返回 null
	 */
	public static synchronized UserConfig getCurrentUserInstance() {
		LoginUser user = AppService.getInstance().getCurrentUser();
		if (user == null)
			return null;

		if (mInstance == null || mInstance.mUid != user.uid)
			mInstance = new UserConfig(user.uid);
		return mInstance;
	}

	/**
	 * 重置实例(退出登录后调用)
	 */
	public static synchronized void resetInstance() {
		mInstance = null;
	}

	private UserConfig(long uid) {
		mUid = uid;
		init();
	}

	@Override
	protected String getConfigFilePath() {
		return "user_config_" + mUid;
	}

	/**
	 * 最后一次选择的班级ID
	 */
	public long getLastSelectedGroupId() {
		return getProperty(LAST_SELECTED_GROUP_ID, 0L);
	}

	public void setLastSelectedGroupId(long gid) {
		setProperty(LAST_SELECTED_GROUP_ID, gid);
	}

	/**
	 * 联系人数据的版本
	 */
	public void setContactVersion(long version) {
		setProperty(CONTACT_VERSION, version);
	}

	/**
	 * 用户个人信息(接口返回的原始JSON)
	 */
	public String getUserProfile() {
		return getProperty(USER_PROFILE, null);
	}

	public void setUserProfile(String profile) {
		setProperty(USER_PROFILE, profile);
	}

	/**
	 * 编辑成绩的提示已显示的次数
	 */
	public int getUserScoreEditPrompt() {
		return getProperty(USER_SCORE_EDIT_PROMPT, 0);
	}

	public void setUserScoreEditPrompt(int count) {
		setProperty(USER_SCORE_EDIT_PROMPT, count);
	}

	/**
	 * 成绩页面给老师的提示是否还要显示
	 */
	public void setUserScoreTeacherPrompt1(boolean show) {
		setProperty(USER_SCORE_TEACHER_PROMPT1, show);
	}

	public void setUserScoreTeacherPrompt2(boolean show) {
		setProperty(USER_SCORE_TEACHER_PROMPT2, show);
	}

	public void setUserScoreTeacherPrompt3(boolean show) {
		setProperty(USER_SCORE_TEACHER_PROMPT3, show);
	}
}
