package com.ixrorex.shouxiner.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 文字的格式化和校验
 */
public class TextUtil {
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");
	private static final Pattern CHINESE_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	private static final Pattern LETTER_OR_DIGIT_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");

	/**
	 * 本应用自己的域名
	 */
	private static final String[] SHOUXINER_DOMAINS = {
			"shouxiner.com", "classroom-app.example", "portal.example", "app.example"};

	/**
	 * 数字的简写：一万以上显示为 x.x万
	 */
	public static String humanNumber(int number) {
		if (number < 10000)
			return String.valueOf(number);
		return String.format(Locale.getDefault(), "%.1f万", number / 10000f);
	}

	public static boolean isMobile(String text) {
		return text != null && MOBILE_PATTERN.matcher(text).matches();
	}

	/**
	 * 去掉空行和首尾的空白
	 */
	public static String removeEmptyChar(String text) {
		if (text == null)
			return "";
		return text.replaceAll("(\\r?\\n\\s*)+", "\n").trim();
	}

	/**
	 * 时长(秒) 转为 mm:ss
	 */
	public static String durationString(long seconds) {
		if (seconds < 0) seconds = 0;
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0)
			return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
		return String.format(Locale.getDefault(), "%02d:%02d", m, s);
	}

	/**
	 * 时长(秒) 转为 x分x秒
	 */
	public static String humanDuration(int seconds) {
		if (seconds < 0) seconds = 0;
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0) sb.append(h).append("小时");
		if (m > 0) sb.append(m).append("分");
		if (s > 0 || sb.length() == 0) sb.append(s).append("秒");
		return sb.toString();
	}

	/**
	 * 全部是汉字
	 */
	public static boolean isChinese(String text) {
		return text != null && CHINESE_PATTERN.matcher(text).matches();
	}

	/**
	 * 只有字母和数字
	 */
	public static boolean isLetterOrDigitOnly(String text) {
		return text != null && LETTER_OR_DIGIT_PATTERN.matcher(text).matches();
	}

	/**
	 * 地址的主机是否属于本应用的域名
	 */
	public static boolean isShouxinerDomainUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		String host = Uri.parse(url).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase(Locale.US);
		for (String domain : SHOUXINER_DOMAINS) {
			if (host.equals(domain) || host.endsWith("." + domain))
				return true;
		}
		return false;
	}
}
