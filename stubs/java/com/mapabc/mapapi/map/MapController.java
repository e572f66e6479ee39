/* Stand-in for the map SDK's controller (outside library, not served): moves and zooms its MapView (no animation). */
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public int setZoom(int zoom) {
		return view.zoomTo(zoom);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			view.centreAt(point);
		}
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public boolean zoomIn() {
		int z = view.getZoomLevel();
		return view.zoomTo(z + 1) != z;
	}

	public boolean zoomOut() {
		int z = view.getZoomLevel();
		return view.zoomTo(z - 1) != z;
	}
}
