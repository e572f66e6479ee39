/*
 * Acts as a pass-through: onCreate builds a shopping-mall PoiSearchItem with fixed id, icon, type
 * and type definition, and stamps it with the current position. It then starts HomeNearByActivity
 * titled "商场 ".
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class MarketplaceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PoiSearchItem poiSearchItem = new PoiSearchItem();
		poiSearchItem.setCheck(1);
		poiSearchItem.setIcon("ico_shop");
		poiSearchItem.setId(47);
		poiSearchItem.setKeyword("商场");
		poiSearchItem.setLat(0);
		poiSearchItem.setLon(0);
		poiSearchItem.setPoiType(8);
		poiSearchItem.setPoiTypeDef("购物服务|");
		Intent intent = new Intent();
		intent.setClass(this, HomeNearByActivity.class);
		// These replace the zero coordinates above, so the search centres on the user now.
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", "商场 ");
		startActivity(intent);
		// Finishing at once leaves no empty screen behind when the user presses Back.
		finish();
	}
}
