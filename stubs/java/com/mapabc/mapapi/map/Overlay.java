/* Stand-in for the map SDK's overlay base (outside library, not served): something kept on a MapView that may take taps and touches. */
package com.mapabc.mapapi.map;

import android.view.MotionEvent;

import com.mapabc.mapapi.core.GeoPoint;

public abstract class Overlay {

	/** A tap on the map at the point; true if taken. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	/** A touch on the map; true if taken. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
