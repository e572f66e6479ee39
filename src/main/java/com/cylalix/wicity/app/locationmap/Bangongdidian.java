/*
 * Acts as a pass-through that starts HomeNearByActivity with a keyword-only PoiSearchItem for "办公"
 * and the current position, titled "办公地点", then finishes.
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class Bangongdidian extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Only the keyword and coordinates are set; every other field keeps PoiSearchItem's
		// defaults.
		PoiSearchItem poiSearchItem=new PoiSearchItem();//办公
		poiSearchItem.setKeyword("办公");		
		Intent intent = new Intent();
		intent.setClass(Bangongdidian.this, HomeNearByActivity.class);
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", "办公地点");
		startActivity(intent);
		finish();
	}
	
	
	
	
	
	}
