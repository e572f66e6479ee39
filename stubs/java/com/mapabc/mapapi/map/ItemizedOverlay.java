/* Stand-in for the map SDK's marker overlay (outside library, not served): holds the items its subclass hands in and reports taps on them. */
package com.mapabc.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.OverlayItem;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int TAP_RADIUS = 24;
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();
	private int focus = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from size() and createItem(i). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected static Drawable boundCenter(Drawable d) {
		if (d != null) {
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		return d;
	}

	public final Item getItem(int position) {
		return position < items.size() ? items.get(position) : createItem(position);
	}

	public Item getFocus() {
		return focus >= 0 && focus < items.size() ? items.get(focus) : null;
	}

	/** A tap on the item at index. */
	protected boolean onTap(int index) {
		focus = index;
		return false;
	}

	/** Finds the nearest item within the marker's reach of the tapped point. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection pr = mapView.getProjection();
		Point t = pr.toPixels(p, null), q = new Point();
		int reach = marker != null ? Math.max(TAP_RADIUS, marker.getIntrinsicWidth() / 2) : TAP_RADIUS;
		int best = -1;
		long bestD = (long) reach * reach;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint() == null) {
				continue;
			}
			pr.toPixels(items.get(i).getPoint(), q);
			long d = (long) (q.x - t.x) * (q.x - t.x) + (long) (q.y - t.y) * (q.y - t.y);
			if (d <= bestD) {
				bestD = d;
				best = i;
			}
		}
		return best >= 0 && onTap(best);
	}
}
