package com.ixrorex.shouxiner.util;

import android.icu.text.Transliterator;

import java.util.Locale;

public class PinYinUtil {
	private static Transliterator mTransliterator;

	private static synchronized Transliterator getTransliterator() {
		if (mTransliterator == null)
			mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		return mTransliterator;
	}

	/**
	 * 每个字的拼音首字母（大写）；字母保留为大写，其他字符为 "#"
	 */
	public static String getPinYinHeadChar(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null)
			return "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				sb.append(Character.isLetter(c) ? Character.toUpperCase(c) : '#');
				continue;
			}
			String latin;
			try {
				latin = getTransliterator().transliterate(String.valueOf(c));
			} catch (RuntimeException e) {
				latin = "";
			}
			if (latin.length() > 0 && Character.isLetter(latin.charAt(0)) && latin.charAt(0) < 0x80)
				sb.append(latin.substring(0, 1).toUpperCase(Locale.US));
			else
				sb.append('#');
		}
		return sb.toString();
	}
}
