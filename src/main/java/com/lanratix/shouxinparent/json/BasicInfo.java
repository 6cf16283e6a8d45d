package com.lanratix.shouxinparent.json;

/**
 * 个人基本资料（上传和本地保存用，字段与 User 的同名字段一致）
 */
public class BasicInfo {
	public String nickname;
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
}
