package com.cylalix.wicity.core.views;

import android.view.View;

/** A floating bar of choices; listeners hear which item was picked. */
public class FloatBar {

	public interface OnFloatItemClickListener {
		void OnItemClick(View view, int index, Object mT);
	}
}
