/*
 * Acts as a pass-through: onCreate builds a pharmacy PoiSearchItem with fixed id, type and type
 * definition, and stamps it with the current position. It then starts HomeNearByActivity titled
 * "药房".
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class DispensaryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PoiSearchItem poiSearchItem = new PoiSearchItem();
		poiSearchItem.setCheck(1);
		poiSearchItem.setIcon("null");
		poiSearchItem.setId(23);
		poiSearchItem.setKeyword("药店");
		poiSearchItem.setLat(0);
		poiSearchItem.setLon(0);
		poiSearchItem.setPoiType(5);
		poiSearchItem.setPoiTypeDef("医疗保健服务|");
		Intent intent = new Intent();
		intent.setClass(this, HomeNearByActivity.class);
		// The zero coordinates above are overwritten here, so the search uses the user's present
		// position.
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", "药房");
		startActivity(intent);
		// Finishing immediately leaves no empty screen behind on Back.
		finish();
	}
}
