/* Stand-in for the map SDK's POI (outside library, not served): a marker item with id and phone. */
package com.mapabc.mapapi.core;

public class PoiItem extends OverlayItem {
	private final String poiId;
	private String tel;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
		this.poiId = poiId;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel() {
		return tel;
	}

}
