/*
 * Subclass of the map library's my-location overlay that only passes the context and the map view
 * on to its constructor.
 */
package com.cylalix.wicity.map.popup;

import android.content.Context;

import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.MyLocationOverlay;

/**
 * The map's my-location overlay (fixes from the "gps"/"lbs" providers).
 */
public class MyLocationOverlayProxy extends MyLocationOverlay {

	public MyLocationOverlayProxy(Context context, MapView mapView) {
		super(context, mapView);
	}
}
