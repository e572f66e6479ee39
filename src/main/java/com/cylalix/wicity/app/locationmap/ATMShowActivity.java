/*
 * Acts as a pass-through: onCreate fills a PoiSearchItem with fixed ATM values, stamps it with the
 * current position, and starts HomeNearByActivity with it as "poi" and with "ATM" as "title".
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class ATMShowActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		PoiSearchItem poiSearchItem=new PoiSearchItem();
		poiSearchItem.setCheck(1);
		poiSearchItem.setIcon("null");
		poiSearchItem.setId(17);
		poiSearchItem.setKeyword("自动提款机");
		poiSearchItem.setLat(0);
		poiSearchItem.setLon(0);
		poiSearchItem.setPoiType(3);
		poiSearchItem.setPoiTypeDef("金融保险服务|");
		Intent intent = new Intent();
		intent.setClass(ATMShowActivity.this, HomeNearByActivity.class);
		// These overwrite the zeros set above, so the search centres on where the user is now.
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", "ATM");
		startActivity(intent);
		// Finishing at once keeps this viewless activity off the back stack.
		finish();
	}	
}
