/* Stand-in for the map SDK's projection (outside library, not served): Web-Mercator screen pixels <-> points around the MapView's centre and zoom. */
package com.mapabc.mapapi.map;

import android.graphics.Point;

import com.mapabc.mapapi.core.GeoPoint;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	private double scale() {
		return 256.0 * (1 << view.getZoomLevel());
	}

	private static double worldX(double lonDeg) {
		return (lonDeg + 180) / 360;
	}

	private static double worldY(double latDeg) {
		double s = Math.sin(Math.toRadians(latDeg));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public Point toPixels(GeoPoint p, Point out) {
		GeoPoint c = view.getMapCenter();
		double k = scale();
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(view.getWidth() / 2.0 + (worldX(p.getLongitudeE6() / 1e6) - worldX(c.getLongitudeE6() / 1e6)) * k);
		out.y = (int) Math.round(view.getHeight() / 2.0 + (worldY(p.getLatitudeE6() / 1e6) - worldY(c.getLatitudeE6() / 1e6)) * k);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = view.getMapCenter();
		double k = scale();
		double wx = worldX(c.getLongitudeE6() / 1e6) + (x - view.getWidth() / 2.0) / k;
		double wy = worldY(c.getLatitudeE6() / 1e6) + (y - view.getHeight() / 2.0) / k;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round((wx * 360 - 180) * 1e6));
	}
}
