/*
 * Extends UserBase with profile, VIP and group data. onAfterFillJsonModel adjusts fields from
 * nested JSON, keeping the raw groups array as a string in groupsIdentity, and getGroup later
 * parses such a string to find one group's membership.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DbDataPrimaryKey("uid")
@JsonCustomFill
public class User extends UserBase {

	private static final long serialVersionUID = -3480692397535497295L;
	public static final int USER_IDENTITY_UNKNOWN = 0;
	/** 家长身份 */
	public static final int USER_IDENTITY_PARENT = 1;
	/** 老师身份 */
	public static final int USER_IDENTITY_TEACHER = 2;

	public static final int USER_TYPE_USER = 0;
	public static final int USER_TYPE_SERVICE = 1;

	/** 用户是否被认证 */
	public boolean activated;
	/** 签名 */
	@JsonAlias("sign")
	public String signature;

	/** 所属Vipp 用户组 */
	public boolean isVipp;
	/** 是否是 Vip */
	public boolean isVip;
	/** 用户类型 */
	@JsonIgnore
	public int userType;

	/** 宝宝身份 */
	@JsonIgnore
	public String groupsIdentity;
	/** 生日 */
	@JsonAlias("brithday")
	public Date birthday = new Date(70, 0, 1);
	/** Vip 等级 */
	public int vipLevel;
	/** Vipp 等级 */
	public int vippLevel;
	/** 手机号码 */
	public String mobile;
	/** 城市ID */
	@JsonIgnore
	public int cityId;
	/** 城市名 */
	@JsonAlias("cityname,cityName")
	public String cityName;
	public String maxClass;
	/** 注册来源 */
	@JsonIgnore
	public int userOrigin = USER_IDENTITY_PARENT;

	/**
	 * Only a non-empty groups array overwrites groupsIdentity; a present city object overwrites
	 * both cityId and cityName.
	 */
	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray groupsArray = json.optJSONArray("groups");
		if (groupsArray != null && groupsArray.length() > 0) {
			groupsIdentity = groupsArray.toString();
		}

		JSONObject cityJson = json.optJSONObject("city");
		if (cityJson != null) {
			cityId = cityJson.optInt("id");
			cityName = cityJson.optString("name");
		}

		// activated is bit 1 of state: state 3 gives 3 & 2 = 2, so true; state 1 gives 0, so
		// false; with no state key activated is left alone.
		if (json.has("state")) {
			int state = json.optInt("state");
			this.activated = (state & 2) == 2;
		}

		// Runs on every call, so icon is always replaced by the getLogo4Url form of avatar, which
		// is an empty string when the key is absent.
		this.icon = AttachHelper.getLogo4Url(json.optString("avatar"));
	}

	/**
	 * Scans in order and copies the first entry whose groupId equals gid; with no match or
	 * unparseable JSON the returned Group keeps its defaults.
	 */
	public static Group getGroup(String groupsJson, long gid) {
		Group group = new Group();
		JSONArray array;
		try {
			array = new JSONArray(groupsJson);
			for (int i = 0; i < array.length(); i++) {
				long groupId = array.optJSONObject(i).optLong("groupId");
				int memberType = array.optJSONObject(i).optInt("memberType");
				String nickName = array.optJSONObject(i).optString("nickName");
				if (gid == groupId) {
					group.gid = groupId;
					group.memberType = memberType;
					group.nickName = nickName;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return group;

	}
}
