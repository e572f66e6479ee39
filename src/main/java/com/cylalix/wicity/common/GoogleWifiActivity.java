/*
 * Locates the device for callers that run off the main thread. getCellInfo gathers the registered
 * cells the TelephonyManager knows, falling back to the older single-cell location on GSM.
 * getLonAndLat posts those cells as a JSON list of towers to the cell-location service and reads
 * back latitude and longitude. FixedByGPS is a separate path that only returns the cached GPS fix.
 * No state is kept between calls, so any instance serves.
 */
package com.cylalix.wicity.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * Finds the phone's position without the map SDK: the last GPS fix, or the serving cell looked up
 * in a cell-location web service. A plain class: its methods block and run on worker threads.
 */
public class GoogleWifiActivity {

	/** Cell-location service: JSON of cell towers in, location out. */
	static final String CELL_LOOKUP_URL = "http://www.google.com/loc/json";

	/**
	 * One cell in the form the lookup request needs; for LTE, cellId holds the cell identity and
	 * locationAreaCode the tracking area code.
	 */
	public static class CellIDInfo {
		public int cellId;
		public int locationAreaCode;
		public int mobileCountryCode;
		public int mobileNetworkCode;
		public String radioType;
	}

	/**
	 * The constructor takes latitude first, the reverse of the class name's order.
	 */
	public static class LongitudeAndLatitude {
		private final double latitude;
		private final double longitude;

		public LongitudeAndLatitude(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	/** The last GPS fix, null when there is none or location access is not allowed. */
	public Location FixedByGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Returns the cached last fix without starting the GPS, so it may be old; no listener
			// is registered for updates.
			return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The serving cell(s) as the TelephonyManager reports them; empty when unknown. */
	@SuppressWarnings("deprecation")
	public static List<CellIDInfo> getCellInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		List<CellIDInfo> cells = new ArrayList<CellIDInfo>();
		List<CellInfo> all = tm.getAllCellInfo();
		if (all != null) {
			for (CellInfo info : all) {
				// Neighbouring cells are skipped: only cells the phone is registered on go into
				// the request.
				if (!info.isRegistered()) {
					continue;
				}
				CellIDInfo cell = new CellIDInfo();
				if (info instanceof CellInfoGsm) {
					CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
					cell.cellId = id.getCid();
					cell.locationAreaCode = id.getLac();
					cell.mobileCountryCode = id.getMcc();
					cell.mobileNetworkCode = id.getMnc();
					cell.radioType = "gsm";
				} else if (info instanceof CellInfoWcdma) {
					CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
					cell.cellId = id.getCid();
					cell.locationAreaCode = id.getLac();
					cell.mobileCountryCode = id.getMcc();
					cell.mobileNetworkCode = id.getMnc();
					cell.radioType = "wcdma";
				} else if (info instanceof CellInfoLte) {
					CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
					cell.cellId = id.getCi();
					cell.locationAreaCode = id.getTac();
					cell.mobileCountryCode = id.getMcc();
					cell.mobileNetworkCode = id.getMnc();
					cell.radioType = "lte";
				} else {
					// Cells of any other radio kind have no identity read here and are left out.
					continue;
				}
				cells.add(cell);
			}
		}
		// Used only when the newer API gave nothing usable, that is null or only unregistered or
		// other-kind cells.
		if (cells.isEmpty() && tm.getCellLocation() instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();
			String operator = tm.getNetworkOperator();
			// A negative cid means the cell is unknown, and the operator string must hold the
			// three country digits plus a network code; for operator "12345" the split gives
			// country 123 and network 45.
			if (gsm.getCid() >= 0 && operator != null && operator.length() >= 5) {
				CellIDInfo cell = new CellIDInfo();
				cell.cellId = gsm.getCid();
				cell.locationAreaCode = gsm.getLac();
				cell.mobileCountryCode = Integer.parseInt(operator.substring(0, 3));
				cell.mobileNetworkCode = Integer.parseInt(operator.substring(3));
				cell.radioType = "gsm";
				cells.add(cell);
			}
		}
		return cells;
	}

	/** Asks the cell-location service where the cells are; null when there are none or it can't tell. */
	public LongitudeAndLatitude getLonAndLat(List<CellIDInfo> cells) throws Exception {
		if (cells == null || cells.isEmpty()) {
			return null;
		}
		JSONObject request = new JSONObject();
		request.put("version", "1.1.0");
		request.put("host", "maps.google.com");
		// The radio type comes from the first cell only, so a mixed list is sent under that one
		// type.
		request.put("radio_type", cells.get(0).radioType);
		request.put("request_address", false);
		JSONArray towers = new JSONArray();
		for (CellIDInfo cell : cells) {
			JSONObject tower = new JSONObject();
			tower.put("cell_id", cell.cellId);
			tower.put("location_area_code", cell.locationAreaCode);
			tower.put("mobile_country_code", cell.mobileCountryCode);
			tower.put("mobile_network_code", cell.mobileNetworkCode);
			towers.put(tower);
		}
		request.put("cell_towers", towers);

		// Blocking network call with 15 s allowed to connect and 30 s per read; callers must keep
		// it off the main thread.
		HttpURLConnection conn = (HttpURLConnection) new URL(CELL_LOOKUP_URL).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			// Any answer other than 200 is treated as "cannot tell" and gives null rather than an
			// exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			// A reply without a location object gives null, while one missing either coordinate
			// makes getDouble throw, and that reaches the caller.
			JSONObject location = new JSONObject(body.toString("UTF-8")).optJSONObject("location");
			if (location == null) {
				return null;
			}
			return new LongitudeAndLatitude(location.getDouble("latitude"), location.getDouble("longitude"));
		} finally {
			// Runs on every path, the early null returns included.
			conn.disconnect();
		}
	}
}
