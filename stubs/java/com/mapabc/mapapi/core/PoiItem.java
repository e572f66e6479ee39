/* Stand-in for the map SDK's POI (outside library, not served): a marker item with a phone number. */
package com.mapabc.mapapi.core;

public class PoiItem extends OverlayItem {
	private String tel;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		// This stub drops poiId, unlike the SDK's PoiItem, which keeps it and returns it from
		// getPoiId.
		super(point, title, snippet);
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel() {
		return tel;
	}
}
