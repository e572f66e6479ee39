/*
 * Keeps map markers in a list that the map library's item overlay reads through size() and
 * createItem(). Adding a new marker or tapping one asks the hosting activity to show that marker's
 * point, title and snippet, so the context given must be a MapMainActivity or the cast fails.
 */
package com.cylalix.wicity.map.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mapabc.mapapi.core.OverlayItem;
import com.mapabc.mapapi.map.ItemizedOverlay;
import com.mapabc.mapapi.map.MapView;
import com.cylalix.wicity.map.MapMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控点图标显示
 *
 */
public class CameraOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	Drawable draw;
	Context context;

	public CameraOverlay(Context context, Drawable draw, MapView mapView) {
		super(draw);
		this.draw = draw;
		this.context = context;
	}

	@Override
	protected OverlayItem createItem(int position) {
		return items.get(position);
	}

	@Override
	public int size() {
		return items.size();
	}

	public void addOverlay(OverlayItem item) {
		// A marker already in the list is skipped, so no message is shown for it, but populate
		// still runs.
		if (!items.contains(item)) {
			items.add(item);
			((MapMainActivity) context).showMsg(item.getPoint(),
					item.getTitle(), item.getSnippet());
			boundCenter(draw);
		}

		populate();
	}

	@Override
	protected boolean onTap(int position) {
		OverlayItem item = items.get(position);
		((MapMainActivity) context).showMsg(item.getPoint(), item.getTitle(),
				item.getSnippet());
		boundCenter(draw);
		populate();
		// Returning true reports the tap as handled.
		return true;
	}
}
