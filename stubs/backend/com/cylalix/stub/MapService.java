/*
 * Routes of the backend stand-in for the map area: the nearby POI search (lbs/poiSearch.action, by
 * keyword within range metres of lat/lng, nearest first, paged by size/page, over the POI data file
 * the map SDK stand-in also reads) and the traffic camera list (stubs/data/map/cameras.json, grouped
 * by region).
 */
package com.cylalix.stub;

import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MapService {

	private MapService() {
	}

	static void register() {
		Backend.route("/NewflyingCity2/lbs/poiSearch.action", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				return Backend.Reply.json(poiSearch(c));
			}
		});
		Backend.route("/NewflyingCity2/trafficVideoAction/queryTrafficVideoJson.action", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				Map<String, JSONArray> regions = new LinkedHashMap<String, JSONArray>();
				JSONArray all = new JSONArray(Backend.dataText("map/cameras.json"));
				for (int i = 0; i < all.length(); i++) {
					String region = all.getJSONObject(i).getString("regionName");
					if (!regions.containsKey(region)) {
						regions.put(region, new JSONArray());
					}
					regions.get(region).put(all.getJSONObject(i));
				}
				JSONArray test = new JSONArray();
				for (JSONArray cameras : regions.values()) {
					test.put(new JSONObject().put("cameras", cameras));
				}
				return Backend.Reply.json(new JSONObject().put("test", test));
			}
		});
	}

	/** Metres between two points given in degrees. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dla = Math.toRadians(lat2 - lat1), dlo = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dla / 2) * Math.sin(dla / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JSONObject poiSearch(Backend.Call c) throws Exception {
		String keyword = c.param("keyword");
		final double lat = Double.parseDouble(c.param("lat")), lng = Double.parseDouble(c.param("lng"));
		double range = Double.parseDouble(c.param("range"));
		int size = Integer.parseInt(c.param("size")), page = Integer.parseInt(c.param("page"));
		List<String[]> found = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(MapService.class.getResourceAsStream("/mapapi/pois.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] r = line.split("\\|", -1);
			if (line.startsWith("#") || r.length < 7) {
				continue;
			}
			boolean any = keyword == null || keyword.trim().length() == 0 || "null".equals(keyword);
			if ((any || (r[1] + "|" + r[2] + "|" + r[4]).contains(keyword.trim()))
					&& distance(lat, lng, Double.parseDouble(r[5]), Double.parseDouble(r[6])) <= range) {
				found.add(r);
			}
		}
		in.close();
		Collections.sort(found, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Double.compare(distance(lat, lng, Double.parseDouble(a[5]), Double.parseDouble(a[6])),
						distance(lat, lng, Double.parseDouble(b[5]), Double.parseDouble(b[6])));
			}
		});
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			String[] r = found.get(i);
			list.put(new JSONObject().put("name", r[1]).put("address", r[2]).put("tel", r[3]).put("x", r[6]).put("y", r[5]));
		}
		return new JSONObject().put("list", list);
	}
}
