/*
 * Holder that pairs a label and an icon with the Intent used to launch that option.
 */
package com.cylalix.wicity.home.sns.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
