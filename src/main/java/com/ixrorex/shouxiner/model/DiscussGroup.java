/*
 * Models a discussion group read from JSON and kept in the database, where membership is stored as
 * membersRaw, a sorted comma-joined string of distinct user ids. Both setMembers and the post-fill
 * hook rebuild membersRaw from ids, while membersId and members are kept only in memory.
 */
package com.ixrorex.shouxiner.model;

import android.text.TextUtils;

import com.ixrorex.shouxiner.db.DbAlias;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.im.JidHelper;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class DiscussGroup implements IJsonModel, IDbModel {
	@JsonAlias("groupJID")
	public String jid;
	@JsonAlias("groupName")
	public String name;

	@JsonIgnore
	public String icon;
	@JsonIgnore
	public long ownerUserId;

	@DbAlias("members")
	@JsonIgnore
	private String membersRaw;

	@DbIgnore
	@JsonIgnore
	private List<Long> membersId;
	
	@DbIgnore
	@JsonIgnore
	private List<User> members;

	public List<User> getMembers() {
		return members;
	}

	public List<Long> getMembersId() {
		return membersId;
	}

	public String getMembersRaw() {
		return membersRaw;
	}

	/**
	 * Clears membersRaw, then rebuilds it from the distinct uids in sorted order, while membersId
	 * keeps every uid in input order. For example, uids 7, 3, 7 give membersRaw 3,7 and membersId
	 * [7, 3, 7]. A null list leaves membersRaw null and membersId unchanged.
	 */
	public void setMembers(List<User> members) {
		this.members = members;
		this.membersRaw = null;
		if (members != null) {
			List<Long> idList = new LinkedList<Long>();
			for (User user : this.members) {
				if (!idList.contains(user.uid)) {
					idList.add(user.uid);
				}
			}
			Collections.sort(idList);
			membersRaw = TextUtils.join(",", idList);
			membersId = new ArrayList<Long>(members.size());
			for (int i = 0; i < members.size(); i++) {
				membersId.add(members.get(i).uid);
			}
		}
	}

	@DbIgnore
	@JsonIgnore
	public RecentContact lastContactRecord;

	/**
	 * Always replaces membersId, adding each member jid's user id once and then sorting.
	 * membersRaw is updated only when a members array exists, and members is never set here.
	 */
	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray array = json.optJSONArray("members");
		membersId = new LinkedList<Long>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject memberJson = array.optJSONObject(i);
				long partJid = JidHelper.getUserIdByJid(memberJson
						.optString("jid"));
				if (!membersId.contains(partJid)) {
					membersId.add(partJid);
				}

			}

			Collections.sort(membersId);
			this.membersRaw = TextUtils.join(",", membersId);
		}
	}
}
