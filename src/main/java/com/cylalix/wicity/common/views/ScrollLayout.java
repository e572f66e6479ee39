/*
 * Extends Workspace and passes each screen change on to one optional listener.
 */
package com.cylalix.wicity.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cylalix.wicity.home.views.Workspace;

/**
 * Pages swiped sideways (the first-run guide); tells a listener the page shown.
 */
public class ScrollLayout extends Workspace {

	public interface OnScreenChangeListener {
		void screenIndex(int screen);
	}

	/**
	 * Only one listener at a time: setting another replaces it, and null stops the calls.
	 */
	private OnScreenChangeListener mListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenChangeListener(OnScreenChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScreenChanged(int screen) {
		// The base class handles the change before the listener is told.
		super.onScreenChanged(screen);
		if (mListener != null) {
			mListener.screenIndex(screen);
		}
	}
}
