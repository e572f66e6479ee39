/*
 * Starts the nearby-search screen for parking lots with a fully filled PoiSearchItem and the
 * current position, then finishes without showing a layout. No "title" extra is added, unlike the
 * other launchers here.
 */
package com.cylalix.wicity.app.zhaotingchechang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

/**
 * 找停车场activity 作用: 找停车场时打开附近页面并设置关键字为"停车场"
 */
public class CarforStopActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PoiSearchItem poi=new PoiSearchItem();	
		poi.setCheck(1);
		poi.setIcon("ico_park");
		poi.setId(27);
		poi.setKeyword("停车场");
		poi.setLat(0.0);
		poi.setLon(0.0);
		poi.setPoiType(6);
		poi.setPoiTypeDef("交通设施服务|");
		Intent intent = new Intent();
		intent.setClass(this, HomeNearByActivity.class);
		// Current coordinates are read at launch time from WicityApplication.
		poi.setLat(WicityApplication.currentLatitude);
		poi.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poi);
		startActivity(intent);
		finish();
	}
}
