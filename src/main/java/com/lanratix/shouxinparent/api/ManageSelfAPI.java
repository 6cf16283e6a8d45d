/*
 * Keeps the signed-in user's own profile in one shared in-memory User. It loads that profile from
 * the server or from a per-account cache, and pushes edits back to both. getMyUser fills mUser in
 * one of three modes: a full reload that adds the partner requirements and the coin total, a cache
 * read, or an in-place refresh. The setters and the add/remove helpers then change that same
 * object and save it under a key built from the account's jid prefix. Coin changes also copy the
 * score into the app-wide coin total. Several mutators dereference mUser without a null check, so
 * they need getMyUser to have loaded it first.
 */
package com.lanratix.shouxinparent.api;

import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.http.HttpUtils;
import com.lanratix.shouxinparent.json.BasicInfo;
import com.lanratix.shouxinparent.json.Bind;
import com.lanratix.shouxinparent.json.BindVerify;
import com.lanratix.shouxinparent.json.Coins;
import com.lanratix.shouxinparent.json.DemondAnother;
import com.lanratix.shouxinparent.json.MyCoins;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.util.DeviceInfoManager;
import com.lanratix.util.JidHelper;
import com.lanratix.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理自己的信息属性
 */
public class ManageSelfAPI extends APIBase {

  private static final String TAG = "ManageSelf";
  /**
   * Selectors accepted by syncVStatus to choose which of the three verification statuses to write.
   */
  public static final int V1 = 1;
  public static final int V2 = 2;
  public static final int V3 = 3;
  /**
   * Created lazily by getInstance, which is synchronized so only one instance is made.
   */
  private static ManageSelfAPI instance = null;
  /**
   * Null until getMyUser loads it, and set back to null at the start of every full reload.
   */
  private User mUser = null;

  private ManageSelfAPI() {
  }

  public static synchronized ManageSelfAPI getInstance() {
    if (instance == null) {
      instance = new ManageSelfAPI();
    }
    return instance;
  }

  /**
   * 扣除金币
   */
  public void reduceCoins(int coins) {
    if (mUser != null) {
      // Only the in-memory score and the app coin total change, and they end up equal; for
      // example, a score of 50 minus 20 leaves both at 30. The cache is not written here.
      mUser.score -= coins;
      App.getInstance().mMyCoins.total = mUser.score;
    }
  }

  /**
   * 添加金币
   */
  public void addCoins(int coins) {
    if (mUser != null) {
      mUser.score += coins;
      App.getInstance().mMyCoins.total = mUser.score;
    }
  }

  /**
   * 设置用户已绑定人人
   */
  public void setRenrenBind() {
    if (mUser != null) {
      // binding is used as a bit set: 2 is the Renren bit here and 1 the Weibo bit in
      // setWeiboBind. OR keeps bits that are already set, so 1 becomes 3.
      mUser.binding |= 2;
    }
  }

  /**
   * 设置用户绑定新浪微博
   */
  public void setWeiboBind() {
    if (mUser != null) {
      mUser.binding |= 1;
    }
  }

  /**
   * 上传基本信息
   * 
   * @param basicInfo 基本信息类
   */
  public int setBasiscInfo(BasicInfo basicInfo) {
    // Returns 404 when no reply is parsed or the request throws; otherwise it returns the server's
    // errno, and only 0 triggers the local copy.
    int ret = 404;
    try {
      Log.d(TAG, "basic info =" + JsonUtils.toJson(basicInfo));
      String s = HttpUtils.post("http://api.example/profile/update", JsonUtils.toJson(basicInfo));
      Log.d(TAG, "basic info result = " + s);
      Result obj = JsonUtils.fromJson(s, Result.class);
      if (obj != null) {
        ret = obj.errno;
      }
      // mUser and the cache change only after the server accepts the change, so a rejected upload
      // leaves both as they were.
      if (ret == 0) {
        copyBasicInfo(basicInfo);
      }
    }
    catch (Exception e) {
      Log.e(TAG, "set basic info", e);
    }
    return ret;
  }

