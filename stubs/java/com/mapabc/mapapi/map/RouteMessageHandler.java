/* Stand-in for the map SDK's route-overlay callback (outside library, not served): told when a route endpoint is dragged. */
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public interface RouteMessageHandler {
	void onDrag(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);

	void onDragBegin(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);

	void onDragEnd(MapView mapView, RouteOverlay overlay, int index, GeoPoint point);

	boolean onRouteEvent(MapView mapView, RouteOverlay overlay, int type, int state);
}
