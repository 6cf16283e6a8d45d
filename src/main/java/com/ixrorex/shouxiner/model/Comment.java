/*
 * Models a comment that is read from JSON and stored in the database under cid. After filling, it
 * rebuilds the author and reply-target User objects, and its setters keep the id fields matching
 * those objects.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

@DbDataPrimaryKey({ "cid" })
@JsonCustomFill
public class Comment implements IJsonModel, IDbModel, Serializable {
	@JsonAlias("id")
	public long cid;
	public long topicId;
	@JsonAlias("uid")
	public long userId;
	@JsonAlias("replyto")
	public long replyToUid;
	@JsonAlias("comment")
	public String content;
	@JsonAlias("timestamp")
	public long createTime = new Date().getTime();
	
	public User getUser() {
		return mUser;
	}

	// Also sets userId; a null user resets it to 0.
	public void setUser(User value) {
		mUser = value;
		userId = value == null ? 0 : value.uid;
	}

	public User getReplyToUser() {
		return mReplyToUser;
	}

	// Pairs the reply target the same way: a null value clears replyToUid to 0.
	public void setReplyToUser(User value) {
		mReplyToUser = value;
		replyToUid = value == null ? 0 : mReplyToUser.uid;
	}

	// Builds mUser from userId, userVippLevel and the username and avatar keys, so those fields
	// must already be filled. A reply user is created only when replyToUid is positive; otherwise
	// mReplyToUser is left as it was.
	private void onAfterFillJsonModel(JSONObject json) {
		mUser = new User();
		mUser.uid = userId;
		mUser.userName = json.optString("username");
		mUser.icon = json.optString("avatar");
		mUser.vippLevel = userVippLevel;
		if (replyToUid > 0) {
			mReplyToUser = new User();
			mReplyToUser.uid = replyToUid;
			mReplyToUser.userName = json.optString("replyto_username");
			mReplyToUser.vippLevel = replytoVippLevel;
		}
	}

	// Excluded from the database and JSON mapping by their annotations, so only the hook and the
	// setters assign them.
	@DbIgnore
	@JsonIgnore
	private User mUser;
	@DbIgnore
	@JsonIgnore
	private User mReplyToUser;

	@JsonAlias("user_isVip")
	private boolean userIsVip;
	@JsonAlias("user_isVipp")
	private boolean userIsVipp;
	@JsonAlias("user_vipLevel")
	private int userVipLevel;
	@JsonAlias("user_vippLevel")
	private int userVippLevel;

	@JsonAlias("replyto_isVip")
	private boolean replytoIsVip;
	@JsonAlias("replyto_isVipp")
	private boolean replytoIsVipp;
	@JsonAlias("replyto_vipLevel")
	private int replytoVipLevel;
	@JsonAlias("replyto_vippLevel")
	private int replytoVippLevel;
}
