/*
 * Acts as a pass-through: onCreate builds a PoiSearchItem with fixed bank values and the ico_bank
 * icon, and stamps it with the current position. It then starts HomeNearByActivity with that item
 * as "poi" and "银行" as "title".
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class BankShowActivity extends Activity {
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		PoiSearchItem poiSearchItem=new PoiSearchItem();
		poiSearchItem.setCheck(1);
		poiSearchItem.setIcon("ico_bank");
		poiSearchItem.setId(16);
		poiSearchItem.setKeyword("银行");
		poiSearchItem.setLat(0);
		poiSearchItem.setLon(0);
		poiSearchItem.setPoiType(3);
		poiSearchItem.setPoiTypeDef("金融保险服务|");
		Intent intent = new Intent();
		intent.setClass(BankShowActivity.this, HomeNearByActivity.class);
		// Replaces the zero coordinates set above with the position held by WicityApplication.
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", "银行");
		startActivity(intent);
		// Finishes right away so Back from the results skips this viewless screen.
		finish();
	}	
}
