/*
 * Shows all search keywords, grouped by category with every group expanded, and lets the user tick
 * or untick each keyword, saving the state through the nearby SQLite helper. onCreate builds the
 * category list from the HomeSearchIntent arrays and the helper's rows, then hands it to
 * PoiAdapter. A child tap flips the stored mark and the in-memory item, then refreshes the
 * adapter. The adapter redraws each checkbox from the item's check value, so both must be kept in
 * step.
 */
package com.cylalix.wicity.home.nearby;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.HzToPy;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.home.bean.PoiSearchCategory;
import com.cylalix.wicity.home.bean.PoiSearchItem;

import java.util.ArrayList;
import java.util.List;

public class HomeKeyWordActivity extends Activity implements
		OnChildClickListener {
	public final static String TAG = HomeKeyWordActivity.class.getSimpleName();
	/**
	 * Read once, when the class loads, from the system display metrics; dipToPixel scales by it.
	 */
	public final static float DENSITY = Resources.getSystem().getDisplayMetrics().density;
	private ThemeManager mThemeManager;
	private HomeNearbySqliteHelper mSqliteHelper;
	private ExpandableListView pExpandableListView;
	private PoiAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_keyword);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getTitle());
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mThemeManager = ThemeManager.getInstance();
		mSqliteHelper = HomeNearbySqliteHelper.getInstance();
		pExpandableListView = (ExpandableListView) findViewById(R.id.keyword);
		pExpandableListView.setGroupIndicator(null);
		adapter = new PoiAdapter(this, getPoiSearchCategories());
		pExpandableListView.setAdapter(adapter);
		// The group count comes from the adapter, so this loop only works after setAdapter.
		for (int i = 0; i < adapter.getGroupCount(); i++)
			pExpandableListView.expandGroup(i);
		pExpandableListView.setOnChildClickListener(this);
	}

	/**
	 * Builds one category per entry of HomeSearchIntent.POI. The same index i picks the name from
	 * NAME and is passed as the type to getPoiByType, so NAME needs at least as many entries as
	 * POI. mSqliteHelper must already be assigned before this is called.
	 */
	public List<PoiSearchCategory> getPoiSearchCategories() {
		List<PoiSearchCategory> poiSearchCategories = new ArrayList<PoiSearchCategory>();
		PoiSearchCategory pCategory;
		for (int i = 0; i < HomeSearchIntent.POI.length; i++) {
			pCategory = new PoiSearchCategory();
			pCategory.setName(HomeSearchIntent.NAME[i]);
			pCategory.setpItems(mSqliteHelper.getPoiByType(i));
			poiSearchCategories.add(pCategory);
		}
		return poiSearchCategories;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		PoiSearchItem pItem = (PoiSearchItem) parent
				.getExpandableListAdapter().getChild(groupPosition,
						childPosition);
		// Toggle the stored check state of the tapped keyword
		int mark = mSqliteHelper.isOnCheck(pItem.getId()) ? 0 : 1;
		mSqliteHelper.markOnCheck(pItem.getId(), mark);
		// Updating the in-memory item lets notifyDataSetChanged show the new tick without
		// reloading categories from the database.
		pItem.setCheck(mark);
		adapter.notifyDataSetChanged();
		return false;
	}

	/**
	 * Groups are the categories and children are each category's PoiSearchItem list, both read
	 * straight from the list passed in.
	 */
	class PoiAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		private List<PoiSearchCategory> pCategories;

		public PoiAdapter(Context context,
				List<PoiSearchCategory> pCategories) {
			mInflater = LayoutInflater.from(context);
			this.pCategories = pCategories;
		}

		@Override
		public int getGroupCount() {
			return pCategories.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return pCategories.get(groupPosition).getpItems().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return pCategories.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return pCategories.get(groupPosition).getpItems()
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every group and child id is 0, which matches hasStableIds returning false.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			PoiSearchCategory poiSearchCategory = (PoiSearchCategory) getGroup(groupPosition);
			// A new TextView is built on every call; convertView is not reused for group headers.
			TextView textView = getGenericView();
			textView.setText(poiSearchCategory.getName());
			return textView;
		}

		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The header height is 26 dip, so at density 2.0 it is 52 px.
			lp.height = dipToPixel(26);
			TextView textView = new TextView(HomeKeyWordActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(dipToPixel(10), 0, 0, 0);
			textView.setTextColor(getResources()
					.getColor(R.color.home_news_color));
			textView.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			PoiSearchItem poiSearchItem = (PoiSearchItem) getChild(
					groupPosition, childPosition);
			// Recycled rows keep their old contents, so the name, icon and checkbox below are
			// always set again.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.home_key_child_item,
						null);
			TextView name = (TextView) convertView
					.findViewById(R.id.name);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.check);
			String keyword = poiSearchItem.getKeyword();

			name.setText(keyword);
			Log.i(TAG, keyword + "=====" + HzToPy.cn2py(keyword));
			// The icon name is "ico_" followed by HzToPy.cn2py of the keyword, looked up through
			// the theme manager.
			icon.setImageDrawable(mThemeManager.getDrawable("ico_"
					+ HzToPy.cn2py(keyword)));
			checkBox.setChecked(integerToBool(poiSearchItem.getCheck()));
			return convertView;
		}

		private boolean integerToBool(int value) {
			// Only the value 1 counts as checked; any other stored value shows an empty box.
			return value == 1;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	public static int dipToPixel(int dip) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5, where plain truncation would give 4.
		return (int) (dip * DENSITY + 0.5f);
	}
}
