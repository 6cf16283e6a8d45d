/*
 * Stores and reads the app's persisted settings in Android SharedPreferences, spreading them over
 * several named preference files: login credentials and one-time flags, OAuth tokens, cached
 * objects, per-day match state, and per-account circle, contact and media entries. Most methods
 * open their file through a private getter that takes the App singleton as the Context. Model
 * objects (User, BasicInfo, SearchQuery, DemondAnother) are saved and loaded by reflection:
 * saveFieldValue writes each declared field under a prefixed key, and setFieldValue reads it back
 * by the field's type. Many keys embed the current account's uname or uid, so that account must be
 * set on App before those calls.
 */
package com.lanratix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.api.SearchQuery;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.json.BasicInfo;
import com.lanratix.shouxinparent.json.DemondAnother;
import com.lanratix.shouxinparent.json.OauthAccessToken;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.pref.EncryptPasswordSharedPreferences;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * All members are static and the class keeps no state of its own; every call reopens its
 * preference file, and every write ends with commit(), which saves to disk before it returns.
 */
public class PrefUtil {
	/**
	 * The "other" file is always opened through getOtherPref, which wraps it in
	 * EncryptPasswordSharedPreferences. Credentials, login type, the one-shot flags and the daily
	 * match result all live here.
	 */
	private static final String OTHER_PREFERENCES_NAME = "other_pref";
	/**
	 * These values are stored under LOGIN_TYPE_KEY; getLoginType returns 0 when nothing has been
	 * saved, which matches none of them.
	 */
	public static final int LOGIN_TYPE_SS = 1;
	public static final int LOGIN_TYPE_RR = 2;
	public static final int LOGIN_TYPE_WB = 3;
	public static final int LOGIN_TYPE_QQ = 4;
	/**
	 * Each of these is joined directly to the current user name with no separator, so each account
	 * gets its own entry in a shared file.
	 */
	private static final String HEAD_PREFIX = "head_";
	private static final String OP_PREFIX = "op_";
	private static final String LOGIN_PREFIX = "login_";
	private static final String MSG_LIST_HEAD = "msg_head";
	private static final String HEAD_PIC = "head_pic";
	private static final String FIREST_UPDATE_IMAGE = "first_image";
	/**
	 * 第一次登陆prefix
	 */
	private static final String FIRST_LOGIN_PREFNAME = "first_login";
	/**
	 * 引导页面 prefix
	 */
	private static final String USER_FIRST_LOGIN_PREFIX = "user_first_login_prefix";

	private static final String USER_INTRODUCE_VERSION_PREFIX = "user_introduce_version_prefix";

	/**
	 * 当前页面状态 pref
	 */
	private static final String CURRENT_USER_PROMPT_PREFIX = "current_user_prompt";
	private static final String CURRENT_USER_TYPE_PREFIX = "current_user_type";
	private static final String CURRENT_USER_CIRCLES_PROMPT_PREFIX = "current_user_circles_prompt";

	/**
	 * 记录上次页面刷新 pref
	 */
	private static final String LAST_TOPIC_REFRESH_TS_PREFIX = "last_refresh_timestamp";
	private static final String LAST_COMMENT_REFRESH_TS_PREFIX = "last_commment_timestamp";
	private static final String LAST_PRAISE_REFRESH_TS_PREFIX = "last_praise_timestamp";
	private static final String LAST_RECMMEND_REFRESH_TS_PREFIX = "last_recmmend_timestamp";
	private static final String LAST_SELECTED_GROUP_ID_PREFIX = "last_selected_groupid";
	private static final String LAST_SELECTED_GROUP_NAME_PREFIX = "last_selected_group_name";

	private static final String LAST_SELECTED_CLASS_ID_PREFIX = "last_selected_classid";

	/**
	 * 新match标记 prefix
	 */
	private static final String HAS_NEWMATCH_PREFIX = "has_new_match_";
	private static final String HAS_NEWZAN_PREFIX = "has_new_zan_";

	public static final String LOGIN_TYPE_KEY = "logintype";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "passwd";
	private static final String FIRST_USING_KEY = "first_using";
	/**
	 * im是否第一次使用标记
	 */
	private static final String FIRST_IM_KEY = "is_first_im";

	private static final String TAB_INDEX = "tab_index";
	// show the relation dialog, when use it first
	private static final String RELATION_SCORE = "re_score";

	/**
	 * Joins String[] fields into one stored string. It is a regex metacharacter, so splitting must
	 * go through Pattern.quote.
	 */
	private static final String PHOTO_SPLIT = "$";

	private static final String USER_PREFERENCES_NAME = "user_pref";
	/**
	 * The User, search and condition objects each prefix their field names with one of these, so a
	 * field called "name" is stored as "user_name", "search_name" or "condition_name".
	 */
	private static final String USER_KEY_PRE = "user_";

	private static final String SEARCH_PREFERENCES_NAME = "search_pref";
	private static final String SEARCH_KEY_PRE = "search_";

	private static final String CONDITION_PREFERENCES_NAME = "condition_pref";
	private static final String CONDITION_KEY_PRE = "condition_";

	public static final String CIRCLE_PREFERENCES_NAME = "shouxin_circle_pref";

	private static final String BIAOBAI_KEY = "biaobai";

	private static final String DUBAI_KEY = "dubai";

	/**
	 * Sentinels used as the read default for int, Integer and Long fields. A stored -1 cannot be
	 * told apart from a missing key, so it reads back as "no value".
	 */
	public final static int NULL_INT = -1;
	public final static long NULL_LONG = -1;

	private static final String NAME_BASE_INFO = "base_info";

	public static final String KEY_USS = "uss";
	private static final String TOKEN_PREFERENCES_NAME = "weibo_token";

