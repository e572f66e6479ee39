/* Stand-in for the map SDK's location manager (outside library, not served): hands on to Android's LocationManager, "lbs" being its "network" provider. */
package com.mapabc.mapapi.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationManagerProxy {
	private static final String GPS_PROVIDER = "gps";
	private static final String LBS_PROVIDER = "lbs";
	private final LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context, String apiKey) {
		return new LocationManagerProxy(context);
	}

	private static String android(String provider) {
		return LBS_PROVIDER.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}

	/** "gps" and "lbs", as far as the device has (and, if asked, has enabled) them. */
	public List<String> getProviders(boolean enabledOnly) {
		List<String> out = new ArrayList<String>();
		for (String p : manager.getProviders(enabledOnly)) {
			if (LocationManager.GPS_PROVIDER.equals(p)) {
				out.add(GPS_PROVIDER);
			} else if (LocationManager.NETWORK_PROVIDER.equals(p)) {
				out.add(LBS_PROVIDER);
			}
		}
		return out;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(android(provider), minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}

	public Location getLastKnownLocation(String provider) {
		return manager.getLastKnownLocation(android(provider));
	}
}
