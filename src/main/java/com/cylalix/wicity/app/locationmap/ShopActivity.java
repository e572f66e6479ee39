/*
 * Launches the nearby-search screen for supermarkets and then closes itself without showing any
 * layout. It fills a PoiSearchItem with the keyword and category fields, gives it the current
 * position, and passes it as the "poi" extra along with a display title.
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

/**
 * 找超市activity 作用: 找超市时打开附近页面并设置关键字为"超市"
 */
public class ShopActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PoiSearchItem poi=new PoiSearchItem();	
		poi.setCheck(1);
		poi.setIcon("null");
		poi.setId(48);
		poi.setKeyword("超市");
		poi.setLat(0.0);
		poi.setLon(0.0);
		poi.setPoiType(8);
		poi.setPoiTypeDef("购物服务|");
		Intent intent = new Intent();
		intent.setClass(this, HomeNearByActivity.class);
		// Coordinates come from the application-wide current position at the moment of launch.
		poi.setLat(WicityApplication.currentLatitude);
		poi.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poi);
		intent.putExtra("title", "商场超市");
		startActivity(intent);
		finish();
	}
}
