/*
 * An abstract LinearLayout base with one optional result listener. Subclasses build the UI and
 * call mOnSetResult, which stays null until setonSetResult runs.
 */
package com.cylalix.wicity.core.api;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * Content of a FullscreenDialog: a view that hands a result back to whoever shows it.
 */
public abstract class onActivityResultView extends LinearLayout {

	public interface onSetResult {
		void result(Bundle bundle);
	}

	/** Subclasses hand their result to this listener. */
	protected onSetResult mOnSetResult;

	public onActivityResultView(Context context) {
		super(context);
	}

	public void setonSetResult(onSetResult l) {
		mOnSetResult = l;
	}

}
