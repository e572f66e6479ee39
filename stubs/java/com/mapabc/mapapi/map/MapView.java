/*
 * Stand-in for the map SDK's map view (outside library, not served; no tiles are drawn): keeps centre, zoom,
 * traffic flag and overlays, places child views at their points and hands touches and taps to the overlays.
 */
package com.mapabc.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mapabc.mapapi.core.GeoPoint;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	private GeoPoint centre = new GeoPoint(31245210, 121479850);
	private int zoom = 12;
	private boolean traffic;
	private boolean builtInZoom;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public boolean isTraffic() {
		return traffic;
	}

	/**
	 * Only the flag is stored; unlike the SDK's MapView, which shows the traffic layer, this view
	 * draws nothing. The invalidate() call therefore changes nothing on screen.
	 */
	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stored here. The SDK puts built-in zoom buttons on the map, but this view never
		// shows any.
		builtInZoom = on;
	}

	public boolean displayZoomControls(boolean takeFocus) {
		// takeFocus is ignored and nothing is displayed, unlike the SDK, which shows the zoom
		// controls. The result is just the stored flag.
		return builtInZoom;
	}

	int zoomTo(int z) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		requestLayout();
		return zoom;
	}

	void centreAt(GeoPoint p) {
		centre = p;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(e, this)) {
				return true;
			}
		}
		if (e.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point px = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight(), x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				projection.toPixels(lp.point, px);
				x = px.x + lp.x;
				y = px.y + lp.y;
				int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				x -= hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0;
				y -= vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child view at a point of the map, offset by x/y pixels and aligned by Gravity flags. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x, y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
