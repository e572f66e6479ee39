/*
 * Applies a size string to a TextView.
 */
package com.cylalix.wicity.core;

import android.util.TypedValue;
import android.widget.TextView;

public class TYUiHelper {

	/** Sets the text size from a value such as "14sp", "12dp" or "20px" (no unit = sp). */
	public static void styleText(TextView tv, String size) {
		if (tv == null || size == null) {
			return;
		}
		String s = size.trim().toLowerCase();
		int unit = TypedValue.COMPLEX_UNIT_SP;
		if (s.endsWith("px")) {
			unit = TypedValue.COMPLEX_UNIT_PX;
		} else if (s.endsWith("dp") || s.endsWith("dip")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
		}
		// Letters are stripped only after the unit is chosen, so "14sp" parses as 14; a string
		// with no number makes parseFloat throw.
		s = s.replaceAll("[a-z]", "");
		tv.setTextSize(unit, Float.parseFloat(s));
	}
}
