/*
 * Immediately opens the nearby-search screen with the service-area keyword, the current
 * coordinates and a service-area title, then finishes so this screen never stays on the back
 * stack.
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

/**
 * 找服务区activity 作用: 找服务区时打开附近页面并设置关键字为"服务区"
 */
public class Zhaofuwuqu extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PoiSearchItem poi=new PoiSearchItem();	
		poi.setKeyword("服务区");
		Intent intent = new Intent();
		intent.setClass(this, HomeNearByActivity.class);
		// Only keyword, latitude and longitude are set on the item; its other fields keep their
		// defaults.
		poi.setLat(WicityApplication.currentLatitude);
		poi.setLon(WicityApplication.currentLongitude);
		intent.putExtra("poi", poi);
		intent.putExtra("title", "找服务区");
		startActivity(intent);
        finish();
	}
}
