/*
 * Reads and writes the current user's values in a private SharedPreferences file named "myself",
 * which is looked up from the App instance on every call. Each save commits at once, and each
 * getter has its own fallback: false, -1 or an empty string. The instance field is set only when
 * the constructor runs, so getInstance returns null until an object has been created, while the
 * static methods need no instance.
 */
package com.lanratix.shouxinparent.biz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanratix.shouxinparent.App;

/**
 * 当前用户自身的SharedPreferences存取
 */
public class MyselfSP {
	
	private static MyselfSP mInstance;
	
	public static MyselfSP getInstance(){
		return mInstance;
	}
	
	public MyselfSP(){
		mInstance = this;
	}
	
	private static final String SP_NAME_MYSLEF = "myself";
	
	public static final String SP_KEY_FIRST_UPLOAD_AVATAR = "first_upload_avatar";//标识是否第一次上传头像
	
	private static SharedPreferences getMyselfSP() {
		Context content = App.getInstance();
		SharedPreferences sp = content.getSharedPreferences(SP_NAME_MYSLEF, Context.MODE_PRIVATE);
		return sp;
	}
	
	public static void saveBoolean(String key, boolean value) {
		SharedPreferences sp = getMyselfSP();
		// commit writes to storage on the calling thread before returning, so these saves block
		// briefly.
		sp.edit().putBoolean(key, value).commit();
	}
	
	public static void saveInt(String key, int value) {
		SharedPreferences sp = getMyselfSP();
		sp.edit().putInt(key, value).commit();
	}
	
	public static boolean getBoolean(String key) {
		SharedPreferences sp = getMyselfSP();
		return sp.getBoolean(key, false);
	}
	
	public static int getInt(String key) {
		SharedPreferences sp = getMyselfSP();
		return sp.getInt(key, -1);
	}
	
	public static String getString(String key){
		SharedPreferences sp = getMyselfSP();
		return sp.getString(key,"");
	}
	
	/**
	 * 从SharedPreferences读取布尔值
	 * 
	 * @param key
	 * @param defalut 默认值
	 */
	public static boolean getBoolean(String key, boolean defalut) {
		SharedPreferences sp = getMyselfSP();
		return sp.getBoolean(key, defalut);
	}
	
	/**
	 * 保存字符串到SharedPreferences
	 * 
	 * @param key
	 * @param defValue 要保存的值
	 */
	public static void saveString( String key, String defValue) {
		SharedPreferences sp = getMyselfSP();
		 sp.edit().putString(key, defValue).commit();
	}
	
}
