package com.lanratix.util;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.json.Link;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * 按生日（yyyy-MM-dd）算周岁，解析不了时返回 -1
	 */
	public static int getAge(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			return -1;
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday);
		} catch (ParseException e) {
			return -1;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * 网络音频在本地的缓存路径（按 url 的 hash 命名）
	 */
	public static String getAudioCachePath(String url) {
		File dir = FileUtil.getDirByType("audio");
		return new File(dir, Integer.toHexString(url.hashCode()) + ".amr").getAbsolutePath();
	}

	/**
	 * 缩略图尺寸类型：WIFI 下取大图（1），其他网络取小图（2）
	 */
	public static int getPnThumbnailType() {
		return App.getInstance().getNetworkType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 非 WIFI 时给图片地址带上缩略图类型参数，WIFI 下用原图
	 */
	public static String getPhotoByNetworkType(String url, int type) {
		if (TextUtils.isEmpty(url) || App.getInstance().getNetworkType() == ConnectivityManager.TYPE_WIFI) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "thumb=" + type;
	}

	public static String[] getPhotosByNetworkTypeForPn(String[] urls, int type) {
		String[] result = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			result[i] = getPhotoByNetworkType(urls[i], type);
		}
		return result;
	}

	/**
	 * 密码为 6-30 个字符
	 */
	public static boolean isValidPwd(String password) {
		return password != null && password.length() >= 6 && password.length() <= 30;
	}

	/**
	 * 关系链来源对应的小图标，没有对应图标时为 0
	 */
	public static int getMatchLinkDrawable(int linkType) {
		if (linkType == Link.TYPE_RENREN) {
			return R.drawable.item_renren;
		}
		return 0;
	}
}
