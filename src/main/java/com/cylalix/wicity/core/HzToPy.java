/*
 * Walks the text one char at a time, keeping the first letter of each character's first reading.
 * The shared format gives lower case without tones and writes ü as v.
 */
package com.cylalix.wicity.core;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese text to the lower-case pinyin initials of its characters (first reading of each);
 * other characters are kept.
 */
public class HzToPy {

	/**
	 * Builds a fresh format on every call; Pinyin4Android uses it too, so both classes spell
	 * pinyin the same way.
	 */
	static HanyuPinyinOutputFormat format() {
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		f.setVCharType(HanyuPinyinVCharType.WITH_V);
		return f;
	}

	public static String cn2py(String text) {
		if (text == null) {
			return null;
		}
		HanyuPinyinOutputFormat f = format();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, f);
			} catch (Exception e) {
			}
			// A character with no reading leaves py null or empty and is copied as is, e.g. "中a1"
			// gives "za1".
			if (py != null && py.length > 0 && py[0].length() > 0) {
				sb.append(py[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
