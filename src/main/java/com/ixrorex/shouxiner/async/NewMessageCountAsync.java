package com.ixrorex.shouxiner.async;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.CirclePagerFragment;
import com.ixrorex.shouxiner.model.DiscoverServiceNew;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.util.BroadcastUtil;

import java.util.List;

/**
 * 主界面标签上的新消息数（角标）：登录后每分钟向服务器查询一次，
 * 结果写入 RuntimeConfig 并通过 TabbarService 和本地广播通知界面。
 */
public class NewMessageCountAsync {
	private static final long POLL_INTERVAL = 60 * 1000;

	/** 当前班级的新课程数，广播给圈子页和侧边栏 */
	public static final String ACTION_BBCOURSE = "com.ixrorex.shouxiner.bbcourse.action";
	public static final String EXTRA_BBCOURSE_COUNT = "com.ixrorex.shouxiner.bbcourse.count";

	/** 登录提示，见 LoginNotiReceiver */
	public static final String ACTION_LOGIN_NOTIFY = "com.ixrorex.shouxiner.loginnotify";
	public static final String EXTRA_LOGIN_NOTIFY_DATA = "com.ixrorex.shouxiner.loginnotify.data";

	private static NewMessageCountAsync mInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mIsPolling = false;

	private final Runnable mPollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mIsPolling)
				return;
			getAskNewMessageCountAsync();
			mHandler.postDelayed(this, POLL_INTERVAL);
		}
	};

	public static synchronized NewMessageCountAsync instance() {
		if (mInstance == null)
			mInstance = new NewMessageCountAsync();
		return mInstance;
	}

	private NewMessageCountAsync() {
	}

	/**
	 * 开始定时查询（已在查询时不重复开始）
	 */
	public void getNewAskCount() {
		if (mIsPolling)
			return;
		mIsPolling = true;
		mHandler.post(mPollRunnable);
	}

	/**
	 * 停止定时查询
	 */
	public void askstop() {
		mIsPolling = false;
		mHandler.removeCallbacks(mPollRunnable);
	}

	/**
	 * 马上查询一次（当前班级为最后选择的班级）
	 */
	public void getAskNewMessageCountAsync() {
		if (!AppService.getInstance().isLogined())
			return;
		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		long gid = group != null ? group.gid : 0;
		AppService.getInstance().getNewMessageCountAsync(true, true, gid, true, true,
				new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>() {
					@Override
					public void onComplete(ApiDataResult<NewMessageCount> result) {
						if (result == null || result.resultCode != 0 || result.data == null)
							return;
						NewMessageCount count = result.data;

						RuntimeConfig.getInstance().setAskNewCount(count.asksCount);
						RuntimeConfig.getInstance().setStudentSocreNewMsgs(count.scoreMsgs);

						// “我”标签：问问的新消息和孩子成绩的新消息
						int meCount = count.asksCount;
						if (count.scoreMsgs != null) {
							for (NewMessageCount.StudInfoMsg msg : count.scoreMsgs)
								meCount += msg.count;
						}
						TabbarService.setTabItemNewCount(3, meCount);

						Intent intent = new Intent(ACTION_BBCOURSE);
						intent.putExtra(EXTRA_BBCOURSE_COUNT, count.bbCourseCount);
						BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

						// 问问的新消息，由 AskIndexFragment 显示横幅（与 AskVoteFragment.getAskNewMessage 发的相同）
						if (count.asksCount != 0) {
							Intent ask = new Intent("com.ixrorex.shouxiner.ask.new.message");
							ask.putExtra("com.ixrorex.shouxiner.ask.data", count.asksCount);
							BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(ask);
						}

						// 圈子的新互动（别人对我的帖子的评论和赞），由 CirclePagerFragment 显示横幅
						Intent circle = new Intent(CirclePagerFragment.ACTION_NEW_MESSAGE_COUNT);
						circle.putExtra(CirclePagerFragment.ACTION_NEW_MESSAGE_COUNT_DATA, count.count);
						BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(circle);

						// 账号在别的设备登录的提示，由 LoginNotiReceiver 显示
						if (count.loginNotify != null) {
							Intent notify = new Intent(ACTION_LOGIN_NOTIFY);
							notify.putExtra(EXTRA_LOGIN_NOTIFY_DATA, count.loginNotify);
							BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(notify);
						}
					}
				});
	}

	/**
	 * 按发现页中还有新内容的服务数更新“发现”标签
	 */
	public void setTabItemNewCount(List<DiscoverServiceNew> services) {
		int cnt = 0;
		if (services != null) {
			for (DiscoverServiceNew service : services) {
				if (service.isNew)
					cnt++;
			}
		}
		TabbarService.setTabItemNewCount(2, cnt);
	}
}
