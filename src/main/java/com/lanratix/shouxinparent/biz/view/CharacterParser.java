package com.lanratix.shouxinparent.biz.view;

import android.icu.text.Transliterator;

/**
 * 汉字转换成拼音（小写、无声调、字与字之间无空格），非汉字原样保留
 */
public class CharacterParser {
	private static CharacterParser sInstance;
	private final Transliterator mTransliterator;

	private CharacterParser() {
		mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}

	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				sb.append(mTransliterator.transliterate(String.valueOf(c)).trim());
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
