/*
 * Acts as a pass-through: onCreate builds a PoiSearchItem for the "动物医疗" keyword with fixed id,
 * type and type definition, and stamps it with the current position. It then starts
 * HomeNearByActivity titled "宠物医院 ".
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

public class PetHospitalActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		PoiSearchItem poiSearchItem=new PoiSearchItem();
		poiSearchItem.setCheck(1);
		poiSearchItem.setIcon("null");
		poiSearchItem.setId(26);
		poiSearchItem.setKeyword("动物医疗");
		poiSearchItem.setLat(0);
		poiSearchItem.setLon(0);
		poiSearchItem.setPoiType(5);
		poiSearchItem.setPoiTypeDef("医疗保健服务|");
		Intent intent = new Intent();
		intent.setClass(PetHospitalActivity.this, HomeNearByActivity.class);
		// Overwrites the zeros set above with the position held by WicityApplication.
		poiSearchItem.setLat(WicityApplication.currentLatitude);
		poiSearchItem.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poiSearchItem);
		intent.putExtra("title", "宠物医院 ");
		startActivity(intent);
		// Finishing right away keeps this viewless activity off the back stack.
		finish();
	}	
}