	private static final String KEY_HAS_USER_INFO = "has_user_info";
	private static final String KEY_HAS_CONDITION = "has_condition";
	/**
	 * These two keys work as a pair: the date records the day that the boolean applies to, and the
	 * boolean is ignored on any other day.
	 */
	private static final String KEY_MATCH_RESULT_DATE = "match_date";
	private static final String KEY_MATCH_RESULT_VALUE = "match_value";
	private static final String KEY_AUTO_LOGIN = "auto_login";

	/**
	 * Writes one platform's token under keys that begin with platName, so tokens for different
	 * platforms sit side by side in the same file.
	 */
	public static void keepAccessToken(Context context, String platName,
			OauthAccessToken accessToken) {
		SharedPreferences sp = context.getSharedPreferences(
				TOKEN_PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Names are joined with no separator: platName "qq" gives "qqaccess_token",
		// "qqrefresh_token" and "qqexpires_in".
		editor.putString(platName + "access_token", accessToken.getToken());
		editor.putString(platName + "refresh_token",
				accessToken.getRefreshToken());
		editor.putLong(platName + "expires_in", accessToken.getExpiresTime());
		// The open id is written only for the exact lower-case string "qq"; readAccessToken
		// follows the same rule when it reads.
		if (platName.equals("qq")) {
			editor.putString(platName + "openid", accessToken.getOpenId());
		}
		editor.commit();
	}

	/**
	 * clear() removes the tokens of every platform in the token file, not just one.
	 */
	public static void clearToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				TOKEN_PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 清除用户名和密码还有token
	 */
	public static void clearUserLoginInfo() {
		Context context = App.getInstance();
		clearToken(context);
		SharedPreferences sp = getOtherPref(context);
		// The credentials are set to empty strings rather than removed; hasNameAndPassword treats
		// an empty value as absent, so the result is the same.
		sp.edit().putString(USERNAME, "").putString(PASSWORD, "").commit();
	}

	/**
	 * Always returns a new object. When nothing is stored, the tokens are "" and the expiry is 0,
	 * and the open id is left unset for any platform other than "qq".
	 */
	public static OauthAccessToken readAccessToken(Context context,
			String platName) {
		OauthAccessToken accessToken = new OauthAccessToken();
		SharedPreferences sp = context.getSharedPreferences(
				TOKEN_PREFERENCES_NAME, Context.MODE_PRIVATE);
		accessToken.setToken(sp.getString(platName + "access_token", ""));
		accessToken.setRefreshToken(sp
				.getString(platName + "refresh_token", ""));
		accessToken.setExpiresTime(sp.getLong(platName + "expires_in", 0));
		if (platName.equals("qq")) {
			accessToken.setOpenId(sp.getString(platName + "openid", ""));
		}
		return accessToken;
	}

	/**
	 * 是否保存了登陆用户的详细信息了
	 * 
	 * @return
	 */
	public static boolean hasUserInfo() {
		return getOtherPref().getBoolean(KEY_HAS_USER_INFO, false);
	}

	/**
	 * 有没有保存有登陆用户的详细信息了
	 * 
	 * @param has
	 */
	public static void setUserInfo(boolean has) {
		SharedPreferences sp = getOtherPref();
		sp.edit().putBoolean(KEY_HAS_USER_INFO, has).commit();
	}

	/**
	 * 是否保存了登陆用户的匹配条件
	 * 
	 * @return
	 */
	public static boolean hasCondition() {
		return getOtherPref().getBoolean(KEY_HAS_CONDITION, false);
	}

	/**
	 * 设置有登陆用户的匹配条件
	 * 
	 * @param has
	 */
	public static void setCondition(boolean has) {
		SharedPreferences sp = getOtherPref();
		sp.edit().putBoolean(KEY_HAS_CONDITION, has).commit();
	}

	private static SharedPreferences getOtherPref() {
		return getOtherPref(App.getInstance());
	}

	/**
	 * Every read and write of the other file goes through this wrapper. Writers that skip it and
	 * use the raw file could store values that the readers here do not read back the same way.
	 */
	private static SharedPreferences getOtherPref(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				OTHER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return new EncryptPasswordSharedPreferences(sp);
	}

	/**
	 * One-shot flag: the first call returns true and stores false, so every later call returns
	 * false. isShowRelationDialog, isFirstIm and isFirstUsing follow the same pattern with their
	 * own keys.
	 */
	public static boolean isFirstUpdateImages(Context context) {
		SharedPreferences sp = getOtherPref(context);

		boolean first = sp.getBoolean(FIREST_UPDATE_IMAGE, true);
		if (first == true) {
			Editor editor = sp.edit();
			editor.putBoolean(FIREST_UPDATE_IMAGE, false);
			editor.commit();
		}

		return first;
	}

	public static boolean isShowRelationDialog() {
		SharedPreferences sp = getOtherPref();
		boolean r = sp.getBoolean(RELATION_SCORE, true);
		if (r) {
			sp.edit().putBoolean(RELATION_SCORE, false).commit();
		}
		return r;
	}

	public static int getTabIndex(Context context) {
		SharedPreferences sp = getOtherPref(context);
		return sp.getInt(TAB_INDEX, 0);
	}

	public static void saveTabIndex(Context context, int index) {
		SharedPreferences sp = getOtherPref(context);
		sp.edit().putInt(TAB_INDEX, index).commit();
	}

	public static void saveNameAndPassword(Context context, String name,
			String password) {
		SharedPreferences sp = getOtherPref(context);
		sp.edit().putString(USERNAME, name).putString(PASSWORD, password)
				.commit();
	}

	/**
	 * Both values must be non-null and non-empty; after clearUserLoginInfo both are "", so this
	 * returns false.
	 */
	public static boolean hasNameAndPassword(Context context) {
		String name = getLoginUsername(context);
		String password = getLoginPassword(context);

		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password);
	}

	public static String getLoginUsername(Context context) {
		SharedPreferences sp = getOtherPref(context);
		// Returns null when no name has ever been saved, and "" after clearUserLoginInfo.
		String name = sp.getString(USERNAME, null);
		return name;
	}

