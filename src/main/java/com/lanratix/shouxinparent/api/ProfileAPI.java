/*
 * Fetches other users' profiles from the profile info endpoint, by user name or by numeric id.
 * When getNewtorkStatus returns a negative value, it returns the per-user cache instead. A fetched
 * profile gets that user's partner requirements from getAnother, is cached, and is passed to a
 * background Updator. The Updator refreshes the icon and nickname of a matching chat session and
 * broadcasts OTHERS_PROFILE_UPDATE. Request and parse errors are logged and give null; only
 * getAnother throws, and only for an empty name.
 */
package com.lanratix.shouxinparent.api;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.dao.SessionDao;
import com.lanratix.shouxinparent.dao.impl.DaoFactory;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;
import com.lanratix.shouxinparent.json.DemondAnother;
import com.lanratix.shouxinparent.json.Profile;
import com.lanratix.util.DeviceInfoManager;
import com.lanratix.util.JidHelper;

/**
 * 个人资料获取
 */
public class ProfileAPI extends APIBase {
  /**
   * Each request variant appends either u= or id=, plus fr= with the caller's page value.
   */
  public static final String URL = "http://api.example/profile/info";
  private static final String TAG = "other_profile";
  /**
   * 来自那个页面
   */
  public static final String PAGE_RENHAI = "search";
  /**
   * These page values are passed as from and sent as the fr query parameter.
   */
  public static final String PAGE_REC = "rec";
  public static final String PAGE_IM = "im";

  /**
   * Action of the broadcast that Updator sends after updating a chat session.
   */
  public static final String OTHERS_PROFILE_UPDATE = "com.faxner.othersprofile.update";

  public static DemondAnother getAnother(String uName) {
    String s = null;
    // An empty name throws before any request is made; all later failures return null.
    if (TextUtils.isEmpty(uName)) {
      throw new RuntimeException("uName 不能为 空");
    }
    try {
      s = HttpRequest.get("http://api.example/profile/match/info" + "?u=" + uName).header("LANG", "zh_CN")
          .header("Content-Type", "application/json").header("User-Agent", DeviceInfoManager.getUserAgent())
          .header("Cookie", "uss=" + App.getUss()).acceptGzipEncoding().uncompress(true).body("UTF-8");
      Log.d(TAG, "另一半是" + s);
    }
    catch (Exception e) {
      Log.d(TAG, "error", e);
    }
    DemondAnother ret = null;
    try {
      // If the request threw, s is still null and that null is parsed; any parse exception is
      // logged and null is returned.
      ret = JsonUtils.fromJson(s, DemondAnother.class);
    }
    catch (Exception e) {
      Log.d(TAG, "json", e);
    }
    return ret;
  }

  public static Profile requestByName(String uName, String from) {
    return requestByName(uName, from, true);
  }

  public static Profile requestByName(String uName, String from, boolean getAnother) {
    Profile ret = null;

    // A negative network status skips the server and returns the cached profile, which may be
    // null.
    if (getNewtorkStatus() < 0) {
      ret = getCache(uName);
    }
    else {
      String s = null;
      try {
        String url = ProfileAPI.URL + "?u=" + uName + "&fr=" + from;
        Log.d(TAG, "the profile url =" + url);
        s = HttpRequest.get(url).header("LANG", "zh_CN").header("Content-Type", "application/json")
            .header("User-Agent", DeviceInfoManager.getUserAgent()).header("Cookie", "uss=" + App.getUss())
            .acceptGzipEncoding().uncompress(true).body("UTF-8");
        Log.d(TAG, "the porfile=" + s);
      }
      catch (Exception e) {
        Log.d(TAG, "error", e);
      }

      try {
        ret = JsonUtils.fromJson(s, Profile.class);

        // With getAnother false, the parsed profile is returned without requirements, caching or a
        // session update.
        if (ret != null && getAnother) {
          ret.qualification = ProfileAPI.getAnother(uName);
          writeCache(uName, ret);
          Thread t = new Thread(new Updator(ret, uName));
          t.start();
        }
      }
      catch (Exception e) {
        Log.d(TAG, "json", e);
      }
    }
    return ret;
  }

  public static Profile request(long id, String from) {
    return request(id, from, true);
  }

