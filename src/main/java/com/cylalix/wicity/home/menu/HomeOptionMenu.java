/*
 * Builds a popup options menu shown as a three-column grid of icon-and-label cells. The
 * constructor wraps a GridView in a vertical LinearLayout that serves as the popup content.
 * MenuBodyAdapter creates each cell from parallel text and drawable arrays, and SetBodyAdapter
 * must attach it before the grid shows anything. Item clicks go straight to the listener passed to
 * the constructor, and releasing the menu key closes the popup.
 */
package com.cylalix.wicity.home.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.wicity.R;

public class HomeOptionMenu extends PopupWindow {

	private LinearLayout mLayout;
	private GridView gvBody;

	public HomeOptionMenu(Context context, AdapterView.OnItemClickListener bodyClick,
			int colorTabMenu, int aniTabMenu) {

		super(context);

		mLayout = new LinearLayout(context);

		mLayout.setOrientation(LinearLayout.VERTICAL);

		mLayout.setBackgroundResource(R.drawable.menu_background);

		mLayout.setGravity(Gravity.CENTER_VERTICAL);

		// 设置内容体
		gvBody = new GridView(context);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		gvBody.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gvBody.setNumColumns(3);

		gvBody.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		gvBody.setVerticalSpacing(10);

		gvBody.setHorizontalSpacing(10);

		gvBody.setPadding(10, 5, 10, 5);

		gvBody.setGravity(Gravity.CENTER);

		gvBody.setOnItemClickListener(bodyClick);

		mLayout.addView(gvBody, lp);

		setContentView(mLayout);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		// A non-null background, here transparent, lets the focusable popup take outside touches
		// and the back key so it can be dismissed. The visible background comes from the layout's
		// own resource.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setFocusable(true);

		setAnimationStyle(aniTabMenu);

		// The layout must hold focus to receive key events, otherwise the menu-key listener below
		// never fires.
		mLayout.setFocusable(true);

		mLayout.setFocusableInTouchMode(true);

		mLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_MENU) {

					dismiss();
				}
				// Returning false passes the key event on to other handlers even after the popup
				// is dismissed.
				return false;
			}

		});

	}

	public void SetBodyAdapter(MenuBodyAdapter bodyAdapter) {
		gvBody.setAdapter(bodyAdapter);
	}

	public static class MenuBodyAdapter extends BaseAdapter {

		/**
		 * texts and resID are parallel arrays. getCount uses texts.length, so resID needs at least
		 * that many entries.
		 */
		private String[] texts;

		private int fontColor, fontSize;

		private Context mContext;

		private int[] resID;

		public MenuBodyAdapter(Context context, String[] texts, int[] resID,
				int fontSize, int fontColor) {

			mContext = context;
			this.fontColor = fontColor;
			this.texts = texts;
			this.fontSize = fontSize;
			this.resID = resID;
		}

		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return makeMenuBody(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a fresh cell on every call, with the icon above the label. getView ignores
		 * convertView, so cells are never recycled.
		 */
		private LinearLayout makeMenuBody(int position) {

			LinearLayout result = new LinearLayout(mContext);
			result.setOrientation(LinearLayout.VERTICAL);
			result.setGravity(Gravity.CENTER);
			result.setPadding(10, 5, 10, 5);
			result.setBackgroundResource(R.drawable.home_menu_item_bg);

			TextView text = new TextView(mContext);

			text.setText(texts[position]);

			text.setTextSize(fontSize);
			
			text.setTextColor(fontColor);

			text.setGravity(Gravity.CENTER);

			text.setPadding(5, 5, 5, 5);

			ImageView img = new ImageView(mContext);
			img.setBackgroundResource(resID[position]);
			result.addView(img,
					new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT)));
			result.addView(text);

			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return makeMenuBody(position);
		}

	}

}