  /**
   * Copies only the basic fields into mUser and then saves the whole profile; photos, audio,
   * score, binding and statuses are left alone.
   */
  private void copyBasicInfo(BasicInfo info) {
    mUser.biography = info.biography;
    mUser.city = info.city;
    mUser.company = info.company;
    mUser.edu = info.edu;
    mUser.height = info.height;
    mUser.hometown = info.hometown;
    mUser.house = info.house;
    mUser.incoming = info.incoming;
    mUser.marriage = info.marriage;
    mUser.nickname = info.nickname;
    mUser.trade = info.trade;
    mUser.university = info.university;
    mUser.birthday = info.birthday;
    writeCache(JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid), mUser);
  }

  /**
   * 上传对另一半的要求
   */
  public int setQualified(DemondAnother q) {
    int ret = 404;
    try {
      String s = HttpUtils.post("http://api.example/profile/match", JsonUtils.toJson(q));
      Result obj = JsonUtils.fromJson(s, Result.class);
      if (obj != null) {
        ret = obj.errno;
        // Stores q itself as the qualification, then saves the profile; mUser being null skips the
        // local update but still returns errno.
        if (ret == 0 && mUser != null) {
          mUser.qualification = q;
          writeCache(JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid), mUser);
        }
      }
    }
    catch (Exception e) {
      Log.e(TAG, "set basic info", e);
    }
    return ret;
  }

  /**
   * 获取自己的信息
   * 
   * @param refresh 1 从服务器完整获取，0 读取缓存，其它值刷新已有信息
   */
  public synchronized User getMyUser(int refresh) {
    // Computed before the mode branch, so all three modes use the same cache key.
    String uName = JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid);
    User ret = null;
    if (1 == refresh) {
      try {
        // Cleared first: if any of the three requests below fails or throws, the method returns
        // null and mUser stays null.
        mUser = null;
        ret = HttpClient.get("http://api.example/profile/own", User.class, DefaultHttpErrorHandler.INSTANCE);
        if (null == ret) return null;
        if (0 != ret.errno) return null;

        if (TextUtils.isEmpty(uName)) {
          Log.e(TAG, "uName is null.");
          return null;
        }

        // For icon_status 3, the server's icon is replaced by the head picture path stored in
        // preferences.
        if (ret.icon_status == 3) {
          ret.icon = PrefUtil.getHeadPic();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("u", uName);
        DemondAnother da = HttpClient.get("http://api.example/profile/match/info", params, DemondAnother.class,
            DefaultHttpErrorHandler.INSTANCE);

        if (null == da) return null;
        // errno 1001 is accepted as having no partner requirements and leaves qualification null.
        // Any other nonzero errno aborts the whole load.
        if (0 == da.errno) {
          ret.qualification = da;
        }
        else if (1001 == da.errno) {
          ret.qualification = null;
        }
        else {
          return null;
        }

        // This coin total overrides the score in the profile reply and also replaces the app-wide
        // coin record.
        MyCoins mc = CoinsAPI.getMyCoins();
        if (null == mc) return null;
        if (0 != mc.errno) return null;

        App.getInstance().mMyCoins = mc;
        ret.score = mc.total;
        // mUser is set and cached only after the profile, requirements and coin requests all
        // succeed.
        mUser = ret;
        writeCache(uName, mUser);
      }
      catch (Exception e) {
        Log.e(TAG, "获取自己的profile", e);
      }
    }
    else if (0 == refresh) {
      // No network call in this mode. The cache is read only while mUser is null, so later cache
      // changes are not seen here.
      if (mUser == null) {
        mUser = getCache(uName);
      }
      return mUser;
    }
    else {
      try {
        String s = HttpUtils.get("http://api.example/profile/own");
        Log.d(TAG, "myProfile " + s);
        ret = JsonUtils.fromJson(s, User.class);
        if (ret != null) {
          if (ret.errno == 0) {
            // Copies into the existing object, so references held elsewhere see the new values. A
            // failed profile request leaves mUser unchanged, but the coin step still runs.
            if (mUser == null) {
              mUser = ret;
            }
            else {
              copyUser(mUser, ret);
            }
          }
        }

        MyCoins mc = CoinsAPI.getMyCoins();
        // A failed coin request returns mUser with its score untouched.
        if (null == mc) return mUser;
        if (0 != mc.errno) return mUser;

        App.getInstance().mMyCoins = mc;
        if (mUser != null) {
          mUser.score = mc.total;
        }
      }
      catch (Exception e) {
        Log.e(TAG, "try refresh", e);
      }
    }

    return mUser;
  }

  /**
   * 把new的信息复制到old去
   */
  private static void copyUser(User old, User $new) {
    old.audio1 = $new.audio1;
    old.audio1_len = $new.audio1_len;
    old.audio2 = $new.audio2;
    old.audio2_len = $new.audio2_len;
    old.authlevel = $new.authlevel;
    old.binding = $new.binding;
    old.biography = $new.biography;
    old.birthday = $new.birthday;
    old.city = $new.city;
    old.company = $new.company;
    old.edu = $new.edu;
    old.gender = $new.gender;
    old.height = $new.height;
    old.hometown = $new.hometown;
    old.house = $new.house;
    old.icon = $new.icon;
    old.icon_status = $new.icon_status;
    old.incoming = $new.incoming;
    old.lat = $new.lat;
    old.link = $new.link;
    old.lon = $new.lon;
    old.marriage = $new.marriage;
    old.nickname = $new.nickname;
    old.photos = $new.photos;
    old.tags = $new.tags;
    old.trade = $new.trade;
    old.university = $new.university;
    old.v1_status = $new.v1_status;
    old.v2_status = $new.v2_status;
    old.v3_status = $new.v3_status;
  }

  private static User getCache(String uname) {
    return (User) readObject(getKey(uname));
  }

  private static void writeCache(String uname, User p) {
    saveObject(p, getKey(uname));
  }

  /**
   * 将认证状态写入本地缓存
   * 
   * @param where V1/V2/V3
   */
  public synchronized void syncVStatus(int where, int status) {
    String uname = JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid);
    // Works on the cached copy, not on mUser. If there is no cache entry, nothing changes, not
    // even mUser.
    User p = getCache(uname);
    if (p != null) {
      // A where value other than V1, V2 or V3 changes no field, but the unchanged cache entry is
      // still rewritten.
      switch (where) {
      case V1:
        p.v1_status = status;
        if (mUser != null) mUser.v1_status = status;
        break;
      case V2:
        p.v2_status = status;
        if (mUser != null) mUser.v2_status = status;
        break;
      case V3:
        p.v3_status = status;
        if (mUser != null) mUser.v3_status = status;
        break;
      }
      writeCache(uname, p);
    }
  }

  public void addedScore(int score) {
    String uname = JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid);
    // Unlike addCoins, this saves the new score into the cached entry instead of saving mUser, and
    // it leaves the app coin total alone.
    mUser.score += score;
    User user = getCache(uname);
    if (null != user) {
      user.score = mUser.score;
      writeCache(uname, user);
    }
  }

  private static String getKey(String uname) {
    // Its key space is separate from getProfileKey's, so the own User entry and Profile entries
    // for the same name do not collide.
    return "alravan_my_profile_" + uname;
  }

  void setHeadPic(String path) {
    mUser.icon = path;
    // A newly set picture is marked with icon_status 1.
    mUser.icon_status = 1;
    writeCache(JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid), mUser);
  }

  void deletePic(String resource_url) {
    // The result array is one shorter, so resource_url must match exactly one entry. The other
    // entries keep their order: [a,b,c] minus b gives [a,c].
    String[] s = new String[mUser.photos.length - 1];
    int j = 0;
    for (int i = 0; i < mUser.photos.length; i++) {
      if (mUser.photos[i].compareTo(resource_url) != 0) {
        s[j] = mUser.photos[i];
        j++;
      }
    }
    mUser.photos = s;
    writeCache(JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid), mUser);
  }

  public void addPic(String resource_url) {
    // Appends at the end: [a,b] plus c gives [a,b,c].
    String[] s = new String[mUser.photos.length + 1];
    for (int i = 0; i < mUser.photos.length; i++) {
      s[i] = mUser.photos[i];
    }
    s[mUser.photos.length] = resource_url;
    mUser.photos = s;
    writeCache(JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid), mUser);
  }

  public void setAudio(String resource_url, int index, int audioLength) {
    // index 1 selects the first audio slot; any other value writes the second slot.
    if (1 == index) {
      mUser.audio1 = resource_url;
      mUser.audio1_len = audioLength;
    }
    else {
      mUser.audio2 = resource_url;
      mUser.audio2_len = audioLength;
    }
    writeCache(JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid), mUser);
  }

  /**
   * 提交要绑定的手机号
   * 
   * @param area 手机区号
   */
  public static int Bind(String phone, String area) {
    // Static and touches no local state; returns the server's errno, or 404 if the request throws.
    int ret = 404;

    try {
      Bind b = new Bind();
      b.pharea = area;
      b.phnum = phone;
      String json = JsonUtils.toJson(b);
      String s = HttpUtils.post("https://account.example/user/phone/bind", json);
      Log.d(TAG, "v2=" + s);
      Result obj = JsonUtils.fromJson(s, Result.class);
      ret = obj.errno;
    }
    catch (Exception e) {
      Log.e(TAG, "bind", e);
    }

    return ret;
  }

  /**
   * 验证手机号与验证码
   * 
   * @param area 手机区号
   * @param code 验证码
   */
  public static int BindVerify(String phone, String area, int code) {
    int ret = 404;

    try {
      BindVerify bv = new BindVerify();
      bv.pharea = area;
      bv.phnum = phone;
      bv.verifycode = code;

      String s = HttpUtils.post("https://account.example/user/phone/verify", JsonUtils.toJson(bv));
      Result obj = JsonUtils.fromJson(s, Result.class);
      ret = obj.errno;
    }
    catch (Exception e) {
      Log.e(TAG, "bind", e);
    }

    return ret;
  }

  /**
   * 领取 v1 认证奖励的金币，返回 errno
   */
  public int getV1Coins() {
    int ret = 404;
    try {
      // Calls HttpRequest directly with the uss session cookie and the same headers used by the
      // profile requests, then reads the gzip-decoded body as UTF-8.
      String s = HttpRequest.get("https://account.example/credits/award/v1").header("LANG", "zh_CN")
          .header("Content-Type", "application/json").header("User-Agent", DeviceInfoManager.getUserAgent())
          .header("Cookie", "uss=" + App.getUss()).acceptGzipEncoding().uncompress(true).body("UTF-8");
      Coins c = JsonUtils.fromJson(s, Coins.class);
      if (c != null && c.errno == 0) {
        // Awarded points go only into the in-memory score; neither the cache nor the app coin
        // total is updated.
        mUser.score += c.point;
      }
      ret = c.errno;
    }
    catch (Exception e) {
      Log.d(TAG, "error", e);
    }
    return ret;
  }

  /**
   * 以下为缓存信息
   */
  private static String getProfileKey(String uname) {
    // Keyed by user name and holding Profile objects; both accessors below are synchronized on the
    // singleton.
    return "shouxin_user_profile_" + uname;
  }

  public synchronized Profile getProfileCache(String uname) {
    return (Profile) readObject(getProfileKey(uname));
  }

  public synchronized void saveProfileCache(String uname, Profile p) {
    saveObject(p, getProfileKey(uname));
  }
}