  public static Profile request(long id, String from, boolean getAnother) {
    // The cache key is the decimal id, so 42 becomes "42"; the requirements lookup uses the jid
    // prefix from the reply instead.
    String uName = new StringBuilder(String.valueOf(id)).toString();

    Profile ret = null;

    if (getNewtorkStatus() < 0) {
      ret = getCache(uName);
    }
    else {
      String s = null;
      try {
        String url = ProfileAPI.URL + "?id=" + id + "&fr=" + from;
        Log.d(TAG, "the profile url =" + url);
        s = HttpRequest.get(url).header("LANG", "zh_CN").header("Content-Type", "application/json")
            .header("User-Agent", DeviceInfoManager.getUserAgent()).header("Cookie", "uss=" + App.getUss())
            .acceptGzipEncoding().uncompress(true).body("UTF-8");
        Log.d(TAG, "the porfile=" + s);
      }
      catch (Exception e) {
        Log.d(TAG, "error", e);
      }

      try {
        ret = JsonUtils.fromJson(s, Profile.class);

        // A non-empty jid is required because the partner requirements are looked up by its
        // prefix.
        if (ret != null && !TextUtils.isEmpty(ret.jid) && getAnother) {
          ret.qualification = ProfileAPI.getAnother(JidHelper.GetPreJid(ret.jid));
          writeCache(uName, ret);
          Thread t = new Thread(new Updator(ret, uName));
          t.start();
        }
      }
      catch (Exception e) {
        Log.d(TAG, "json", e);
      }
    }
    return ret;
  }

  /**
   * Behaves like requestByName with getAnother true: requirements, cache write and session update
   * always follow a parsed reply.
   */
  public static Profile request(String uName, String from) {
    Profile ret = null;

    if (getNewtorkStatus() < 0) {
      ret = getCache(uName);
    }
    else {
      String s = null;
      try {
        String url = ProfileAPI.URL + "?u=" + uName + "&fr=" + from;
        Log.d(TAG, "the profile url =" + url);
        s = HttpRequest.get(url).header("LANG", "zh_CN").header("Content-Type", "application/json")
            .header("User-Agent", DeviceInfoManager.getUserAgent()).header("Cookie", "uss=" + App.getUss())
            .acceptGzipEncoding().uncompress(true).body("UTF-8");
        Log.d(TAG, "the porfile=" + s);
      }
      catch (Exception e) {
        Log.d(TAG, "error", e);
      }

      try {
        ret = JsonUtils.fromJson(s, Profile.class);

        if (ret != null) {
          ret.qualification = ProfileAPI.getAnother(uName);
          writeCache(uName, ret);
          Thread t = new Thread(new Updator(ret, uName));
          t.start();
        }
      }
      catch (Exception e) {
        Log.d(TAG, "json", e);
      }
    }
    return ret;
  }

  private static Profile getCache(String uname) {
    return (Profile) readObject(getKey(uname));
  }

  private static void writeCache(String uname, Profile p) {
    saveObject(p, getKey(uname));
  }

  private static String getKey(String uname) {
    // Its key space is separate from the own-profile keys used by ManageSelfAPI.
    return "alravan_other_profile_" + uname;
  }

  /**
   * Runs on a new thread started after each cached fetch. It does nothing when no chat session is
   * stored for the name.
   */
  private static class Updator implements Runnable {
    private Profile mP;
    private String mName;
    /**
     * Each Updator gets its own session DAO from the factory when it is constructed.
     */
    private SessionDao mSessionDao = (SessionDao) DaoFactory.createDaoImpl("alravan_session_dao_impl");

    Updator(Profile p, String uname) {
      mP = p;
      mName = uname;
    }

    @Override
    public void run() {
      // For id-based requests, mName is the decimal id, so the session is looked up by that
      // string.
      ChatSession cs = mSessionDao.queryByUname(mName);
      if (cs != null) {
        cs.setIconurl(mP.icon);
        cs.setNickName(mP.nickname);
        mSessionDao.update(new ChatSession[] { cs });
        Intent bc = new Intent();
        bc.setAction(OTHERS_PROFILE_UPDATE);
        App.getInstance().sendBroadcast(bc);
      }
    }
  }

}
