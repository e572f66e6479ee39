package com.cylalix.wicity.home.manager;

import android.content.Context;

import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.database.WcityDatabase;
import com.cylalix.wicity.home.bean.Business;

import java.util.List;

public class BusinessCollectManager {
	private Context mContext;
	private static ConfigManager mConfigManager;
	private static List<Business> mCollectBusinesses;
	private static WcityDatabase mWcityDatabase;

	public static List<Business> getCollectedBusiness(Context mContext) {
		mWcityDatabase = WcityDatabase.getInstance(mContext);
		mConfigManager = new ConfigManager(mContext);

		mCollectBusinesses = WcityDatabase.getInstance(mContext)
				.getAllColsByCityCode(mConfigManager.getSMECityCode());
		return mCollectBusinesses;
	}

	// 向数据库添加收藏的商户
	public static void addBusiness(Context mContext, Business business) {
		int mLastNum = 0;
		if (mCollectBusinesses != null) {
			mLastNum = mCollectBusinesses.size();
			if (mLastNum > 0) {
				Business business2 = mCollectBusinesses.remove(mLastNum - 1);
				mCollectBusinesses.add(business);
				mCollectBusinesses.add(business2);
			}
		}
		WcityDatabase.getInstance(mContext).addCollection(business);
	}

	// 从数据库移除收藏的商户
	public static void removeBusiness(Context mContext, Business business) {
		if (mCollectBusinesses != null) {
			mCollectBusinesses.remove(business);
		}
		WcityDatabase.getInstance(mContext);
		WcityDatabase.removeCollection(business);
	}

	// 判断数据库中是否已存在该商户
	public static boolean hasCollected(Context mContext, Business business) {
		WcityDatabase.getInstance(mContext);
		return WcityDatabase.hasCollection(business);
	}
}
