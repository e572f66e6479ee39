/*
 * Lists all channels under a flipping header banner and opens HomeBusinessActivity at the tapped
 * channel. Channel data comes from the shared WicityLaunchActivity.sAllChannelBusiness when it is
 * present. Otherwise startLoad parses cached JSON and, on completion, stores the result back into
 * that shared field before binding it. The same choice runs again when a city-change broadcast
 * arrives, once the owner has registered the receiver.
 */
package com.cylalix.wicity.home.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.HomeBusinessActivity;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.adapter.ChannelAdapter;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager;
import com.cylalix.wicity.home.sme.manager.SMECacheManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 所有应用
 * 
 *
 */
public class HomeCategoryList extends LinearLayout implements IPageView, AdapterView.OnItemClickListener {
	public static final String INTENT_NOTIFY_CITY_CHANGE = "intent.action.wicity.city.change";

	public static final String SCREEN_KEY = "com.cylalix.wicity.entertainment.screen";

	private Context mContext;

	private ListView mCategoryListView;

	private MyViewFlipper mFlipper;

	/**
	 * Static, so the last bound channel list is shared by every instance and exposed through
	 * getChannelList.
	 */
	private static List<Channel> mChannels;

	/**
	 * Receives broadcasts only between registerCityChangeReceiver and
	 * unregisterCityChangeReceiver; on a city change it rebinds from the shared data or falls back
	 * to startLoad.
	 */
	private final BroadcastReceiver mCityChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (INTENT_NOTIFY_CITY_CHANGE.equals(action)) {
				if (WicityLaunchActivity.sAllChannelBusiness != null) {
					setHomeBusiness(WicityLaunchActivity.sAllChannelBusiness);

				} else
					startLoad();
			}
		}
	};

	public HomeCategoryList(Context context) {
		this(context, null);
	}

	public HomeCategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.home_category_list, this);
		mCategoryListView = (ListView) findViewById(R.id.list);
		mCategoryListView.setOnItemClickListener(this);

		/* 轮播图 */
		View headView = factory.inflate(R.layout.home_category_head, null);
		mFlipper = (MyViewFlipper) headView.findViewById(R.id.flipper);
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_out));
		// The header must be added before setAdapter, which setHomeBusiness calls below; older
		// platform versions reject addHeaderView after an adapter is set.
		mCategoryListView.addHeaderView(headView);

		AllChannelBusiness data = WicityLaunchActivity.sAllChannelBusiness;
		if (data != null) {
			setHomeBusiness(data);
		} else {
			startLoad();
		}
	}

	public MyViewFlipper getMyViewFlipper() {
		return mFlipper;
	}

	private void startLoad() {
		ConfigManager configManager = ConfigManager.getInstance();
		SMECacheManager smeCacheManager = SMECacheManager.getInstance();
		// Reads only the locally cached response for the configured SME city URL. When that is
		// null or whitespace, nothing is loaded and the list keeps whatever adapter it had.
		String channelData = smeCacheManager.loadCacheFromUrl(configManager.getSMECityUrl());

		if (!StringUtil.isNullOrWhitespaces(channelData)) {
			JSONObject json = DataUtils.stringToJsonObject(channelData);
			SMEBusinessLoadManager manager = new SMEBusinessLoadManager(
					getContext(), json);
			manager.setLoadListener(new SMEBusinessLoadManager.OnLoadListener() {

				@Override
				public void onLoadComplete(AllChannelBusiness data) {
					// Results without a channel list are dropped, leaving both the shared field
					// and the list unchanged.
					if ((data != null) && (data.getChannelbusiness() != null)) {
						WicityLaunchActivity.sAllChannelBusiness = data;
						setHomeBusiness(data);
					}
				}

			});
			manager.startLoad();
		}
	}

	/**
	 * Null data or a null channel list is ignored; otherwise the static list is overwritten and a
	 * fresh adapter replaces the old one.
	 */
	public void setHomeBusiness(AllChannelBusiness data) {
		if ((data != null) && (data.getChannelbusiness() != null)) {
			mChannels = data.getChannelbusiness();
			ChannelAdapter adapter = new ChannelAdapter(mContext, mChannels);
			mCategoryListView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the header view
		int screen = position - 1 < 0 ? 0 : position - 1;

		// Position 3 maps to screen 2, and a tap on the header maps to screen 0. Nothing opens
		// until a channel list has been bound.
		if (mChannels != null) {
			Intent intent = new Intent(getContext(), HomeBusinessActivity.class);
			intent.putExtra(SCREEN_KEY, screen);
			getContext().startActivity(intent);
		}

	}

	public static List<Channel> getChannelList() {
		return mChannels;
	}

	@Override
	public String pageName() {
		return "所有应用";
	}

	@Override
	public View pageView() {
		return this;
	}

	/**
	 * Each registration must be matched by unregisterCityChangeReceiver on the same context;
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public void registerCityChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_NOTIFY_CITY_CHANGE);

		getContext().registerReceiver(mCityChangeReceiver, filter);
	}

	public void unregisterCityChangeReceiver() {
		getContext().unregisterReceiver(mCityChangeReceiver);
	}

}
