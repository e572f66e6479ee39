/* Stand-in for the map SDK's point (outside library, not served): latitude and longitude in 1e-6 degrees. */
package com.mapabc.mapapi.core;

public class GeoPoint {
	private final int lat;
	private final int lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}

	public int getLatitudeE6() {
		return lat;
	}

	public int getLongitudeE6() {
		return lon;
	}

	/** Great-circle distance in metres. */
	public double distanceTo(GeoPoint o) {
		double la1 = Math.toRadians(lat / 1e6), la2 = Math.toRadians(o.lat / 1e6);
		double dla = la2 - la1, dlo = Math.toRadians((o.lon - lon) / 1e6);
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).lat == lat && ((GeoPoint) o).lon == lon;
	}

	@Override
	public int hashCode() {
		return lat * 31 + lon;
	}
}
