package com.ixrorex.shouxiner.async;

import android.app.Activity;
import android.text.TextUtils;

import com.ixrorex.common.ObjectExtensions;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.DateTimeUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 发布话题成功后，把话题存进当前用户的本地数据库（作者是当前用户，时间是服务器时间）。
 */
public class InsertTopicToDbAsync {

	/**
	 * 要保存的话题
	 */
	public static class TopicSyncData {
		public long topicId;
		public long groupId;
		public boolean toHomePage;
		public boolean toUpGroup;
		public int topicType;
		public int topicSubType;
		public String topicTitle;
		public String topicContent;
		/** 奖励（不为空表示有奖） */
		public String awards;
		/** 上传成功的附件(UploadAttachResult)，作为图片保存 */
		public List<UploadAttachResult> attachList;
		/** 转发的内容 */
		public List<Attach.Forward> forwards;
	}

	public static void insertTopicToDb(Activity activity, TopicSyncData data) {
		UserDbService db = UserDbService.getCurrentUserInstance();
		LoginUser loginUser = AppService.getInstance().getCurrentUser();
		if (db == null || loginUser == null)
			return;

		Topic topic = new Topic();
		topic.tid = data.topicId;
		topic.groupId = data.groupId;
		topic.recommendToHomepage = data.toHomePage;
		topic.recommendToUpGroup = data.toUpGroup;
		topic.topicType = data.topicType;
		topic.topicSubType = data.topicSubType;
		topic.title = data.topicTitle;
		topic.content = data.topicContent;
		topic.award = !TextUtils.isEmpty(data.awards);
		topic.createTime = DateTimeUtil.getServerTs();

		User author = new User();
		ObjectExtensions.copyTo(loginUser, author);
		topic.author = author;
		topic.authorId = loginUser.uid;

		Attach attach = new Attach();
		if (data.attachList != null && data.attachList.size() > 0) {
			attach.images = new LinkedList<String>();
			for (UploadAttachResult result : data.attachList) {
				if (result != null && result.url != null)
					attach.images.add(result.url);
			}
		}
		if (data.forwards != null && data.forwards.size() > 0)
			attach.forwards = data.forwards;
		topic.setAttach(attach);

		db.insertTopicAsync(null, topic);
	}
}
