/*
 * Acts as a pass-through: onCreate builds a gas-station PoiSearchItem whose type definition lists
 * several categories, each ended by "|". It stamps the item with the current position, starts
 * HomeNearByActivity with the title " 找加油站", and finishes.
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class GasStationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PoiSearchItem poiSearchItem = new PoiSearchItem();
		poiSearchItem.setCheck(1);
		poiSearchItem.setIcon("ico_gas");
		poiSearchItem.setId(60);
		poiSearchItem.setKeyword("加油站");
		poiSearchItem.setLat(0);
		poiSearchItem.setLon(0);
		poiSearchItem.setPoiType(9);
		poiSearchItem
				.setPoiTypeDef("汽车服务|汽车销售|汽车维修|摩托车服务|道路附属设施|");
		Intent intent = new Intent();
		intent.setClass(this, HomeNearByActivity.class);
		// These overwrite the zeros set above with the position held by WicityApplication.
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", " 找加油站");
		startActivity(intent);
		// Closing at once keeps this viewless activity out of the back stack.
		finish();
	}
}