	public static String getLoginPassword(Context context) {
		SharedPreferences sp = getOtherPref(context);
		String password = sp.getString(PASSWORD, null);
		return password;
	}

	public static int getLoginType(Context context) {
		SharedPreferences sp = getOtherPref(context);
		return sp.getInt(LOGIN_TYPE_KEY, 0);
	}

	public static void setLoginType(Context context, int loginType) {
		SharedPreferences sp = getOtherPref(context);
		sp.edit().putInt(LOGIN_TYPE_KEY, loginType).commit();
	}

	private static SharedPreferences getUserPref() {
		return getUserPref(App.getInstance());
	}

	private static SharedPreferences getUserPref(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp;
	}

	/**
	 * Builds a fresh User and fills each declared field from its "user_"-prefixed key. Fields
	 * whose key is missing keep the values that the User constructor gave them.
	 */
	public static User getUser() {
		SharedPreferences sp = getUserPref();

		User user = new User();
		Field[] fields = User.class.getDeclaredFields();
		Field field;
		String fName;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			fName = USER_KEY_PRE + field.getName();
			setFieldValue(sp, user, field, fName);
		}
		return user;
	}

	/**
	 * Sets one field from the preferences according to its declared type. Types not handled below
	 * are skipped, and any reflection failure is swallowed, which leaves the field as it was.
	 */
	private static void setFieldValue(SharedPreferences sp, Object data,
			Field field, String fName) {
		Class fClazz = field.getType();
		if (fClazz == int.class) {
			// A missing key and a stored -1 both read as NULL_INT, so the primitive field keeps
			// its current value in either case.
			int value = sp.getInt(fName, NULL_INT);
			if (value != NULL_INT) {
				try {
					field.setInt(data, value);
				} catch (Exception e) {

				}
			}

		} else if (fClazz == String.class) {
			// A missing key gives null, which overwrites any value the field was built with.
			String value = sp.getString(fName, null);
			try {
				field.set(data, value);
			} catch (Exception e) {
			}
		} else if (fClazz == Double.class) {
			String value = sp.getString(fName, null);
			try {
				// Doubles are stored as strings. A missing key passes null to parseDouble, which
				// throws; the exception is swallowed and the field is left unchanged.
				field.set(data, Double.parseDouble(value));
			} catch (Exception e) {
			}

		} else if (fClazz == Integer.class) {
			// A missing key or a stored -1 sets the field to null; any other number, for example
			// 5, is boxed and set.
			int value = sp.getInt(fName, NULL_INT);
			Number setValue = null;
			if (value != NULL_INT) {
				setValue = value;
			}
			try {
				field.set(data, setValue);
			} catch (Exception e) {
			}

		} else if (fClazz == Long.class) {
			long value = sp.getLong(fName, NULL_LONG);
			Number setValue = null;
			if (value != NULL_LONG) {
				setValue = value;
			}
			try {
				field.set(data, setValue);
			} catch (Exception e) {
			}
		} else if (fClazz == String[].class) {
			// The joined string is split back into parts: "a$b$c" becomes {"a","b","c"}. A stored
			// empty string comes back as a one-element array holding "".
			String setValue = sp.getString(fName, null);
			if (setValue != null) {
				String[] value = setValue.split(Pattern.quote(PHOTO_SPLIT));
				try {
					field.set(data, value);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * A null info returns without writing anything. Unlike User and the search and condition
	 * objects, BasicInfo keys are the bare field names, with no prefix.
	 */
	public static void saveBaseInfo(BasicInfo info) {
		if (info == null) {
			return;
		}
		Context mContext = App.getInstance();
		SharedPreferences sp = mContext.getSharedPreferences(NAME_BASE_INFO,
				Context.MODE_PRIVATE);
		Field[] fields = info.getClass().getDeclaredFields();
		Editor editor = sp.edit();
		for (Field field : fields) {
			// Makes private fields readable here, and in getBasicInfo makes them writable, before
			// the reflective access.
			field.setAccessible(true);
			String fName = field.getName();
			saveFieldValue(info, editor, field, fName);
		}
		editor.commit();
	}

	public static BasicInfo getBasicInfo() {
		Context mContext = App.getInstance();
		SharedPreferences sp = mContext.getSharedPreferences(NAME_BASE_INFO,
				Context.MODE_PRIVATE);
		// Always returns a new object, even when the base_info file is empty; fields with no
		// stored key keep their defaults.
		BasicInfo info = new BasicInfo();
		Field[] fields = info.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String fName = field.getName();
			setFieldValue(sp, info, field, fName);
		}

		return info;
	}

	public static void clearBaseInfo() {
		Context mContext = App.getInstance();
		SharedPreferences sp = mContext.getSharedPreferences(NAME_BASE_INFO,
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * Writes every field through one editor and commits once at the end. A null user writes
	 * nothing.
	 */
	public static void saveUser(User user) {
		if (user == null) {
			return;
		}

		SharedPreferences sp = getUserPref();
		Editor editor = sp.edit();

		Field[] fields = User.class.getDeclaredFields();
		Field field;
		String fName;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			fName = USER_KEY_PRE + field.getName();
			saveFieldValue(user, editor, field, fName);

		}
		editor.commit();
	}

	/**
	 * 删除用户信息缓存
	 */
	public static void deleteUser() {
		SharedPreferences sp = getUserPref();
		sp.edit().clear().commit();
	}

	/**
	 * Converts one field into a preference entry by its type. A null boxed value, String or array
	 * writes nothing, so a value stored earlier under that key stays in the file and is read back
	 * later. Any reflection error is swallowed and the field is skipped.
	 */
	private static void saveFieldValue(Object data, Editor editor, Field field,
			String fName) {
		Class fClazz = field.getType();
		// Primitive ints are always written, including -1, which setFieldValue later treats as no
		// value.
		if (fClazz == int.class) {
			try {
				int value = field.getInt(data);

				editor.putInt(fName, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (fClazz == String.class) {
			String fValue;
			try {
				fValue = (String) field.get(data);
				if (fValue != null) {
					editor.putString(fName, fValue);
				}

			} catch (Exception e) {

			}

		} else if (fClazz == Long.class) {
			Long fValue;
			try {
				fValue = (Long) field.get(data);
				if (fValue != null) {
					editor.putLong(fName, fValue);
				}

			} catch (Exception e) {

			}

		} else if (fClazz == Double.class) {
			Double fValue;
			try {
				fValue = (Double) field.get(data);
				if (fValue != null) {
					// SharedPreferences has no double type, so the value is stored as its
					// String.valueOf text and parsed back in setFieldValue.
					editor.putString(fName, String.valueOf(fValue));
				}

			} catch (Exception e) {

			}
		} else if (fClazz == Integer.class) {
			Integer fValue;
			try {
				fValue = (Integer) field.get(data);
				if (fValue != null) {
					editor.putInt(fName, fValue);
				}

			} catch (Exception e) {

			}
		} else if (fClazz == String[].class) {
			String[] fValue;
			try {
				fValue = (String[]) field.get(data);
				if (fValue != null) {
					// Elements are joined with PHOTO_SPLIT and no trailing separator:
					// {"x.jpg","y.jpg"} becomes "x.jpg$y.jpg". An element that itself contains "$"
					// is split into two parts when it is read back.
					StringBuilder set = new StringBuilder();

					int size = fValue.length;

					for (int i = 0; i < size; i++) {
						set.append(fValue[i]);
						if (i < (size - 1)) {
							set.append(PHOTO_SPLIT);
						}
					}
					editor.putString(fName, set.toString());
				}

			} catch (Exception e) {

			}
		}
	}

	private static SharedPreferences getSearchPref() {
		return getSearchPref(App.getInstance());
	}

	private static SharedPreferences getSearchPref(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SEARCH_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp;
	}

	/**
	 * Loads the saved search from "search_"-prefixed keys, using the same reflective rules as
	 * getUser.
	 */
	public static SearchQuery getSearchQuery() {
		SharedPreferences sp = getSearchPref();

		SearchQuery data = new SearchQuery();
		Field[] fields = SearchQuery.class.getDeclaredFields();
		Field field;
		String fName;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			fName = SEARCH_KEY_PRE + field.getName();
			setFieldValue(sp, data, field, fName);
		}
		return data;
	}

	public static void saveSearchQuery(SearchQuery data) {
		if (data == null) {
			return;
		}
		SharedPreferences sp = getSearchPref();
		Editor editor = sp.edit();

		Field[] fields = SearchQuery.class.getDeclaredFields();
		Field field;
		String fName;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			fName = SEARCH_KEY_PRE + field.getName();
			saveFieldValue(data, editor, field, fName);
		}
		editor.commit();
	}

	private static SharedPreferences getConditionPref() {
		return getConditionPref(App.getInstance());
	}

	private static SharedPreferences getConditionPref(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONDITION_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp;
	}

	/**
	 * Loads the saved condition from "condition_"-prefixed keys; the hasCondition flag in the
	 * other file records whether a condition was last saved as non-empty.
	 */
	public static DemondAnother getDemondAnother() {
		SharedPreferences sp = getConditionPref();

		DemondAnother data = new DemondAnother();
		Field[] fields = DemondAnother.class.getDeclaredFields();
		Field field;
		String fName;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			fName = CONDITION_KEY_PRE + field.getName();
			setFieldValue(sp, data, field, fName);
		}

		return data;
	}

	public static void saveDemondAnother(DemondAnother data) {

		// A null or empty condition clears the hasCondition flag and resets today's match result.
		// It returns before writing, so the condition keys stored earlier stay in place.
		if (data == null || data.isEmpty()) {
			setCondition(false);
			resetMatchResult();
			return;
		}

		// The flag is committed before the fields. If the field writes fail, hasCondition is
		// already true.
		setCondition(true);

		SharedPreferences sp = getConditionPref();
		Editor editor = sp.edit();

		Field[] fields = DemondAnother.class.getDeclaredFields();
		Field field;
		String fName;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			fName = CONDITION_KEY_PRE + field.getName();
			saveFieldValue(data, editor, field, fName);
		}
		editor.commit();
	}

	/**
	 * 当有的时候更新匹配结果
	 * 
	 * @param haveResult
	 */
	public static void updateMatchResult(boolean haveResult) {
		// Keeps a per-day boolean. Example on the same day: stored false, then a call with true
		// stores true; a later call with false leaves it true. On a new day, any call replaces
		// both the date and the value.
		String date = getTodayStr();
		SharedPreferences sp = getOtherPref();
		String oldDate = sp.getString(KEY_MATCH_RESULT_DATE, null);

		if (date.equals(oldDate)) {
			if (haveResult) {
				boolean hasMatchResult = sp.getBoolean(KEY_MATCH_RESULT_VALUE,
						false);
				if (!hasMatchResult) {
					sp.edit().putBoolean(KEY_MATCH_RESULT_VALUE, haveResult)
							.commit();
				}
			}
		} else {
			// The first call on a new day, or with no stored date, records today and takes
			// haveResult as is, even when it is false.
			sp.edit()
					.putString(KEY_MATCH_RESULT_DATE, date)
					.putBoolean(KEY_MATCH_RESULT_VALUE, haveResult).commit();
		}
	}

	/**
	 * 重置当日的匹配结果
	 */
	public static void resetMatchResult() {
		String date = getTodayStr();
		SharedPreferences sp = getOtherPref();
		String oldDate = sp.getString(KEY_MATCH_RESULT_DATE, null);
		// Either branch ends with today's date stored and the value false.
		if (date.equals(oldDate)) {
			sp.edit().putBoolean(KEY_MATCH_RESULT_VALUE, false).commit();
		} else {
			sp.edit()
					.putString(KEY_MATCH_RESULT_DATE, date)
					.putBoolean(KEY_MATCH_RESULT_VALUE, false).commit();
		}
	}

	/**
	 * 当日是否有了匹配结果
	 * 
	 * @return
	 */
	public static boolean isTodayHaveMathResult() {
		String date = getTodayStr();
		SharedPreferences sp = getOtherPref();
		String oldDate = sp.getString(KEY_MATCH_RESULT_DATE, null);
		// A result stored on an earlier day counts as false without being rewritten.
		if (date.equals(oldDate)) {
			return sp.getBoolean(KEY_MATCH_RESULT_VALUE, false);
		} else {
			return false;
		}
	}

	private static String getTodayStr() {
		// Formats the current local date as yyyy-MM-dd in the device's default time zone; the
		// three match-result methods compare these strings for equality.
		Calendar c = Calendar.getInstance();
		String date = DateFormat.format("yyyy-MM-dd", c).toString();
		return date;
	}

	/**
	 * 是不是自动登陆
	 * 
	 * @return
	 */
	public static boolean isAutoLogin() {
		return getOtherPref().getBoolean(KEY_AUTO_LOGIN, false);
	}

	/**
	 * 设置是否需要自动登陆
	 * 
	 * @param auto
	 */
	public static void setAutoLogin(boolean auto) {
		SharedPreferences sp = getOtherPref();
		sp.edit().putBoolean(KEY_AUTO_LOGIN, auto).commit();
	}

	private static final String GEO_DB_PREFNAME = "geo_db";
	private static final String GEO_DB_INIT_KEY = "geo_init";

	private static SharedPreferences getGeoDBPref() {
		return getGeoDBPref(App.getInstance());
	}

	private static SharedPreferences getGeoDBPref(Context context) {
		SharedPreferences pref = context.getSharedPreferences(GEO_DB_PREFNAME,
				Context.MODE_PRIVATE);
		return pref;
	}

	/**
	 * check whether the geo db is initialized or not
	 * 
	 * @return
	 */
	public static boolean isGeoDBInitialized() {
		SharedPreferences pref = getGeoDBPref();
		boolean result = pref.getBoolean(GEO_DB_INIT_KEY, false);
		return result;
	}

	/**
	 * set the geo db is initialized
	 */
	public static void setGeoDBInitialized() {
		SharedPreferences pref = getGeoDBPref();
		Editor editor = pref.edit();
		editor.putBoolean(GEO_DB_INIT_KEY, true);
		editor.commit();
	}

	private static SharedPreferences getFirstLoginPref() {
		return getFirstLoginPref(App.getInstance());
	}

	private static SharedPreferences getFirstLoginPref(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				FIRST_LOGIN_PREFNAME, Context.MODE_PRIVATE);
		return pref;
	}

	/**
	 * check whether the user has ever logon into the current device
	 * 
	 * @param uname
	 * @return
	 */
	public static boolean hasUserLoginBefore(String uname) {
		SharedPreferences pref = getFirstLoginPref();
		// The key is "login_" joined directly to the user name, so every user has a separate flag
		// in the first_login file.
		boolean result = pref.getBoolean(LOGIN_PREFIX + uname, false);
		return result;
	}

	/**
	 * store the user has logon
	 * 
	 * @param uname
	 */
	public static void setUserHasLogin(String uname) {
		SharedPreferences pref = getFirstLoginPref();
		Editor editor = pref.edit();
		editor.putBoolean(LOGIN_PREFIX + uname, true);
		editor.commit();
	}

	/**
	 * 是否第一次使用在聊天中使用
	 * 
	 * @return
	 */
	public static boolean isFirstIm() {
		SharedPreferences pref = getOtherPref();
		boolean first = pref.getBoolean(FIRST_IM_KEY, true);
		if (first == true) {
			pref.edit().putBoolean(FIRST_IM_KEY, false).commit();
		}

		return first;
	}

	private static SharedPreferences getMSGHeadPref() {
		return getMSGHeadPref(App.getInstance());
	}

	private static SharedPreferences getMSGHeadPref(Context context) {
		SharedPreferences pref = context.getSharedPreferences(MSG_LIST_HEAD,
				Context.MODE_PRIVATE);
		return pref;
	}

	public static String getMsgHead() {
		SharedPreferences pref = getMSGHeadPref();
		// The msg_head file holds two per-user entries: the head path under HEAD_PREFIX and the
		// operation URL under OP_PREFIX. Both read null when unset.
		String result = pref.getString(HEAD_PREFIX
				+ App.getInstance().getUname(), null);
		return result;
	}

	public static void setMsgHead(String path) {
		SharedPreferences pref = getMSGHeadPref();
		Editor editor = pref.edit();
		editor.putString(HEAD_PREFIX + App.getInstance().getUname(), path);
		editor.commit();
	}

	public static String getOperationUrl() {
		SharedPreferences pref = getMSGHeadPref();
		String result = pref.getString(OP_PREFIX + App.getInstance().getUname(),
				null);
		return result;
	}

	public static void setOperationUrl(String url) {
		SharedPreferences pref = getMSGHeadPref();
		Editor editor = pref.edit();
		editor.putString(OP_PREFIX + App.getInstance().getUname(), url);
		editor.commit();
	}

	private static final String LAST_UPDATE = "last_update";

	private static final String UPDATE_PREFIX = "update_";

	private static SharedPreferences getLastUpdatePref() {
		return getLastUpdatePref(App.getInstance());
	}

	private static SharedPreferences getLastUpdatePref(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LAST_UPDATE,
				Context.MODE_PRIVATE);
		return pref;
	}

	public static long getLastUpdate() {
		SharedPreferences pref = getLastUpdatePref();
		// -1 means no update time has been stored for this user.
		long result = pref.getLong(UPDATE_PREFIX
				+ App.getInstance().getUname(), -1);
		return result;
	}

	public static void setLastUpdate(long time) {
		SharedPreferences pref = getLastUpdatePref();
		Editor editor = pref.edit();
		editor.putLong(UPDATE_PREFIX + App.getInstance().getUname(), time);
		editor.commit();
	}

	private static final String AUDIO_SOLO = "audio_solo";

	private static SharedPreferences getAudioSoloPref() {
		return getAudioSoloPref(App.getInstance());
	}

	private static SharedPreferences getAudioSoloPref(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AUDIO_SOLO,
				Context.MODE_PRIVATE);
		return pref;
	}

	public static String getDubaiAudio() {
		SharedPreferences pref = getAudioSoloPref();
		// The audio_solo file holds three per-user strings, keyed by DUBAI_KEY, BIAOBAI_KEY and
		// HEAD_PIC, each joined directly to the user name.
		String result = pref.getString(DUBAI_KEY
				+ App.getInstance().getUname(), null);
		return result;
	}

	public static void setDubaiAudio(String path) {
		SharedPreferences pref = getAudioSoloPref();
		Editor editor = pref.edit();
		editor.putString(DUBAI_KEY + App.getInstance().getUname(), path);
		editor.commit();
	}

	public static String getBiaobaiAudio() {
		SharedPreferences pref = getAudioSoloPref();
		String result = pref.getString(BIAOBAI_KEY
				+ App.getInstance().getUname(), null);
		return result;
	}

	/**
	 * 上次photo的本地url
	 * 
	 * @param path
	 */
	public static void setHeadPic(String path) {
		// The head picture path is stored in the audio_solo file, next to the audio paths, under
		// HEAD_PIC plus the user name.
		SharedPreferences pref = getAudioSoloPref();
		Editor editor = pref.edit();
		editor.putString(HEAD_PIC + App.getInstance().getUname(), path);
		editor.commit();
	}

	/**
	 * 上次photo的本地url
	 * 
	 * @return
	 */
	public static String getHeadPic() {
		SharedPreferences pref = getAudioSoloPref();
		String result = pref.getString(HEAD_PIC + App.getInstance().getUname(),
				null);

		return result;
	}

	public static void setBiaobaiAudio(String path) {
		SharedPreferences pref = getAudioSoloPref();
		Editor editor = pref.edit();
		editor.putString(BIAOBAI_KEY + App.getInstance().getUname(), path);
		editor.commit();
	}

	/**
	 * 是否第一次使用
	 * 
	 * @return
	 */
	public static boolean isFirstUsing() {
		SharedPreferences pref = getOtherPref();
		boolean first = pref.getBoolean(FIRST_USING_KEY, true);
		if (first == true) {
			pref.edit().putBoolean(FIRST_USING_KEY, false).commit();
		}

		return first;
	}

	/**
	 * 是否有了新的callup或者match
	 * 
	 * @return
	 */
	public static boolean hasNewMatch() {
		SharedPreferences sp = getOtherPref();
		return sp.getBoolean(HAS_NEWMATCH_PREFIX
				+ App.getInstance().getUname(), false);
	}

	/**
	 * 设置是否有了新的match
	 * 
	 * @param has
	 */
	public static void setNewMatch(boolean has) {
		SharedPreferences sp = getOtherPref();
		sp.edit()
				.putBoolean(
						HAS_NEWMATCH_PREFIX + App.getInstance().getUname(),
						has).commit();
	}

	public static boolean hasNewZan() {
		SharedPreferences sp = getOtherPref();
		return sp.getBoolean(HAS_NEWZAN_PREFIX + App.getInstance().getUname(),
				false);
	}

	/**
	 * 设置收到新的赞
	 * 
	 * @param has
	 */
	public static void setNewZan(boolean has) {
		SharedPreferences sp = getOtherPref();
		sp.edit()
				.putBoolean(HAS_NEWZAN_PREFIX + App.getInstance().getUname(),
						has).commit();
	}

	private static SharedPreferences getCirclePref(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CIRCLE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp;
	}

	private static SharedPreferences getCirclePref() {
		return getCirclePref(App.getInstance());
	}

	private static final String NOTICE_BANNER_IMAGE_URL = "notice_banner_image_url";
	private static final String NOTICE_BANNER_IMAGE_PATH = "notice_banner_image_path";
	private static final String NOTICE_BANNER_JUMP_URL = "notice_banner_jump_url";

	/***
	 * 得到通告栏图片的 url
	 * 
	 * @return
	 */
	public static String getNoticeBannerImageUrl() {
		return getCirclePref().getString(NOTICE_BANNER_IMAGE_URL, "");
	}

	/***
	 * 设置通告栏图片的 url
	 * 
	 * @param url
	 */
	public static void setNoticeBannerImageUrl(String url) {
		SharedPreferences sp = getCirclePref();
		sp.edit().putString(NOTICE_BANNER_IMAGE_URL, url).commit();
	}

	/***
	 * 得到通告栏图片的本地存储路径
	 * 
	 * @return
	 */
	public static String getNoticeBannerImagePath() {
		return getCirclePref().getString(NOTICE_BANNER_IMAGE_PATH, "");
	}

	/***
	 * 设置通告栏图片的本地存储路径
	 * 
	 * @param path
	 */
	public static void setNoticeBannerImagePath(String path) {
		SharedPreferences sp = getCirclePref();
		sp.edit().putString(NOTICE_BANNER_IMAGE_PATH, path).commit();
	}

	/***
	 * 得到通告栏文字的跳转url
	 * 
	 * @return
	 */
	public static String getNoticeBannerJumpUrl() {
		// When unset, this returns the four-letter string "null", not an empty string and not a
		// Java null, so callers must compare against that text.
		return getCirclePref().getString(NOTICE_BANNER_JUMP_URL, "null");
	}

	/***
	 * 设置通告栏文字的跳转url
	 * 
	 * @param url
	 */
	public static void setNoticeBannerJumpUrl(String url) {
		SharedPreferences sp = getCirclePref();
		sp.edit().putString(NOTICE_BANNER_JUMP_URL, url).commit();
	}

	/**
	 * 判断当前用户是否已经进入过光圈
	 * 
	 * @param username
	 * @return
	 */
	public static boolean hasUserLogined(String username) {
		SharedPreferences sp = getCirclePref();
		// Keys here put an underscore between the prefix and the name, unlike the login_ keys in
		// the first_login file, so the two flags are separate.
		return sp.getBoolean(USER_FIRST_LOGIN_PREFIX + "_" + username, false);
	}

	/**
	 * 记录用户第一次进入光圈
	 */
	public static void recordUserFirstLogin(String username) {
		SharedPreferences sp = getCirclePref();
		sp.edit().putBoolean(USER_FIRST_LOGIN_PREFIX + "_" + username, true)
				.commit();
	}

	/**
	 * 得到上次刷新话题列表的时间戳
	 */
	public static long getLastRefreshTimestamp(long groupid) {
		SharedPreferences sp = getCirclePref();
		// The key is the prefix, the account uid, "_" and the group id, so each account and group
		// pair has its own timestamp; 0 means never refreshed. These timestamp methods read
		// getAccountInfo() with no null check.
		return sp.getLong(
				LAST_TOPIC_REFRESH_TS_PREFIX
						+ App.getInstance().getAccountInfo().uid + "_"
						+ groupid, 0);
	}

	/**
	 * 设置话题列表的刷新时间戳
	 */
	public static void setLastRefreshTimestamp(long groupid, long ts) {
		SharedPreferences sp = getCirclePref();
		sp.edit()
				.putLong(
						LAST_TOPIC_REFRESH_TS_PREFIX
								+ App.getInstance().getAccountInfo().uid + "_"
								+ groupid, ts).commit();
	}

	/**
	 * 得到用户上一次完成引导的版本号
	 */
	public static long getLastIntroduceVersion() {
		SharedPreferences sp = getCirclePref();
		long ts = sp.getLong(
				USER_INTRODUCE_VERSION_PREFIX
						+ App.getInstance().getAccountInfo().uid, 0);
		return ts;
	}

	/**
	 * 设置用户完成引导的版本号
	 */
	public static void setLastIntroduceVersion(long versioncode) {
		SharedPreferences sp = getCirclePref();
		sp.edit()
				.putLong(
						USER_INTRODUCE_VERSION_PREFIX
								+ App.getInstance().getAccountInfo().uid,
						versioncode).commit();
	}

	/**
	 * 得到topic的最新评论时间
	 * 
	 * @param groupId
	 * @return
	 */
	public static long getLastCommentRefreshTimestamp(long groupId) {
		SharedPreferences sp = getCirclePref();
		return sp
				.getLong(
						LAST_COMMENT_REFRESH_TS_PREFIX
								+ App.getInstance().getAccountInfo().uid + "_"
								+ groupId, 0);
	}

	/**
	 * 设置topic的最新评论时间
	 * 
	 * @param groupId
	 * @param ts
	 */
	public static void setLastCommentRefreshTimestamp(long groupId, long ts) {
		SharedPreferences sp = getCirclePref();
		sp.edit()
				.putLong(
						LAST_COMMENT_REFRESH_TS_PREFIX
								+ App.getInstance().getAccountInfo().uid + "_"
								+ groupId, ts).commit();
	}

	/**
	 * 得到最新的赞的时间戳
	 * 
	 * @param groupId
	 * @return
	 */
	public static long getLastPraiseRefreshTimestamp(long groupId) {
		SharedPreferences sp = getCirclePref();
		return sp
				.getLong(
						LAST_PRAISE_REFRESH_TS_PREFIX
								+ App.getInstance().getAccountInfo().uid + "_"
								+ groupId, 0);
	}

	/**
	 * 设置最新的赞的时间戳
	 * 
	 * @param groupId
	 * @param ts
	 */
	public static void setLastPraiseRefreshTimestamp(long groupId, long ts) {
		SharedPreferences sp = getCirclePref();
		sp.edit()
				.putLong(
						LAST_PRAISE_REFRESH_TS_PREFIX
								+ App.getInstance().getAccountInfo().uid + "_"
								+ groupId, ts).commit();
	}

	/**
	 * 得到上次话题刷新的当前最新推荐时间戳
	 * 
	 * @param groupId
	 * @return
	 */
	public static long getLastRecommendRefreshTimestamp(long groupId) {
		SharedPreferences sp = getCirclePref();
		return sp
				.getLong(
						LAST_RECMMEND_REFRESH_TS_PREFIX
								+ App.getInstance().getAccountInfo().uid + "_"
								+ groupId, 0);
	}

	/**
	 * 设置话题刷新的当前最新推荐时间戳
	 * 
	 * @param groupId
	 * @param ts
	 */
	public static void setLastRecommendRefreshTimestamp(long groupId, long ts) {
		SharedPreferences sp = getCirclePref();
		sp.edit()
				.putLong(
						LAST_RECMMEND_REFRESH_TS_PREFIX
								+ App.getInstance().getAccountInfo().uid + "_"
								+ groupId, ts).commit();
	}

	/**
	 * 得到上次选择的光圈ID
	 * 
	 * @return
	 */
	public static long getLastSelectedGroupId() {
		SharedPreferences sp = getCirclePref();
		// With no account info this returns -1 and the setter writes nothing, so the value stays
		// per-uid and a call made with no account never fails here.
		return App.getInstance().getAccountInfo() != null ? sp.getLong(
				LAST_SELECTED_GROUP_ID_PREFIX
						+ App.getInstance().getAccountInfo().uid, -1) : -1;
	}

	/**
	 * 设置上次选择的光圈ID
	 * 
	 * @param groupid
	 */
	public static void setLastSelectedGroupId(long groupid) {
		SharedPreferences sp = getCirclePref();
		if (App.getInstance().getAccountInfo() != null) {
			sp.edit()
					.putLong(
							LAST_SELECTED_GROUP_ID_PREFIX
									+ App.getInstance().getAccountInfo().uid,
							groupid).commit();
		}
	}

	/**
	 * 得到上次选择的光圈NAME
	 * 
	 * @return
	 */
	public static String getLastSelectedGroupName() {
		SharedPreferences sp = getCirclePref();
		return App.getInstance().getAccountInfo() != null ? sp.getString(
				LAST_SELECTED_GROUP_NAME_PREFIX
						+ App.getInstance().getAccountInfo().uid, "") : "";
	}

	/**
	 * 设置上次选择的光圈NAME
	 * 
	 * @param groupName
	 */
	public static void setLastSelectedGroupName(String groupName) {
		SharedPreferences sp = getCirclePref();
		if (App.getInstance().getAccountInfo() != null) {
			sp.edit()
					.putString(
							LAST_SELECTED_GROUP_NAME_PREFIX
									+ App.getInstance().getAccountInfo().uid,
							groupName).commit();
		}
	}

	public static String getLastSelectedClassId() {
		SharedPreferences sp = getCirclePref();
		return App.getInstance().getAccountInfo() != null ? sp.getString(
				LAST_SELECTED_CLASS_ID_PREFIX
						+ App.getInstance().getAccountInfo().uid, "") : "";
	}

	/**
	 * 设置上次选择的班级ID
	 * 
	 * @param classId
	 */
	public static void setLastSelectedClassId(String classId) {
		SharedPreferences sp = getCirclePref();
		if (App.getInstance().getAccountInfo() != null) {
			sp.edit()
					.putString(
							LAST_SELECTED_CLASS_ID_PREFIX
									+ App.getInstance().getAccountInfo().uid,
							classId).commit();
		}
	}

	/**
	 * 当前用户的权限
	 * 
	 * @return
	 */
	public static long getCurrentUserType() {
		SharedPreferences sp = getCirclePref();
		return App.getInstance().getAccountInfo() != null ? sp.getLong(
				CURRENT_USER_TYPE_PREFIX
						+ App.getInstance().getAccountInfo().uid, 0) : 0;
	}

	/**
	 * 设置当前用户的状态
	 * 
	 * @param userType
	 */
	public static void setCurrentUserType(long userType) {
		SharedPreferences sp = getCirclePref();
		if (App.getInstance().getAccountInfo() != null) {
			sp.edit()
					.putLong(
							CURRENT_USER_TYPE_PREFIX
									+ App.getInstance().getAccountInfo().uid,
							userType).commit();
		}
	}

	/**
	 * 得到页面状态，是否弹出了提醒
	 * 
	 * @return
	 */
	public static boolean getPrompt() {
		SharedPreferences sp = getCirclePref();
		// The prompt keys have no uid, so one value is shared by every account on the device. With
		// no account info the getter returns false and the setter does nothing; otherwise the
		// value defaults to true.
		return App.getInstance().getAccountInfo() != null ? sp.getBoolean(
				CURRENT_USER_PROMPT_PREFIX, true) : false;
	}

	/**
	 * 设置状态，是否弹出了提醒
	 * 
	 * @param value
	 *            <br>
	 *            true. 没有弹出提醒<br>
	 *            false. 已经弹出了提醒
	 */
	public static void setPrompt(boolean value) {
		SharedPreferences sp = getCirclePref();
		if (App.getInstance().getAccountInfo() != null) {
			sp.edit()
					.putBoolean(CURRENT_USER_PROMPT_PREFIX, value).commit();
		}
	}

	/**
	 * 得到状态，是否弹出了圈子提醒
	 * 
	 * @return <br>
	 *         true. 没有弹出提醒<br>
	 *         false. 已经弹出了提醒
	 */
	public static boolean getCirclesPrompt() {
		SharedPreferences sp = getCirclePref();
		return App.getInstance().getAccountInfo() != null ? sp.getBoolean(
				CURRENT_USER_CIRCLES_PROMPT_PREFIX, true) : false;
	}

	/**
	 * 设置状态，是否弹出了圈子提醒
	 * 
	 * @param value
	 *            <br>
	 *            true. 没有弹出提醒<br>
	 *            false. 已经弹出了提醒
	 */
	public static void setCirclesPrompt(boolean value) {
		SharedPreferences sp = getCirclePref();
		if (App.getInstance().getAccountInfo() != null) {
			sp.edit()
					.putBoolean(CURRENT_USER_CIRCLES_PROMPT_PREFIX, value)
					.commit();
		}
	}

	public static Profile getProfile() {

		return null;
	}

	private static final String LAST_CONTACT_VERSION_PREFIX = "shouxin_contact_prefix_last_version_2";
	public static final String CONTACT_PREFERENCES_NAME = "shouxin_contact_pref";

	private static SharedPreferences getContactPref(Context context) {
		return context.getSharedPreferences(CONTACT_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences getContactPref() {
		return getContactPref(App.getInstance());
	}

	/**
	 * 得到上次通讯录的版本号
	 * 
	 * @return
	 */
	public static long getLastContactVersion() {
		SharedPreferences sp = getContactPref();
		// -1 means no contact version has been stored for this uid; the account info must be
		// non-null, because it is read without a check.
		return sp.getLong(
				LAST_CONTACT_VERSION_PREFIX
						+ App.getInstance().getAccountInfo().uid, -1);
	}

	/**
	 * 设置通讯录的版本号
	 * 
	 * @param version
	 */
	public static void setLastContactVersion(long version) {
		SharedPreferences sp = getContactPref();
		sp.edit()
				.putLong(
						LAST_CONTACT_VERSION_PREFIX
								+ App.getInstance().getAccountInfo().uid,
						version).commit();
	}

}
