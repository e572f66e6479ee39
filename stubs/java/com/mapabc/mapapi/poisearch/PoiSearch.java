/*
 * Stand-in for the map SDK's POI search (outside library, not served; the SDK asks a server): searches the
 * POI data file mapapi/pois.txt by keyword, type and city code, nearest to the device's last fix first
 * (else to the city centre), in pages of 10.
 */
package com.mapabc.mapapi.poisearch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.Context;
import android.location.Location;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.location.LocationManagerProxy;

public class PoiSearch {
	static final GeoPoint CITY_CENTRE = new GeoPoint(31245210, 121479850);
	private static List<String[]> rows;
	private final Context context;
	private final Query query;

	public static class Query {
		final String keyword, type, city;

		/** keyword and type may be null or blank (not both); type is a "|"-separated list of categories. */
		public Query(String keyword, String type, String cityCode) {
			this.keyword = keyword;
			this.type = type;
			this.city = cityCode;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	/** The rows of the data file: city|name|address|tel|category;subcategory|lat|lon. */
	public static synchronized List<String[]> rows() throws MapAbcException {
		if (rows == null) {
			List<String[]> r = new ArrayList<String[]>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(PoiSearch.class.getResourceAsStream("/mapapi/pois.txt"), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					if (line.length() > 0 && !line.startsWith("#")) {
						r.add(line.split("\\|", -1));
					}
				}
				in.close();
			} catch (Exception e) {
				throw new MapAbcException("POI data: " + e);
			}
			rows = r;
		}
		return rows;
	}

	public static GeoPoint point(String[] row) {
		return new GeoPoint((int) Math.round(Double.parseDouble(row[5]) * 1e6), (int) Math.round(Double.parseDouble(row[6]) * 1e6));
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public PoiPagedResult searchPOI() throws MapAbcException {
		if (blank(query.keyword) && blank(query.type)) {
			throw new MapAbcException("no keyword");
		}
		List<String> types = new ArrayList<String>();
		if (!blank(query.type)) {
			for (String t : query.type.split("\\|")) {
				if (t.length() > 0) {
					types.add(t);
				}
			}
		}
		final GeoPoint near = near();
		final List<PoiItem> found = new ArrayList<PoiItem>();
		List<String[]> all = rows();
		for (int i = 0; i < all.size(); i++) {
			String[] r = all.get(i);
			if ((blank(query.city) || query.city.equals(r[0]))
					&& (types.isEmpty() || types.contains(r[4].split(";")[0]))
					&& (blank(query.keyword) || (r[1] + "|" + r[2] + "|" + r[4]).contains(query.keyword.trim()))) {
				PoiItem item = new PoiItem(String.valueOf(i), point(r), r[1], r[2]);
				item.setTel(r[3]);
				found.add(item);
			}
		}
		Collections.sort(found, new Comparator<PoiItem>() {
			public int compare(PoiItem a, PoiItem b) {
				return Double.compare(near.distanceTo(a.getPoint()), near.distanceTo(b.getPoint()));
			}
		});
		return new PoiPagedResult(found, 10);
	}

	private GeoPoint near() {
		LocationManagerProxy lm = LocationManagerProxy.getInstance(context, null);
		for (String p : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(p);
			if (l != null) {
				return new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6));
			}
		}
		return CITY_CENTRE;
	}
}
