/*
 * Delegates to Color.parseColor, which throws IllegalArgumentException for a string it does not
 * recognise.
 */
package com.cylalix.wicity.core;

import android.graphics.Color;

public class TYColorHelper {

	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
