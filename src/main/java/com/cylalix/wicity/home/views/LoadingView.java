/*
 * Builds its content lazily: the layout centres whatever it holds, and loading() adds the wheel
 * and the text, made with the given context.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.wicity.R;

/**
 * Loading indication of a page: a spinning progress wheel and the text "正在加载...".
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** Shows the wheel and the text (once). */
	public void loading(Context context) {
		// The empty check keeps repeated calls from adding a second wheel and text.
		if (getChildCount() == 0) {
			addView(new ProgressBar(context));
			TextView text = new TextView(context);
			text.setText(R.string.home_loading);
			addView(text);
		}
	}
}
