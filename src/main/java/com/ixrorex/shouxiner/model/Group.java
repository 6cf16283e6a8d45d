/*
 * Models a group stored in the database under gid and filled from JSON, with member-type constants
 * and a memberType field. After filling, it pulls the class teacher's id and name out of a nested
 * object.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

@DbDataPrimaryKey({ "gid" })
@JsonCustomFill
public class Group implements IJsonModel, IDbModel, Serializable {
	public static final int MEMBER_TYPE_0 = 0;// 家长
	public static final int MEMBER_TYPE_1 = 1;// 老师
	public static final int MEMBER_TYPE_2 = 2;// 机构成员
	public static final int MEMBER_TYPE_4 = 4;// 启禀专家
	public static final int MEMBER_TYPE_5 = 5;// 机构创办人
	public static final int MEMBER_TYPE_7 = 7;// 机构老板
	@JsonAlias("groupid")
	public long gid;
	public String avatar;
	@JsonAlias("cName")
	public String fullName;
	// The alias names two keys, alias and nickName, separated by a comma.
	@JsonAlias("alias,nickName")
	public String nickName;

	public int banji;
	public int nianji;
	public String school;
	public String sign;
	public String vow;
	public String banner;
	public String gradeName;

	public String songName;
	public String songLyric;
	public String songContent;

	public String poemName;
	public String poemContent;

	// Set only by onAfterFillJsonModel, not by the regular JSON mapping.
	@JsonIgnore
	public long teacherUid;
	@JsonIgnore
	public String teacherUserName;

	public long defaultChatGroup;
	
	/**
	 * 0:普通机构(地图)1:搜索新建的机构
	 */
	public int groupType;
	
	/**
	 * 允许使用接龙功能群组的ID
	 */
	@JsonAlias("applyid")
	public String openCid;
	
	public int memberType;

    // When classTeacher is missing, both teacher fields keep their previous values; missing keys
    // inside it give 0 and an empty string.
    private void onAfterFillJsonModel(JSONObject json) {
		JSONObject teacher = json.optJSONObject("classTeacher");
		if (teacher != null) {
			this.teacherUid = teacher.optLong("uid");
			this.teacherUserName = teacher.optString("username");
		}
	}
}
