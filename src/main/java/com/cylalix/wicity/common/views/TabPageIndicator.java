/*
 * Builds one TabView per title inside a horizontal LinearLayout, which is the scroll view's only
 * child. The current selection is simply the selected state of the children, which the background
 * and text selectors draw. Every tab shares one click listener, which selects the tab by its index
 * and then hands the TabView to the listener.
 */
package com.cylalix.wicity.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.wicity.R;

/**
 * A row of tabs made from titles (scrolls sideways when they do not fit). Tab 0 starts selected; a
 * tap selects a tab and tells the listener. Setting the titles tells nobody.
 */
public class TabPageIndicator extends HorizontalScrollView {

	public static interface OnTabChangeListener {
		void tabChange(TabView tabView);
	}

	/**
	 * Tabs are added in title order, so a child's position always equals its TabView index.
	 */
	private final LinearLayout mTabLayout;
	private OnTabChangeListener mListener;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TabView tabView = (TabView) v;
			select(tabView.getIndex());
			if (mListener != null) {
				mListener.tabChange(tabView);
			}
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the row to the viewport width when the tabs are narrower, so the weights can
		// spread them out.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String[] titles) {
		mTabLayout.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TabView tabView = new TabView(getContext(), i);
			tabView.setText(titles[i]);
			tabView.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 gives every tab an equal share of the row.
			mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// An empty titles array leaves no children, so nothing is selected.
		select(0);
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mListener = listener;
	}

	private void select(int index) {
		// Exactly one child ends up selected when the index is in range; an index out of range
		// clears them all.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == index);
		}
	}

	/** One tab; its index is its place in the titles. */
	public class TabView extends TextView {
		private final int mIndex;

		public TabView(Context context, int index) {
			super(context);
			mIndex = index;
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			// These padding values are raw pixels, not dp.
			setPadding(16, 8, 16, 8);
			setBackgroundResource(R.drawable.msg_tab_bg_selector);
			setTextColor(getResources().getColorStateList(R.drawable.msg_tab_text_selector));
		}

		public int getIndex() {
			return mIndex;
		}
	}
}
