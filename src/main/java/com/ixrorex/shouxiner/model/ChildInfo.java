/*
 * Child profile that onAfterFillJsonModel reads from JSON by hand, overwriting uid, username, the
 * honour flag, avatar and ownClasses.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class ChildInfo extends UserBase {

	private static final long serialVersionUID = -3480692397535497295L;

	public long uid;

	public String username;

	public Boolean hasNewHonour=false;

	public String avatar;

	@JsonList(itemType = Group.class)
	public List<Group> ownClasses;

	private Group group;

	/**
	 * ownClasses is always non-null afterwards, and empty when the key is missing. Each Group gets
	 * only fullName, plus gid read from groupid, and every element must be an object. hasNewHonour
	 * becomes false when it is absent.
	 */
	private void onAfterFillJsonModel(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.optJSONArray("ownClasses");
		this.uid = jsonObject.optLong("uid");
		this.username = jsonObject.optString("username");
		this.hasNewHonour = jsonObject.optBoolean("hasNewHonour");
		this.avatar = jsonObject.optString("avatar");
		this.ownClasses = new ArrayList<Group>(null != jsonArray ? jsonArray.length() : 0);
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				Group group = new Group();
				group.fullName = jsonObj.optString("fullName");
				group.gid = jsonObj.optLong("groupid");
				this.ownClasses.add(group);
			}

		}
	}

}
