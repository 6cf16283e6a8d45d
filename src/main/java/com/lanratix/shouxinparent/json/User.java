package com.lanratix.shouxinparent.json;

import android.text.TextUtils;

import com.lanratix.bean.Result;

import java.io.Serializable;

/**
 * 自己的完整资料（profile/own）：基本资料、认证状态、录音、照片、积分等
 */
public class User extends Result implements Serializable {
	private static final long serialVersionUID = 1L;

	/** binding 的位：2 人人，1 微博（见 ManageSelfAPI.setRenrenBind / setWeiboBind） */
	public static final int BINDING_RENREN = 2;
	public static final int BINDING_WEIBO = 1;
	/** v1/v2/v3 认证通过的状态值 */
	public static final int V_STATUS_PASSED = 2;

	public int gender;
	public String nickname;
	public String icon;
	public int icon_status;
	public String birthday;
	public Integer height;
	public Integer edu;
	public Integer trade;
	public Integer marriage;
	public Integer incoming;
	public Integer city;
	public Integer hometown;
	public Integer house;
	public String university;
	public String company;
	public String biography;
	public String tags;
	public String audio1;
	public int audio1_len;
	public String audio2;
	public int audio2_len;
	public String[] photos;
	public int authlevel;
	public int binding;
	public Integer v1_status;
	public Integer v2_status;
	public Integer v3_status;
	public Integer score;
	public Double lat;
	public Double lon;
	public Link link;
	public DemondAnother qualification;

	public User() {
	}

	public User(User other) {
		gender = other.gender;
		nickname = other.nickname;
		icon = other.icon;
		icon_status = other.icon_status;
		birthday = other.birthday;
		height = other.height;
		edu = other.edu;
		trade = other.trade;
		marriage = other.marriage;
		incoming = other.incoming;
		city = other.city;
		hometown = other.hometown;
		house = other.house;
		university = other.university;
		company = other.company;
		biography = other.biography;
		tags = other.tags;
		audio1 = other.audio1;
		audio1_len = other.audio1_len;
		audio2 = other.audio2;
		audio2_len = other.audio2_len;
		photos = other.photos;
		authlevel = other.authlevel;
		binding = other.binding;
		v1_status = other.v1_status;
		v2_status = other.v2_status;
		v3_status = other.v3_status;
		score = other.score;
		lat = other.lat;
		lon = other.lon;
		link = other.link;
		qualification = other.qualification;
		errno = other.errno;
	}

	public BasicInfo toBasicInfo() {
		BasicInfo info = new BasicInfo();
		info.nickname = nickname;
		info.birthday = birthday;
		info.height = height;
		info.edu = edu;
		info.trade = trade;
		info.marriage = marriage;
		info.incoming = incoming;
		info.city = city;
		info.hometown = hometown;
		info.house = house;
		info.university = university;
		info.company = company;
		info.biography = biography;
		return info;
	}

	public User fillDataFromBasicInfo(BasicInfo info) {
		nickname = info.nickname;
		birthday = info.birthday;
		height = info.height;
		edu = info.edu;
		trade = info.trade;
		marriage = info.marriage;
		incoming = info.incoming;
		city = info.city;
		hometown = info.hometown;
		house = info.house;
		university = info.university;
		company = info.company;
		biography = info.biography;
		return this;
	}

	private static boolean filled(Integer value) {
		return value != null && value > 0;
	}

	/**
	 * 已填的基本资料数（年龄、身高、学历、行业、婚姻、收入、所在城市，共 7 项）
	 */
	public int getBaseInfoCount() {
		int count = 0;
		if (!TextUtils.isEmpty(birthday)) count++;
		if (filled(height)) count++;
		if (filled(edu)) count++;
		if (filled(trade)) count++;
		if (filled(marriage)) count++;
		if (filled(incoming)) count++;
		if (filled(city)) count++;
		return count;
	}

	/**
	 * 已填的补充资料数（家乡、住房、毕业院校、公司、自我介绍，共 5 项）
	 */
	public int getRequisiteInfoCount() {
		int count = 0;
		if (filled(hometown)) count++;
		if (filled(house)) count++;
		if (!TextUtils.isEmpty(university)) count++;
		if (!TextUtils.isEmpty(company)) count++;
		if (!TextUtils.isEmpty(biography)) count++;
		return count;
	}

	public boolean isRenrenBind() {
		return (binding & BINDING_RENREN) != 0;
	}

	public boolean isWeiboBind() {
		return (binding & BINDING_WEIBO) != 0;
	}

	public boolean isV1() {
		return v1_status != null && v1_status == V_STATUS_PASSED;
	}

	public boolean isV2() {
		return v2_status != null && v2_status == V_STATUS_PASSED;
	}

	public boolean isV3() {
		return v3_status != null && v3_status == V_STATUS_PASSED;
	}
}
