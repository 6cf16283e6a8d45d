package com.ixrorex.shouxiner;

import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.NewMessageCount;

import java.util.List;

/**
 * 运行时状态（只保存在内存中，退出登录时通过 resetInstance 清空）。
 */
public class RuntimeConfig {
	private static RuntimeConfig mInstance;

	public static synchronized RuntimeConfig getInstance() {
		if (mInstance == null)
			mInstance = new RuntimeConfig();
		return mInstance;
	}

	public static synchronized void resetInstance() {
		mInstance = null;
	}

	private Group mLastSelectedGroup;
	private int mAskNewCount;
	private int mTabMeNewCount;
	private List<NewMessageCount.StudInfoMsg> mStudentScoreNewMsgs;
	private boolean mMainInited;
	private boolean mBeforeLoginInited;
	private boolean mAfterLoginInited;
	private boolean mIsInInteractiveCourse;
	private String mCourseId;

	private RuntimeConfig() {
	}

	/**
	 * 最后一次选择的班级
	 */
	public Group getLastSelectedGroup() {
		return mLastSelectedGroup;
	}

	public void setLastSelectedGroup(Group group) {
		mLastSelectedGroup = group;
	}

	/**
	 * 问问的新消息数
	 */
	public int getAskNewCount() {
		return mAskNewCount;
	}

	public void setAskNewCount(int count) {
		mAskNewCount = count;
	}

	/**
	 * “我”标签的新消息数
	 */
	public int getTabMeNewCount() {
		return mTabMeNewCount;
	}

	public void setTabMeNewCount(int count) {
		mTabMeNewCount = count;
	}

	/**
	 * 学生成绩的新消息
	 */
	public List<NewMessageCount.StudInfoMsg> getStudentScoreNewMsgs() {
		return mStudentScoreNewMsgs;
	}

	public void setStudentSocreNewMsgs(List<NewMessageCount.StudInfoMsg> msgs) {
		mStudentScoreNewMsgs = msgs;
	}

	public boolean getMainInited() {
		return mMainInited;
	}

	public void setMainInited(boolean inited) {
		mMainInited = inited;
	}

	public boolean getBeforeLoginInited() {
		return mBeforeLoginInited;
	}

	public void setBeforeLoginInited(boolean inited) {
		mBeforeLoginInited = inited;
	}

	public boolean getAfterLoginInited() {
		return mAfterLoginInited;
	}

	public void setAfterLoginInited(boolean inited) {
		mAfterLoginInited = inited;
	}

	/**
	 * 是否正在上互动课堂
	 */
	public boolean getIsInInteractiveCourse() {
		return mIsInInteractiveCourse;
	}

	public void setInInInteractiveCourse(boolean isIn) {
		mIsInInteractiveCourse = isIn;
	}

	/**
	 * 正在上的互动课堂的ID
	 */
	public String getCourseId() {
		return mCourseId;
	}

	public void setCourseId(String courseId) {
		mCourseId = courseId;
	}
}
