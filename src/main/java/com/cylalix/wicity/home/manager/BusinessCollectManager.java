/*
 * Keeps an in-memory list of favourited businesses for the configured city alongside the database
 * that stores them. getCollectedBusiness fills the static list. addBusiness and removeBusiness
 * then mirror each change into that list before writing to the database, and hasCollected asks the
 * database directly.
 */
package com.cylalix.wicity.home.manager;

import android.content.Context;

import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.database.WcityDatabase;
import com.cylalix.wicity.home.bean.Business;

import java.util.List;

public class BusinessCollectManager {
	private Context mContext;
	private static ConfigManager mConfigManager;
	/**
	 * Stays null until getCollectedBusiness runs, so before that call add and remove only touch
	 * the database.
	 */
	private static List<Business> mCollectBusinesses;
	private static WcityDatabase mWcityDatabase;

	public static List<Business> getCollectedBusiness(Context context) {
		mWcityDatabase = WcityDatabase.getInstance(context);
		mConfigManager = new ConfigManager(context);

		mCollectBusinesses = WcityDatabase.getInstance(context)
				.getAllColsByCityCode(mConfigManager.getSMECityCode());
		return mCollectBusinesses;
	}

	// 向数据库添加收藏的商户
	public static void addBusiness(Context context, Business business) {
		int lastNum = 0;
		if (mCollectBusinesses != null) {
			lastNum = mCollectBusinesses.size();
			// The new business goes in just before the current last entry: adding D to [A, B, C]
			// gives [A, B, D, C]. An empty list gets nothing in memory.
			if (lastNum > 0) {
				Business business2 = mCollectBusinesses.remove(lastNum - 1);
				mCollectBusinesses.add(business);
				mCollectBusinesses.add(business2);
			}
		}
		WcityDatabase.getInstance(context).addCollection(business);
	}

	// 从数据库移除收藏的商户
	public static void removeBusiness(Context context, Business business) {
		if (mCollectBusinesses != null) {
			mCollectBusinesses.remove(business);
		}
		WcityDatabase.getInstance(context);
		WcityDatabase.removeCollection(business);
	}

	// 判断数据库中是否已存在该商户
	public static boolean hasCollected(Context context, Business business) {
		WcityDatabase.getInstance(context);
		return WcityDatabase.hasCollection(business);
	}
}
