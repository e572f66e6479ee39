/*
 * Stand-in for the map SDK's route overlay (outside library, not served; nothing is drawn): shows a Route on a
 * MapView, lets its start (index 0) or end (index 1) be dragged and plans the route again between the new ends.
 */
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.route.Route;

public class RouteOverlay extends Overlay {
	private static final int GRAB_RADIUS = 30;
	private final Context context;
	private Route route;
	private GeoPoint start, end;
	private RouteMessageHandler handler;
	private int dragging = -1;

	public RouteOverlay(Context context, Route route) {
		this.context = context;
		this.route = route;
		start = route.getStartPos();
		end = route.getTargetPos();
	}

	public void registerRouteMessage(RouteMessageHandler h) {
		handler = h;
	}

	public void addToMap(MapView mapView) {
		if (!mapView.getOverlays().contains(this)) {
			mapView.getOverlays().add(this);
		}
		mapView.invalidate();
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.invalidate();
	}

	public GeoPoint getStartPos() {
		return start;
	}

	public GeoPoint getEndPos() {
		return end;
	}

	/** Plans the route again between the (dragged) ends and shows it. */
	public void renewOverlay(MapView mapView) throws MapAbcException {
		if (mapView == null) {
			throw new IllegalArgumentException("mapView is null");
		}
		route = Route.calculateRoute(context, new Route.FromAndTo(start, end), route.getMode()).get(0);
		addToMap(mapView);
	}

	/** Puts the ends back where the route has them and shows it again. */
	public void restoreOverlay(MapView mapView) {
		start = route.getStartPos();
		end = route.getTargetPos();
		addToMap(mapView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		GeoPoint p = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			dragging = near(mapView, start, e) ? 0 : near(mapView, end, e) ? 1 : -1;
			if (dragging >= 0 && handler != null) {
				handler.onDragBegin(mapView, this, dragging, p);
			}
			return dragging >= 0;
		}
		if (dragging < 0) {
			return false;
		}
		if (dragging == 0) {
			start = p;
		} else {
			end = p;
		}
		int index = dragging;
		if (e.getAction() == MotionEvent.ACTION_UP) {
			dragging = -1;
			if (handler != null) {
				handler.onDragEnd(mapView, this, index, p);
			}
		} else if (handler != null) {
			handler.onDrag(mapView, this, index, p);
		}
		return true;
	}

	private static boolean near(MapView mapView, GeoPoint g, MotionEvent e) {
		Point q = mapView.getProjection().toPixels(g, null);
		return Math.abs(q.x - e.getX()) <= GRAB_RADIUS && Math.abs(q.y - e.getY()) <= GRAB_RADIUS;
	}
}
