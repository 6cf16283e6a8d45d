/*
 * Keeps the app's persisted settings in the ConfigFileBase store named app_config, behind one
 * lazily created instance. Each getter reads one key and returns a default when the key is absent,
 * and each setter writes that key back. Location, prompt time and timestamp are stored as text and
 * parsed on read. Guide flags use either one boolean per numeric id or a single integer bitmask.
 */
package com.ixrorex.shouxiner;

import com.ixrorex.common.ConfigFileBase;
import com.ixrorex.common.Environment;
import com.ixrorex.shouxiner.hardware.LocationManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AppConfig extends ConfigFileBase {
	/**
	 * The value updateLastIntroduceVersionCode records; getLastIntroduceVersionCode returns 0
	 * until that has been called once.
	 */
	public final static int CURRENT_INTRODUCE_VERSION_CODE = 76;

	static AppConfig mInstance;
	
	/**
	 * 获取Preference设置
	 */
	public static AppConfig getInstance() {
		// The first call constructs the instance, whose constructor runs ConfigFileBase's init();
		// later calls reuse it.
		if (mInstance == null)
			mInstance = new AppConfig();
		return mInstance;
	}

	private AppConfig() {
		init();
	}

	/**
	 * 获取上次登录用户
	 * @return
	 */
	public String getLastLoginUserName() {
		return getProperty(LAST_LOGIN_USER_NAME, null);
	}
	
	/**
	 * 设置最后一次登录用户
	 * @param userId
	 */
	public void setLastLoginUserName(String userId) {
		setProperty(LAST_LOGIN_USER_NAME, userId);
	}
	
	public void setUserNameToSet(String userId) {
		// Reads, changes and writes back the whole set: a null set becomes a new HashSet, and
		// adding an id already present leaves the set unchanged.
		Set<String> set = getHistoryLoginUsers();
		if (set == null) set = new HashSet<String>();
		set.add(userId);
		setProperty(HISTORY_LOGIN_USERS, set);
	}
	
	public Set<String> getHistoryLoginUsers() {
		return getProperty(HISTORY_LOGIN_USERS, (Set) null);
	}
	
	/**
	 * 判断当前登陆用户是否处于第一次登陆
	 * @param userId
	 * @return
	 */
	public boolean getUserIsFirstLogin(String userId) {
		Set<String> set = getHistoryLoginUsers();

		// A user counts as first-login when no history exists yet or the id was never added
		// through setUserNameToSet.
		if (set == null || !set.contains(userId)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 设置最后一次登录用户密码
	 * @param password
	 */
	public void setLastLoginUserPwd(String password) {
		setProperty(LAST_LOGIN_USER_PWD, password);
	}
	
	/**
	 * 获取上次登录用户密码
	 * @return
	 */
	public String getLastLoginUserPwd() {
		return getProperty(LAST_LOGIN_USER_PWD, null);
	}
	
	/**
	 * 设置是否停止推送服务(MODULE_XMPP)
	 * @param stopped
	 */
	public void setXmppPushServiceStop(boolean stopped) {
		setProperty(XMPP_PUSHSERVICE_STOP, stopped);
	}
	
	/**
	 * 获得是否停止推送服务(MODULE_XMPP)
	 * @return
	 */
	public boolean getXmppPushServiceStop() {
		// Defaults to true, so the XMPP push service counts as stopped until a value is written.
		return getProperty(XMPP_PUSHSERVICE_STOP, true);
	}
	
	/**
	 * 设置是否停止推送服务(MODULE_NETTY)
	 * @param stopped
	 */
	public void setNettyPushServiceStop(boolean stopped) {
		setProperty(NETTY_PUSHSERVICE_STOP, stopped);
	}
	
	/**
	 * 获得是否停止推送服务(MODULE_NETTY)
	 * @return
	 */
	public boolean getNettyPushServiceStop() {
		// Same default as the XMPP flag: stopped until a value is written.
		return getProperty(NETTY_PUSHSERVICE_STOP, true);
	}
	
	/**
	 * 设置心跳验证次数
	 * 
	 * @param count
	 */
	public void setHeartBeatCount(int count) {
		setProperty(HEART_BEAT_COUNT, count);
	}
	
	/**
	 * 获得心跳验证次数
	 * 
	 * @return
	 */
	public int getHeartBeatCount() {
		return getProperty(HEART_BEAT_COUNT, 0);
	}

	/***
	 * 功能：获取上一次显示的引导页面的版本号
	 * param
	 * return
	 */
	public int getLastIntroduceVersionCode() {
		return getProperty(INTRODUCE_VERSION_CODE, 0);
	}

	/***
	 * 功能：更新引导图的版本号为最新的版本
	 * param
	 * return
	 */
	public void updateLastIntroduceVersionCode() {
		setProperty(INTRODUCE_VERSION_CODE, CURRENT_INTRODUCE_VERSION_CODE);
	}
	
	/**
	 * 获取服务电话
	 */
	public String getServiceTel() {
		return getProperty(SERVICE_TEL, "4000000000");
	}
	
	/**
	 * 设置服务电话
	 */
	public void setServiceTel(String tel) {
		setProperty(SERVICE_TEL, tel);
	}
	
	/**
	 * set消息提醒
	 * @param alerting
	 */
	public void setAlerting(Boolean alerting) {
		setProperty(ALERTING, alerting);
	}
	
	/**
	 * is让提醒
	 * @return
	 */
	public Boolean getAlerting() {
		return getProperty(ALERTING, true);
	}
	
	/**
	 * set消息震动
	 * @param vibrate
	 */
	public void setVibrate(Boolean vibrate) {
		setProperty(SHAKE, vibrate);
	}
	
	/**
	 * is震动
	 * @return
	 */
	public Boolean getVibrate() {
		return getProperty(SHAKE, true);
	}
	
	/**
	 * 设置群更新时间
	 * @param time
	 */
	public void setGroupUpdateTime(long time) {
		setProperty(GROUP_UPDATE_TIME, time);
	}
	
	/**
	 * 获取群更新时间
	 * @return
	 */
	public long getGroupUpdateTime() {
		// With no stored value, each call returns the current time, so the result changes from
		// call to call.
		return getProperty(GROUP_UPDATE_TIME, new Date().getTime());
	}

	public boolean isNewGuideFlag(int id) {
		// The key is the decimal id, e.g. id 12 uses key "12", and it shares the store with the
		// named keys below.
		return getProperty("" + id, false);
	}

	public void setNewGuideFlag(int id) {
		setProperty("" + id, true);
	}

	public boolean isContainFeatureGuideFlag(int flag) {
		int intro = getProperty(FEATURE_GUIDE_FLAG, 0);

		// True only when every bit of flag is set; e.g. a stored 5 (binary 101) gives true for
		// flag 4 and false for flag 6, and flag 0 always gives true.
		return (intro & flag) == flag;
	}

	public boolean setFeatureGuideFlag(int flag) {
		if (flag == -1) {
			// Passing -1 marks all low 12 bits: Integer.MAX_VALUE (2^31-1) shifted right by 19 is
			// 4095.
			flag = Integer.MAX_VALUE >> 19;
		}
		boolean ret = false;
		int intro = getProperty(FEATURE_GUIDE_FLAG, 0);

		// Writes and returns true only when at least one bit is new; e.g. a stored 5 with flag 6
		// stores 7 and returns true, and repeating flag 6 returns false without writing.
		if ((intro & flag) != flag) {
			setProperty(FEATURE_GUIDE_FLAG, flag | intro);
			ret = true;
		}

		return ret;
	}
	
	/**
	 * 设置定位的经纬度
	 * @param longitudeLatitude
	 */
	public void setLocation(LocationManager.LongitudeLatitude longitudeLatitude) {
		// Stored as text by string concatenation; getLocation parses the values back with
		// Double.parseDouble.
		setProperty(LOCATION_LONGITUDE, longitudeLatitude.longitude+"");
		setProperty(LOCATION_LATITUDE, longitudeLatitude.latitude+"");
	}
	
	/**
	 * 获得定位的经纬度
	 * @return
	 */
	public LocationManager.LongitudeLatitude getLocation() {
		LocationManager.LongitudeLatitude longitudeLatitude = new LocationManager.LongitudeLatitude();
		// Unset coordinates default to "0", giving 0.0 for both longitude and latitude.
		longitudeLatitude.longitude = Double.parseDouble(getProperty(LOCATION_LONGITUDE, "0"));
		longitudeLatitude.latitude = Double.parseDouble(getProperty(LOCATION_LATITUDE, "0"));
		return longitudeLatitude;
	}
	
	/**
	 * 设置上次提示打开位置功能的时间
	 * @param time
	 */
	public void setLocationPromptDate(long time) {
		setProperty(SET_LOCATION_PROMPT_DATE, time+"");
	}
	
	/**
	 * 获得上次提示打开位置功能的时间
	 * @return
	 */
	public long getLocationPromptDate() {
		// Returns 0 when never set; setLocationPromptDate stores the value as a decimal string.
		return Long.parseLong(getProperty(SET_LOCATION_PROMPT_DATE, "0"));
	}

    public void setUpdateVersion(String version) {
        setProperty(UPDATE_VERSION, version);
    }

    public String getUpdateVersion() {
        // With no stored value, this returns whatever Environment.getPackageVersionName reports.
        return getProperty(UPDATE_VERSION, Environment.getPackageVersionName());
    }

    public void setDeviceId(String deviceId) {
        setProperty(DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return getProperty(DEVICE_ID, "");
    }

    public void setTsInfo(long ts) {
        setProperty(TIME_STAMP, "" + ts);
    }

    public long getTsInfo() {
        // Stored as text by setTsInfo and parsed back here; returns 0 when never set.
        return Long.parseLong(getProperty(TIME_STAMP, "0"));
    }

	@Override
	protected String getConfigFilePath() {
		// Name of the backing store that ConfigFileBase uses for every key in this class.
		return "app_config";
	}

	private static final String LAST_LOGIN_USER_NAME = "last_login_user_name";

	private static final String HISTORY_LOGIN_USERS = "history_login_users";
	
	private static final String LAST_LOGIN_USER_PWD = "last_login_user_pwd";

	private static final String XMPP_PUSHSERVICE_STOP = "xmpp_pushservice_stop";

	private static final String HEART_BEAT_COUNT = "heart_beat_count";

	private static final String NETTY_PUSHSERVICE_STOP = "netty_pushservice_stop";

	/**
	 * The key text differs from the constant's name; stored bitmasks are read through this exact
	 * key, so changing the text would reset them.
	 */
	private static final String FEATURE_GUIDE_FLAG = "personal_home_introduce";

	private static final String INTRODUCE_VERSION_CODE = "introduce_version_code";

	private static final String SERVICE_TEL = "service_tel";
	
	private static final String ALERTING = "alerting";
	
	private static final String SHAKE = "shake";
	
	private static final String GROUP_UPDATE_TIME = "group_update_time";
	
	private static final String LOCATION_LONGITUDE = "longitude";
	
	private static final String LOCATION_LATITUDE = "latitude";
	
	private static final String SET_LOCATION_PROMPT_DATE = "prompt_date";

    private static final String UPDATE_VERSION = "update_version";

    private static final String DEVICE_ID = "device_id";

    private static final String TIME_STAMP = "ts";
}
