package com.lanratix.shouxinparent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.common.ApplicationBase;
import com.lanratix.shouxinparent.biz.activity.LoginActivity;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.data.ClientInfo;
import com.lanratix.shouxinparent.json.AccountInfo;
import com.lanratix.shouxinparent.json.CoinConfig;
import com.lanratix.shouxinparent.json.MyCoins;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.service.PushCommand;
import com.lanratix.shouxinparent.userinfomanager.IUserInfoReadyCallback;
import com.lanratix.shouxinparent.userinfomanager.UserInfoManager;
import com.lanratix.shouxinparent.userinfomanager.UserInfoUpdateTask;
import com.lanratix.util.PrefUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 旧版（6.7.x）的应用对象。清单里的 Application 仍是 com.ixrorex.shouxiner.App，
 * 所以这里不由系统创建：getInstance() 第一次调用时建一个实例，挂在正在运行的应用的 Context 上。
 */
public class App extends ApplicationBase {
	private static final String TAG = "App";

	private static final String ACCOUNT_PREF = "shouxin_account";
	private static final String COOKIE_PREF = "shouxin_cookie";
	private static final String LOGIN_URL = "https://www.app.example/mapi/login";

	private static volatile App sInstance;
	private static final ExecutorService sUserInfoExecutor = Executors.newSingleThreadExecutor();
	private static MediaPlayer sPlayer;
	private static volatile boolean sRelogining;

	private AccountInfo mAccountInfo;
	private int mNetworkType = -1;
	private UserInfoManager mUserInfoManager;

	public Profile mProfile;
	public User mUser;
	public CoinConfig mCoinConfig;
	public MyCoins mMyCoins;
	public ClientInfo localClientInfo;

	public interface LocationInterface {
		void onReceiveLocation(double latitude, double longitude);
	}

	public static App getInstance() {
		if (sInstance == null) {
			synchronized (App.class) {
				if (sInstance == null) {
					App app = new App();
					app.attachBaseContext(com.ixrorex.common.view.ApplicationBase.getAppContext());
					app.onCreate();
					sInstance = app;
				}
			}
		}
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localClientInfo = buildClientInfo();
		mAccountInfo = readAccountInfo();
	}

	private ClientInfo buildClientInfo() {
		ClientInfo info = new ClientInfo();
		info.OSName = "Android";
		info.OSVersion = Build.VERSION.RELEASE;
		info.PlatformModel = Build.MODEL;
		info.PlatformVendor = Build.MANUFACTURER;
		info.ScreenWidth = getResources().getDisplayMetrics().widthPixels;
		info.ScreenHeight = getResources().getDisplayMetrics().heightPixels;
		info.language = getResources().getConfiguration().locale.toString();
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		info.ClientNativeId = id;
		info.device = TextUtils.isEmpty(id) ? "android" : id;
		return info;
	}

