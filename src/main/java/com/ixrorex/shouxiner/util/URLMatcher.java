package com.ixrorex.shouxiner.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLMatcher {
	private static final Pattern URL_PATTERN = Pattern.compile(
			"(https?://|www\\.)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

	/**
	 * 文字中的所有网址（按出现的顺序）
	 */
	public static List<String> getURLList(String text) {
		List<String> list = new ArrayList<String>();
		if (text == null)
			return list;
		Matcher m = URL_PATTERN.matcher(text);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}
}
