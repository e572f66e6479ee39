/*
 * A DatePicker subclass that only adds the two-argument constructor, so it can be inflated from
 * XML; all behaviour comes from the platform widget.
 */
package com.cylalix.wicity.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * Date picker of the profile's birthday dialog (layout date_picker_dialog): year, 0-based month
 * and day, set by init and read back by getYear, getMonth and getDayOfMonth.
 */
public class MyDatePicker extends DatePicker {

	public MyDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
