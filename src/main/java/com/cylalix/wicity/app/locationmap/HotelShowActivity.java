/*
 * Acts as a pass-through: onCreate builds a hotel PoiSearchItem with fixed id, icon, type and type
 * definition, and stamps it with the current position. It then starts HomeNearByActivity with it
 * under "poi" and " 周边酒店 " under "title".
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class HotelShowActivity extends Activity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		PoiSearchItem poiSearchItem=new PoiSearchItem();
		poiSearchItem.setCheck(1);
		poiSearchItem.setIcon("ico_hotel");
		poiSearchItem.setId(8);
		poiSearchItem.setKeyword("宾馆酒店");
		poiSearchItem.setLat(0);
		poiSearchItem.setLon(0);
		poiSearchItem.setPoiType(1);
		poiSearchItem.setPoiTypeDef("住宿服务|");
		Intent intent = new Intent();
		intent.setClass(HotelShowActivity.this, HomeNearByActivity.class);
		// The zeros set above are overwritten here by the position held in WicityApplication.
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", " 周边酒店 ");
		startActivity(intent);
		// Finishing immediately keeps this viewless activity off the back stack.
		finish();
	}
	
}
