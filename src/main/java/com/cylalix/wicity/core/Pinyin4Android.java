/*
 * Builds the set as a running cross product over the characters. The result holds as many
 * spellings as the product of the characters' reading counts.
 */
package com.cylalix.wicity.core;

import java.util.LinkedHashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

/**
 * Every full pinyin spelling of a text (one per combination of the readings of its characters),
 * without tones, ü written v.
 */
public class Pinyin4Android {

	public static Set<String> getPinyin(String text) {
		Set<String> result = new LinkedHashSet<String>();
		// Seed for the product; null text returns this one-element seed set.
		result.add("");
		if (text == null) {
			return result;
		}
		HanyuPinyinOutputFormat f = HzToPy.format();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			Set<String> readings = new LinkedHashSet<String>();
			try {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, f);
				if (py != null) {
					for (String p : py) {
						readings.add(p);
					}
				}
			} catch (Exception e) {
			}
			if (readings.isEmpty()) {
				// A character with no reading counts as a single reading, itself.
				readings.add(String.valueOf(c));
			}
			Set<String> next = new LinkedHashSet<String>();
			for (String head : result) {
				for (String r : readings) {
					// LinkedHashSet keeps the first order and drops repeats, e.g. characters with
					// 2 and 3 readings give up to 6 strings.
					next.add(head + r);
				}
			}
			result = next;
		}
		return result;
	}
}
