/*
 * Stand-in for the map SDK's routing (outside library, not served; the SDK asks a server). Driving (mode 10):
 * one route that goes north/south, then east/west. Transit (modes 1-4): plans over the lines of the data file
 * mapapi/buslines.txt, direct or with one change, walking to and from stops; 4 = shortest, 2 = fewest changes,
 * 3 = least walking, 1 = no rail. Lengths are great-circle metres between the coordinates.
 */
package com.mapabc.mapapi.route;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.Context;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.poisearch.PoiSearch;

public class Route {
	private static final int MAX_WALK = 3000;
	private static final int MAX_PLANS = 5;
	private static List<Line> lines;

	public static class FromAndTo {
		final GeoPoint from, to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	private static class Line {
		String name;
		boolean rail;
		List<String> stops = new ArrayList<String>();
		List<GeoPoint> points = new ArrayList<GeoPoint>();

		double ride(int a, int b) {
			double d = 0;
			for (int i = Math.min(a, b); i < Math.max(a, b); i++) {
				d += points.get(i).distanceTo(points.get(i + 1));
			}
			return d;
		}
	}

	private final int mode;
	private final GeoPoint from, to;
	private final String startPlace, targetPlace;
	private final List<String> steps = new ArrayList<String>();
	private String overview;
	private double length, walk;
	private int changes;

	private Route(int mode, GeoPoint from, GeoPoint to) throws MapAbcException {
		this.mode = mode;
		this.from = from;
		this.to = to;
		startPlace = placeName(from, "起点");
		targetPlace = placeName(to, "终点");
	}

	public static List<Route> calculateRoute(Context context, FromAndTo fat, int mode) throws MapAbcException {
		return calculateRoute(context, null, fat, mode);
	}

	/**
	 * apiKey is ignored in this stub, which plans locally, unlike the SDK, which sends the key
	 * with its routing request to its server.
	 */
	public static List<Route> calculateRoute(Context context, String apiKey, FromAndTo fat, int mode) throws MapAbcException {
		if (fat == null || fat.from == null || fat.to == null || mode < 1 || mode > 4 && mode != 10) {
			throw new IllegalArgumentException("bad route request");
		}
		List<Route> out = new ArrayList<Route>();
		if (mode == 10) {
			Route r = new Route(mode, fat.from, fat.to);
			GeoPoint turn = new GeoPoint(fat.to.getLatitudeE6(), fat.from.getLongitudeE6());
			r.drive(fat.from, turn, fat.to.getLatitudeE6() > fat.from.getLatitudeE6() ? "北" : "南");
			r.drive(turn, fat.to, fat.to.getLongitudeE6() > fat.from.getLongitudeE6() ? "东" : "西");
			r.overview = "驾车：" + r.startPlace + " → " + r.targetPlace + "\n全程约" + km(r.length);
			out.add(r);
			return out;
		}
		for (Line a : lines()) {
			for (int i = 0; i < a.stops.size(); i++) {
				double w0 = fat.from.distanceTo(a.points.get(i));
				if (w0 > MAX_WALK || mode == 1 && a.rail) {
					continue;
				}
				for (int j = 0; j < a.stops.size(); j++) {
					if (j == i) {
						continue;
					}
					double w1 = a.points.get(j).distanceTo(fat.to);
					if (w1 <= MAX_WALK) {
						out.add(plan(mode, fat, a, i, j, null, 0, 0, w0, w1));
					}
					for (Line b : lines()) {
						int m = b.stops.indexOf(a.stops.get(j));
						if (b == a || m < 0 || mode == 1 && b.rail) {
							continue;
						}
						for (int k = 0; k < b.stops.size(); k++) {
							double w2 = b.points.get(k).distanceTo(fat.to);
							if (k != m && w2 <= MAX_WALK) {
								out.add(plan(mode, fat, a, i, j, b, m, k, w0, w2));
							}
						}
					}
				}
			}
		}
		Collections.sort(out, new Comparator<Route>() {
			public int compare(Route x, Route y) {
				int c = x.mode == 2 ? x.changes - y.changes : 0;
				if (c == 0 && x.mode == 3) {
					c = Double.compare(x.walk, y.walk);
				}
				return c != 0 ? c : Double.compare(x.length, y.length);
			}
		});
		List<Route> best = new ArrayList<Route>();
		for (Route r : out) {
			boolean same = false;
			for (Route b : best) {
				same |= b.overview.equals(r.overview);
			}
			if (!same && best.size() < MAX_PLANS) {
				best.add(r);
			}
		}
		return best;
	}