	// ---------------- account ----------------

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo info) {
		mAccountInfo = info;
		SharedPreferences.Editor editor = getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE).edit();
		if (info == null) {
			editor.clear();
		} else {
			editor.putString("uname", info.uname).putString("mobile", info.mobile).putString("domain", info.domain)
					.putLong("uid", info.uid).putString("uss", info.uss).putString("jid", info.jid)
					.putString("suid", info.suid).putString("im_server_domain", info.im_server_domain)
					.putString("im_server_ip", info.im_server_ip).putInt("im_server_port", info.im_server_port)
					.putBoolean("activated", info.activated).putBoolean("shouldShowAd", info.shouldShowAd);
		}
		editor.commit();
	}

	private AccountInfo readAccountInfo() {
		SharedPreferences sp = getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
		AccountInfo info = new AccountInfo();
		info.uname = sp.getString("uname", null);
		info.mobile = sp.getString("mobile", null);
		info.domain = sp.getString("domain", null);
		info.uid = sp.getLong("uid", 0);
		info.uss = sp.getString("uss", null);
		info.jid = sp.getString("jid", null);
		info.suid = sp.getString("suid", null);
		info.im_server_domain = sp.getString("im_server_domain", null);
		info.im_server_ip = sp.getString("im_server_ip", null);
		info.im_server_port = sp.getInt("im_server_port", 0);
		info.activated = sp.getBoolean("activated", false);
		info.shouldShowAd = sp.getBoolean("shouldShowAd", false);
		return info;
	}

	/**
	 * 旧版的库（DatabaseHelper、GeoDatabaseHelper 经 DatabaseContext 以本对象打开）写在 /data/data/包名/ 下的绝对路径上：
	 * 换成应用真正的数据目录，设备上两者是同一处
	 */
	@Override
	public File getDatabasePath(String name) {
		String old = "/data/data/" + getPackageName() + "/";
		if (name.startsWith(old)) {
			File file = new File(getApplicationInfo().dataDir, name.substring(old.length()));
			file.getParentFile().mkdirs();
			return file;
		}
		return super.getDatabasePath(name);
	}

	/** 会话凭证，空串表示未登录 */
	public static String getUss() {
		AccountInfo info = getInstance().mAccountInfo;
		return info == null || info.uss == null ? "" : info.uss;
	}

	public static long getUid() {
		AccountInfo info = getInstance().mAccountInfo;
		return info == null ? 0 : info.uid;
	}

	public String getUname() {
		return mAccountInfo == null ? null : mAccountInfo.uname;
	}

	public static boolean isGingerbread() {
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public void clearLoginInfo(Activity a) {
		PrefUtil.clearUserLoginInfo();
		PrefUtil.setAutoLogin(false);
		startService(PushCommand.getDisconnectIntent(this));
		setAccountInfo(null);
		mAccountInfo = new AccountInfo();
		mProfile = null;
		mUser = null;
		getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).edit().clear().commit();
		if (a != null) {
			Intent intent = new Intent(a, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			a.startActivity(intent);
			a.finish();
		}
	}

	// ---------------- cookies ----------------

	public static String getCookie(String name) {
		return getInstance().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).getString(name, "");
	}

	/** 把响应里的 Set-Cookie 存起来（SUID、PHPSESSID 等），之后的请求由 HttpClient 带上 */
	public static void saveCookie(HttpRequest request) {
		Map<String, List<String>> headers = request.headers();
		if (headers == null) {
			return;
		}
		SharedPreferences.Editor editor = getInstance().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String cookie : header.getValue()) {
				String pair = cookie.split(";", 2)[0];
				int eq = pair.indexOf('=');
				if (eq > 0) {
					editor.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		editor.commit();
	}

	// ---------------- relogin ----------------

	/** 凭证失效（401）时用保存的帐号密码重新登录，换一个新的 uss */
	public static synchronized void reloginforToken() {
		if (sRelogining) {
			return;
		}
		sRelogining = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					doRelogin();
				} finally {
					sRelogining = false;
				}
			}
		}).start();
	}

	public static void relogin() {
		reloginforToken();
	}

	private static void doRelogin() {
		App app = getInstance();
		String name = PrefUtil.getLoginUsername(app);
		String password = PrefUtil.getLoginPassword(app);
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			Log.d(TAG, "relogin: no saved account");
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("username", name);
		data.put("password", password);
		data.put("device_type", "Android");
		data.put("app_platform", "android_v2");
		data.put("device_version", String.valueOf(Build.VERSION.RELEASE));
		data.put("first_login", String.valueOf(0));
		AccountInfo account = HttpClient.postForm(LOGIN_URL, data, AccountInfo.class, DefaultHttpErrorHandler.INSTANCE);
		if (account == null || account.errno != 0) {
			Log.d(TAG, "relogin failed");
			return;
		}
		account.uss = account.suid;
		account.domain = account.im_server_domain;
		account.uname = String.valueOf(account.uid);
		account.jid = account.uid + "@" + account.domain;
		account.shouldShowAd = true;
		app.setAccountInfo(account);
		app.startService(PushCommand.getStartConnectInent(app));
	}

	// ---------------- user info ----------------

	public void initUserInfoManager() {
		mUserInfoManager = new UserInfoManager();
	}

	public UserInfoManager getUserInfoManager() {
		if (mUserInfoManager == null) {
			initUserInfoManager();
		}
		return mUserInfoManager;
	}

	public static void submitUserInfoFetchTask(IUserInfoReadyCallback callback, String[] uids) {
		if (uids == null || uids.length == 0) {
			return;
		}
		sUserInfoExecutor.submit(new UserInfoUpdateTask(callback, uids));
	}

	// ---------------- misc ----------------

	public int getNetworkType() {
		return mNetworkType;
	}

	public void setNetworkType(int type) {
		mNetworkType = type;
	}

	/** 取最近一次已知的位置（系统定位），没有位置时不回调 */
	public void getLocation(LocationInterface callback) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
		if (best != null && callback != null) {
			callback.onReceiveLocation(best.getLatitude(), best.getLongitude());
		}
	}

	public static synchronized void playerVoiceWithException(String file, MediaPlayer.OnCompletionListener l)
			throws Exception {
		stopPlayVoice();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(file);
			player.setOnCompletionListener(l);
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
			throw e;
		}
		sPlayer = player;
	}

	public static synchronized void stopPlayVoice() {
		if (sPlayer != null) {
			try {
				sPlayer.stop();
			} catch (IllegalStateException e) {
				Log.w(TAG, "stop", e);
			}
			sPlayer.release();
			sPlayer = null;
		}
	}
}
