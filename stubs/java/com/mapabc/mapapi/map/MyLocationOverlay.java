/* Stand-in for the map SDK's my-location overlay (outside library, not served): follows the "gps"/"lbs" fixes of LocationManagerProxy. */
package com.mapabc.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.location.LocationManagerProxy;

public class MyLocationOverlay extends Overlay {
	private final LocationManagerProxy proxy;
	private GeoPoint fix;
	private final List<Runnable> onFix = new ArrayList<Runnable>();
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location l) {
			List<Runnable> run;
			synchronized (onFix) {
				fix = new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6));
				run = new ArrayList<Runnable>(onFix);
				onFix.clear();
			}
			for (Runnable r : run) {
				r.run();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		// mapView is ignored, and this overlay never draws the user's position, unlike the SDK's
		// overlay, which marks it on the map.
		proxy = LocationManagerProxy.getInstance(context, null);
	}

	public boolean enableMyLocation() {
		boolean any = false;
		for (String p : proxy.getProviders(true)) {
			proxy.requestLocationUpdates(p, 0, 0, listener);
			any = true;
		}
		return any;
	}

	public void disableMyLocation() {
		proxy.removeUpdates(listener);
	}

	public GeoPoint getMyLocation() {
		return fix;
	}

	/** Runs r at the first fix, or now if there is one. */
	public boolean runOnFirstFix(Runnable r) {
		synchronized (onFix) {
			if (fix == null) {
				onFix.add(r);
				return false;
			}
		}
		r.run();
		return true;
	}
}