	private static Route plan(int mode, FromAndTo fat, Line a, int i, int j, Line b, int m, int k, double w0, double w1)
			throws MapAbcException {
		Route r = new Route(mode, fat.from, fat.to);
		r.walk = w0 + w1;
		r.steps.add("步行" + metres(w0) + "到达" + a.stops.get(i) + "站");
		r.ride(a, i, j);
		String names = a.name;
		if (b != null) {
			r.changes = 1;
			r.steps.add("在" + a.stops.get(j) + "站换乘");
			r.ride(b, m, k);
			names += " → " + b.name;
		}
		r.steps.add("步行" + metres(w1) + "到达终点");
		r.length += r.walk;
		r.overview = names + "\n步行约" + metres(r.walk);
		return r;
	}

	private void ride(Line l, int i, int j) {
		double d = l.ride(i, j);
		length += d;
		steps.add("乘坐" + l.name + "，从" + l.stops.get(i) + "站到" + l.stops.get(j) + "站（" + Math.abs(j - i) + "站，" + km(d) + "）");
	}

	private void drive(GeoPoint a, GeoPoint b, String dir) {
		double d = a.distanceTo(b);
		if (d >= 1) {
			length += d;
			steps.add("向" + dir + "行驶" + metres(d));
		}
	}

	private static String metres(double d) {
		return d >= 1000 ? km(d) : Math.round(d) + "米";
	}

	private static String km(double d) {
		return String.format("%.2f公里", d / 1000);
	}

	private static String placeName(GeoPoint p, String fallback) throws MapAbcException {
		String name = fallback;
		double best = 500;
		for (String[] row : PoiSearch.rows()) {
			double d = p.distanceTo(PoiSearch.point(row));
			if (d < best) {
				best = d;
				name = row[1];
			}
		}
		return name;
	}

	/** Lines of the data file: name|rail (0/1)|stop,lat,lon;stop,lat,lon;... */
	private static synchronized List<Line> lines() throws MapAbcException {
		if (lines == null) {
			List<Line> ls = new ArrayList<Line>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(Route.class.getResourceAsStream("/mapapi/buslines.txt"), "UTF-8"));
				for (String s; (s = in.readLine()) != null;) {
					String[] f = s.split("\\|");
					if (f.length < 3 || s.startsWith("#")) {
						continue;
					}
					Line l = new Line();
					l.name = f[0];
					l.rail = "1".equals(f[1]);
					for (String stop : f[2].split(";")) {
						String[] p = stop.split(",");
						l.stops.add(p[0]);
						l.points.add(new GeoPoint((int) Math.round(Double.parseDouble(p[1]) * 1e6), (int) Math.round(Double.parseDouble(p[2]) * 1e6)));
					}
					ls.add(l);
				}
				in.close();
			} catch (Exception e) {
				throw new MapAbcException("line data: " + e);
			}
			lines = ls;
		}
		return lines;
	}

	public GeoPoint getStartPos() {
		return from;
	}

	public GeoPoint getTargetPos() {
		return to;
	}

	public int getMode() {
		return mode;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public String getTargetPlace() {
		return targetPlace;
	}

	public String getOverview() {
		return overview;
	}

	/** Metres. */
	public int getLength() {
		return (int) Math.round(length);
	}

	public int getStepCount() {
		return steps.size();
	}

	public String getStepedDescription(int i) {
		return steps.get(i);
	}
}
