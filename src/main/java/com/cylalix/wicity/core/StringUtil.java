/*
 * Precompiled patterns behind checks that accept null. Null never passes as a valid form, and the
 * "UnValid" checks return true for it. The phone, mobile, e-mail and identity checks trim their
 * input first; the password and user-name checks do not.
 */
package com.cylalix.wicity.core;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * String checks and JSON reading shared by the parsers and the input forms.
 */
public class StringUtil {

	/**
	 * Used with find, not matches, so one listed character anywhere in the text makes StringFilter
	 * true.
	 */
	private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]");
	private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]+$");
	// China Mobile number segments
	private static final Pattern MOBILE = Pattern.compile("^1(3[4-9]|47|5[012789]|78|8[23478]|98)\\d{8}$");
	/**
	 * Either 11 digits starting with 1 and then 3 to 9, or 0 plus 2 or 3 digits, an optional
	 * hyphen and 7 or 8 digits, e.g. "010-12345678".
	 */
	private static final Pattern PHONE = Pattern.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9_]{6,16}$");
	private static final Pattern PWD_LOGIN = Pattern.compile("^\\S{6,32}$");
	private static final Pattern ID15 = Pattern.compile("^\\d{15}$");
	private static final Pattern ID18 = Pattern.compile("^\\d{17}[\\dXx]$");

	/** The string under key, "" when the object or value is missing or JSON null. */
	public static String optString(JSONObject o, String key) {
		// isNull covers both a missing key and an explicit JSON null, so a JSON null never comes
		// back as the text "null".
		if (o == null || key == null || o.isNull(key)) {
			return "";
		}
		return o.optString(key, "");
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	/**
	 * Unlike isNullOrEmpty, a string of only spaces counts as empty here.
	 */
	public static boolean isNullOrWhitespaces(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** True when the text holds special characters. */
	public static boolean StringFilter(String s) {
		return s != null && SPECIAL.matcher(s).find();
	}

	/** True when the user name holds only letters, digits and '_'. */
	public static boolean StringFilterUsername(String s) {
		return s != null && USERNAME.matcher(s).matches();
	}

	public static boolean isMobileNO(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	public static boolean isPhoneNOValid(String s) {
		return s != null && PHONE.matcher(s.trim()).matches();
	}

	public static boolean isEmailValid(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/** True when the password does not have the form 6-16 letters, digits or '_'. */
	public static boolean isPwdUnValid(String s) {
		return s == null || !PWD.matcher(s).matches();
	}

	/** The login form also accepts passwords set elsewhere: 6-32 characters without spaces. */
	public static boolean isPwdUnValid(String s, boolean login) {
		if (!login) {
			return isPwdUnValid(s);
		}
		return s == null || !PWD_LOGIN.matcher(s).matches();
	}

	/** PRC identity card number: 15 digits, or 18 with the ISO 7064 check character. */
	public static boolean isSocialNumber(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		// A 15-digit number passes on its digits alone, with no check character.
		if (ID15.matcher(s).matches()) {
			return true;
		}
		if (!ID18.matcher(s).matches()) {
			return false;
		}
		// Weights for the first 17 digits. The weighted sum mod 11 indexes the check string, so a
		// remainder of 2 requires X, in either case.
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
	}
}
