/*
 * Shows the user's collected businesses as one PageView page, always followed by an
 * add-application entry. The page is built once at construction and rebuilt whenever the
 * favorite-change broadcast arrives, which requires registerFavChangeReceiver to have been called
 * first.
 */
package com.cylalix.wicity.home.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cylalix.wicity.R;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.manager.BusinessCollectManager;

import java.util.ArrayList;
import java.util.List;

public class HomeFavoriteList extends LinearLayout implements IPageView {

	public static final String INTENT_NOTIFY_FAV_CHANGE = "intent.action.wicity.favorite.change";

	private static final String TAG = "HomeFavoriteList";

	private Context mContext;

	private PageView mPageView;

	public HomeFavoriteList(Context context) {
		this(context, null);
	}

	/**
	 * Rebuilds the whole page from the current collected list rather than updating parts of it.
	 */
	private final BroadcastReceiver mFavoriteChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (INTENT_NOTIFY_FAV_CHANGE.equals(action)) {
				setupView(context);
			}
		}
	};

	public HomeFavoriteList(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.home_host_collect, this);
		mPageView = (PageView) findViewById(R.id.pageview);

		setupView(context);
	}

	/**
	 * A null result becomes an empty list, so with no favorites the page shows only the add entry.
	 */
	private void setupView(Context context) {

		List<Business> collectBusList = BusinessCollectManager
				.getCollectedBusiness(context);

		Business addBus = new Business();

		if (collectBusList == null) {
			collectBusList = new ArrayList<Business>();
		}

		// trailing "add application" entry
		addBus.setBusinessid("-1");
		addBus.setChannelid("-1");
		addBus.setBusinessicon("bus_add");
		addBus.setBusinessname("添加应用");
		addBus.setPackagename(getContext().getPackageName());

		collectBusList.add(addBus);

		// Wraps the list in a synthetic channel whose id is -1, matching the add entry's ids, and
		// hands it to the PageView.
		Channel addChannel = new Channel();
		addChannel.setBusinesses(collectBusList);
		addChannel.setChannelid("-1");

		mPageView.setPageView(addChannel);
	}

	public void registerFavChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_NOTIFY_FAV_CHANGE);

		getContext().registerReceiver(mFavoriteChangeReceiver, filter);
	}

	/**
	 * Pair this with registerFavChangeReceiver; unregistering without a prior registration throws
	 * IllegalArgumentException.
	 */
	public void unregisterFavChangeReceiver() {
		getContext().unregisterReceiver(mFavoriteChangeReceiver);
	}

	@Override
	public String pageName() {
		return "常用应用";
	}

	@Override
	public View pageView() {
		return this;
	}
}
