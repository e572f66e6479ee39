/*
 * Routes of the backend stand-in for the core start-up (see Backend): the cell-location lookup
 * (POST /loc/json with cell towers; the position is worked out from the known cells of
 * data/core/cells.json: a known cell gives its own site, an unknown one the centre of the known
 * cells of its area code, several are averaged) and the reverse geocoder (/geocoder?location=lat,lon:
 * the city whose box in data/core/cities.json holds the point).
 */
package com.cylalix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoreService {

	private CoreService() {
	}

	static void register() {
		Backend.route("/loc/json", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				JSONObject req = c.json();
				JSONArray towers = req == null ? null : req.optJSONArray("cell_towers");
				JSONArray cells = new JSONArray(Backend.dataText("core/cells.json"));
				double lat = 0, lon = 0;
				int found = 0, accuracy = 0;
				for (int i = 0; towers != null && i < towers.length(); i++) {
					JSONObject t = towers.getJSONObject(i);
					double[] site = locate(cells, t);
					if (site != null) {
						lat += site[0];
						lon += site[1];
						accuracy = Math.max(accuracy, (int) site[2]);
						found++;
					}
				}
				JSONObject reply = new JSONObject();
				if (found > 0) {
					JSONObject loc = new JSONObject();
					loc.put("latitude", lat / found);
					loc.put("longitude", lon / found);
					loc.put("accuracy", accuracy);
					reply.put("location", loc);
				}
				return Backend.Reply.json(reply);
			}
		});
		Backend.route("/geocoder", new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) throws Exception {
				JSONObject reply = new JSONObject();
				String[] ll = String.valueOf(c.param("location")).split(",");
				double lat, lon;
				try {
					lat = Double.parseDouble(ll[0].trim());
					lon = Double.parseDouble(ll[1].trim());
				} catch (Exception e) {
					return Backend.Reply.json(reply.put("status", "INVALID_PARAMETERS"));
				}
				JSONObject address = new JSONObject().put("city", "").put("province", "");
				JSONArray cities = new JSONArray(Backend.dataText("core/cities.json"));
				for (int i = 0; i < cities.length(); i++) {
					JSONObject box = cities.getJSONObject(i);
					if (lat >= box.getDouble("south") && lat <= box.getDouble("north")
							&& lon >= box.getDouble("west") && lon <= box.getDouble("east")) {
						address.put("city", box.getString("city")).put("province", box.getString("province"));
						break;
					}
				}
				JSONObject result = new JSONObject();
				result.put("location", new JSONObject().put("lat", lat).put("lng", lon));
				result.put("formatted_address", address.getString("province").equals(address.getString("city"))
						? address.getString("city") : address.getString("province") + address.getString("city"));
				result.put("addressComponent", address);
				return Backend.Reply.json(reply.put("status", "OK").put("result", result));
			}
		});
	}

	/** lat, lon, accuracy of one tower: its own site, else the centre of its area's known cells. */
	private static double[] locate(JSONArray cells, JSONObject t) {
		double lat = 0, lon = 0;
		int n = 0;
		for (int i = 0; i < cells.length(); i++) {
			JSONObject cell = cells.optJSONObject(i);
			if (cell.optInt("mcc") != t.optInt("mobile_country_code")
					|| cell.optInt("mnc") != t.optInt("mobile_network_code")
					|| cell.optInt("lac") != t.optInt("location_area_code")) {
				continue;
			}
			if (cell.optInt("cid") == t.optInt("cell_id")) {
				return new double[] { cell.optDouble("lat"), cell.optDouble("lon"), 500 };
			}
			lat += cell.optDouble("lat");
			lon += cell.optDouble("lon");
			n++;
		}
		return n == 0 ? null : new double[] { lat / n, lon / n, 3000 };
	}
}
