/*
 * Shows hotspot activities loaded by HotspotLoadManager, with a loading view while the load runs.
 * The constructor starts the load, and the listener then swaps the loading view for the list and
 * binds MyAdapter. Each row offers share and detail buttons. Tapping a row toggles its title and
 * body between collapsed and expanded, and the row's tag holds that state for both getView and the
 * click listener: 1 means collapsed, 0 means expanded.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.views.WebImageView;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.bean.HotspotItem;
import com.cylalix.wicity.home.login.bean.LoginUserData;
import com.cylalix.wicity.home.manager.HotspotLoadManager;

import java.util.List;
import java.util.WeakHashMap;

public class HomeHotspotList extends LinearLayout implements IPageView {
	private static final String TAG = "HomeHotspotList";

	private LoadingView mProgressBar;

	private Context mContext;

	private ListView mHotspotList;

	/**
	 * OnStart and OnLoadComplete toggle the two views' visibility in opposite directions; OnCancel
	 * leaves whatever state OnStart set.
	 */
	private HotspotLoadManager.OnLoadListener<HotspotItem> mLoadListener = new HotspotLoadManager.OnLoadListener<HotspotItem>() {

		@Override
		public void OnLoadComplete(List<HotspotItem> list) {
			mHotspotList.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			// A null list still makes the list view visible, and it keeps its previous adapter or
			// none.
			if (list != null) {
				MyAdapter adapter = new MyAdapter(getContext(), list);
				mHotspotList.setAdapter(adapter);
			}
		}

		@Override
		public void OnCancel() {
		}

		@Override
		public void OnStart() {
			mProgressBar.loading(getContext());
			mProgressBar.setVisibility(View.VISIBLE);
			mHotspotList.setVisibility(View.GONE);
		}

	};

	/**
	 * Holds a row's subviews; the click listener fills in only the title and body it needs.
	 */
	private final class ItemViewGroup {
		TextView ent_date_tv;
		ImageButton ent_share_btn;
		ImageButton ent_detail_btn;
		WebImageView ent_pic_iv;
		TextView ent_title_tv;
		TextView ent_body_tv;
	}

	public HomeHotspotList(Context context) {
		this(context, null);
	}

	public HomeHotspotList(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		LayoutInflater factory = LayoutInflater.from(mContext);
		factory.inflate(R.layout.home_hotspot_list, this);
		mHotspotList = (ListView) findViewById(R.id.list);
		mProgressBar = (LoadingView) findViewById(R.id.mProgressBar);
		mHotspotList.setOnItemClickListener(mOnItemClickListener);

		HotspotLoadManager loadManager = new HotspotLoadManager(context);
		loadManager.setHotspotLoadListener(mLoadListener);
		loadManager.startLoad();

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position,
				long id) {
			ItemViewGroup itemViewGroup = new ItemViewGroup();
			itemViewGroup.ent_title_tv = (TextView) convertView
					.findViewById(R.id.title);
			itemViewGroup.ent_body_tv = (TextView) convertView
					.findViewById(R.id.info);
			// Relies on getView having set an Integer tag on every row. A collapsed row (1) opens
			// to 100 lines and becomes 0; any other row shrinks to one title line and three body
			// lines and becomes 1.
			if ((Integer) convertView.getTag() == 1) {
				itemViewGroup.ent_title_tv.setMaxLines(100);
				itemViewGroup.ent_body_tv.setMaxLines(100);
				convertView.setTag(0);//展开;
			} else {
				itemViewGroup.ent_title_tv.setMaxLines(1);
				itemViewGroup.ent_body_tv.setMaxLines(3);
				convertView.setTag(1);//关闭;
			}
		}
	};

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<HotspotItem> mHotspotList;

		/**
		 * Caches each inflated row by position, so a row is built and bound once while the map
		 * still holds it.
		 */
		private WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();

		public MyAdapter(Context context, List<HotspotItem> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mHotspotList = list;
		}

		@Override
		public int getCount() {
			return mHotspotList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHotspotList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HotspotItem hotspotItem = (HotspotItem) getItem(position);
			// The recycled view passed in is replaced by the cached row for this position, so each
			// row keeps its own expand state; a new row is inflated only when none is cached.
			convertView = mWeakHashMap.get(position);
			ItemViewGroup itemViewGroup = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.home_hotspot_list_item, null);
				itemViewGroup = new ItemViewGroup();
				itemViewGroup.ent_pic_iv = (WebImageView) convertView
						.findViewById(R.id.icon);
				itemViewGroup.ent_title_tv = (TextView) convertView
						.findViewById(R.id.title);
				itemViewGroup.ent_body_tv = (TextView) convertView
						.findViewById(R.id.info);
				itemViewGroup.ent_date_tv = (TextView) convertView
						.findViewById(R.id.date);
				itemViewGroup.ent_share_btn = (ImageButton) convertView
						.findViewById(R.id.btn_share);
				itemViewGroup.ent_detail_btn = (ImageButton) convertView
						.findViewById(R.id.btn_detail);
				// hotspotItem is captured when the row is inflated, so the buttons act on the item
				// at that position.
				itemViewGroup.ent_share_btn
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										Intent.ACTION_SEND);
								intent.setType("text/plain");
								String strUrl = "";
								// The shared text is the body followed directly by the real URL,
								// with no separator; without a URL only the body is sent.
								if (!StringUtil.isNullOrEmpty(hotspotItem
										.getRealurl())) {
									strUrl = hotspotItem.getRealurl();
								}
								intent.putExtra(Intent.EXTRA_TEXT, hotspotItem
										.getBody() + strUrl);
								HomeHotspotList.this.getContext().startActivity(
										Intent.createChooser(intent, "分享"));
							}
						});

				itemViewGroup.ent_detail_btn
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!StringUtil.isNullOrEmpty(hotspotItem
										.getRealurl())) {
									// When the user is logged in, the token id is added as a query
									// parameter: a URL that already has "?" gets "&tokenid=",
									// otherwise "?tokenid=" starts the query. For example,
									// page?a=1 becomes page?a=1&tokenid=T.
									if (WicityLaunchActivity.ifLogining) {
										String url = hotspotItem.getRealurl();
										if (url.contains("?")) {
											url = url + "&tokenid="
													+ LoginUserData.LoginUserData_TokenId;
										} else {
											url = url + "?tokenid="
													+ LoginUserData.LoginUserData_TokenId;
										}
										WicityUtils.openURL(HomeHotspotList.this
												.getContext(), url);
									} else {
										WicityUtils.openURL(HomeHotspotList.this
												.getContext(), hotspotItem
												.getRealurl());
									}
								} else {
									// Without a real URL, the detail value is opened instead.
									WicityUtils.openURL(HomeHotspotList.this
											.getContext(), hotspotItem
											.getDetail());
								}
							}
						});
				itemViewGroup.ent_pic_iv.setURLAsync(hotspotItem.getImg());
				itemViewGroup.ent_title_tv.setText(hotspotItem.getTitle());
				itemViewGroup.ent_body_tv.setText(hotspotItem.getBody());
				itemViewGroup.ent_date_tv.setText("活动日期："
						+ hotspotItem.getDate());

				// New rows start with tag 1, which the click listener treats as collapsed, so the
				// first tap expands them.
				convertView.setTag(1);
				mWeakHashMap.put(position, convertView);
			}
			return convertView;
		}
	}

	@Override
	public String pageName() {
		return "热门活动";
	}

	@Override
	public View pageView() {
		return this;
	}
}
