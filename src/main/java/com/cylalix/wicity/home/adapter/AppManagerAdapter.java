/*
 * Feeds an ExpandableListView with channels as groups and each channel's businesses as children.
 * Group headers are plain TextViews built in code on every call, while child rows are inflated
 * once and reused through a ViewHolder kept in the view's tag. Each child row shows the business
 * name, an icon taken from the theme or loaded from its URL, and a check box that mirrors whether
 * BusinessCollectManager reports the business as collected.
 */
package com.cylalix.wicity.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.core.views.WebImageView;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.manager.BusinessCollectManager;

import java.util.List;

public class AppManagerAdapter extends BaseExpandableListAdapter {

	/**
	 * Density from the system display metrics, read once when the class loads; dipToPixel uses it.
	 */
	public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
	private LayoutInflater mInflater;
	private List<Channel> mCategoryList;
	private Context mContext;
	private ThemeManager mThemeManager;

	public AppManagerAdapter(Context context, List<Channel> categoryList) {
		mInflater = LayoutInflater.from(context);
		mCategoryList = categoryList;
		mContext = context;
		mThemeManager = ThemeManager.getInstance();
	}

	@Override
	public int getGroupCount() {
		// A null channel list counts as zero groups.
		return (mCategoryList != null) ? mCategoryList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Channel category = mCategoryList.get(groupPosition);
		List<Business> businesses = category.getBusinesses();
		// A channel whose business list is null has no children.
		return (businesses != null) ? businesses.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCategoryList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Channel category = mCategoryList.get(groupPosition);
		List<Business> businesses = category.getBusinesses();
		return businesses != null ? businesses.get(childPosition) : null;
	}

	/**
	 * Every group and every child reports id 0, and hasStableIds returns false, so the list cannot
	 * use ids to track rows.
	 */
	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The passed convertView is ignored and a new header view is built each time.
		TextView textView = getGenericView();
		textView.setText(((Channel) getGroup(groupPosition)).getChannelname());
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The child is looked up again on each bind, so a recycled row always shows the business
		// at its current position.
		Business item = (Business) getChild(groupPosition, childPosition);
		ViewHolder holder;
		// Inflated only when there is no recycled row; the holder in the tag keeps the three child
		// views so that later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_app_item, null);
			holder.mAppIcon = (WebImageView) convertView.findViewById(R.id.app_icon);
			holder.mAppName = (TextView) convertView.findViewById(R.id.app_name);
			holder.mIsChecked = (CheckBox) convertView.findViewById(R.id.is_fav);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		String icon_url = item.getBusinessicon();
		// A blank icon value gets the default icon. Any other value that does not start with "http"
		// is used directly as a theme drawable name.
		if (!StringUtil.isNullOrWhitespaces(icon_url) && !icon_url.startsWith("http")) {
			holder.mAppIcon.setImageDrawable(mThemeManager.getDrawable(icon_url));
		} else {
			if(StringUtil.isNullOrWhitespaces(icon_url)){
				holder.mAppIcon.setImageDrawable(mThemeManager.getDrawable("bus_icon"));
			}else{
				// Derives a theme resource name from the URL's file name: the part after the last
				// '/', then after the first '_', then before the last '.' if any. For example
				// ".../12_bus_taxi.png" gives "12_bus_taxi.png", then "bus_taxi.png", then
				// "bus_taxi". A bundled drawable with that name is preferred, and the URL is
				// fetched only when there is none.
				String iconName = icon_url.substring(icon_url.lastIndexOf("/")+1, icon_url.length());
				String resFileName = iconName.substring(iconName.indexOf("_")+1, iconName.length());
				int dot = resFileName.lastIndexOf(".");
				String res_name = dot < 0 ? resFileName : resFileName.substring(0, dot);
				Drawable drawable = mThemeManager.getDrawable(res_name);
				if(drawable == null){
					holder.mAppIcon.setURLAsync(icon_url);
				}else{
					holder.mAppIcon.setImageDrawable(drawable);
				}
			}
		}
		holder.mAppName.setText(item.getBusinessname());
		// Set on every bind so that a recycled row never keeps the check state of the business it
		// showed before.
		holder.mIsChecked.setChecked(BusinessCollectManager.hasCollected(mContext, item));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Converts dip to pixels, rounding half up: at density 2.75, 26 dip gives 71.5 + 0.5 = 72
	 * pixels.
	 */
	public static int dipToPixel(int dip) {
		return (int) (dip * DENSITY + 0.5f);
	}

	/**
	 * Builds a new header row, 26 dip high, on every call, with its text colour and white
	 * background taken from app resources.
	 */
	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(mContext);
		lp.height = dipToPixel(26);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the text starting position
		textView.setPadding(dipToPixel(10), 0, 0, 0);
		textView.setTextColor(mContext.getResources().getColor(R.color.home_news_color));
		textView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
		return textView;
	}

	/**
	 * Holds the child views of one inflated row and is stored as that row's tag.
	 */
	class ViewHolder {
		private WebImageView mAppIcon;
		private TextView mAppName;
		private CheckBox mIsChecked;
	}
}
