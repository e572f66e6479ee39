/*
 * Fills the workspace with one screen per adapter item, in adapter order.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;

/**
 * Workspace whose screens come from an adapter, one screen per item. The adapter's views are
 * added as they are; callers remove the old screens first.
 */
public class BusinessView extends Workspace {

	public BusinessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the view to reuse makes the adapter build a new view for every
			// position; an adapter with no items adds no screen.
			addView(adapter.getView(i, null, this));
		}
	}
}
