/*
 * Keeps nearby points of interest as markers on a map overlay and forwards selection to the
 * hosting MapMainActivity, which shows the details and moves the map center. Every path casts the
 * stored context to MapMainActivity, so the overlay needs that activity as its context. Adding,
 * tapping or focusing an item ends in populate, so the overlay rebuilds its markers from items,
 * which createItem and size read.
 */
package com.cylalix.wicity.map.nearby;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mapabc.mapapi.core.OverlayItem;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.ItemizedOverlay;
import com.mapabc.mapapi.map.MapView;
import com.cylalix.wicity.map.MapMainActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 处理地图遮盖物类 
 */
public class NearbyOverlay extends ItemizedOverlay<PoiItem> {

	/**
	 * Holds each added POI at most once, compared with contains; indices here are the overlay's
	 * item indices.
	 */
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	private Drawable drawable;

	private PoiItem poiItem;
	
	private int position;
	
	private Context context;

	public NearbyOverlay(Context context, Drawable defaultMarker) {
		super(defaultMarker);
		drawable = defaultMarker;
		this.context = context;
	}

	public NearbyOverlay(Drawable marker, List<PoiItem> pois, Context context,
			MapView mapView) {
		super(marker);
		drawable = marker;
		this.context = context;
		// Each new POI is reported with its index in pois; populate runs after every element.
		for (int i = 0; i < pois.size(); i++) {
			PoiItem poiItem = pois.get(i);
			if (!items.contains(poiItem)) {
				items.add(poiItem);
				((MapMainActivity) context).showNearByMap(poiItem, i);
				boundCenter(drawable);
			}
			populate();
		}
	}

	@Override
	protected PoiItem createItem(int index) {
		return (PoiItem) items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	/**
	 * Makes getFocus show the popup only on its first call.
	 */
	private boolean isFirst = true;

	/** 添加到覆盖物中
	 * @param poiItem
	 * 			要添加的POI
	 */
	public void addOverlay(PoiItem poiItem,int position) {
		// poiItem and position keep the last newly added entry, which getFocus returns.
		if (!items.contains(poiItem)) {
			items.add(poiItem);
			this.poiItem = poiItem;
			this.position = position;
			if (poiItem != null) {
				if (poiItem.getPoint() != null) {
					// 设置地图中心点
					((MapMainActivity) context).mMapCtr.setCenter(poiItem
							.getPoint());
					((MapMainActivity) context).showNearBy(poiItem,position);
					boundCenter(drawable);
				}
			}
		}
		populate();
	}

	/**
	 * 显示点击的POI
	 */
	@Override
	protected boolean onTap(int index) {
		PoiItem poiItem = getItem(index);
		((MapMainActivity) context).showNearBy(poiItem,index);
		boundCenter(drawable);
		populate();
		return true;
	}

	/**
	 * 实现 将item显示在正中
	 */
	public void myOnTap(Context context, int position) {
		PoiItem poiItem = getItem(position);
		((MapMainActivity) context).showNearBy(poiItem, position);
		((MapMainActivity) context).mMapCtr.setCenter(poiItem.getPoint());
		boundCenter(drawable);
		populate();
	}

	@Override
	public PoiItem getFocus() {
		if (isFirst) {
			((MapMainActivity) context).showNearBy(poiItem,position);
			isFirst = false;
		}
		return poiItem;
	}

	public int getItemCount() {
		return items.size();
	}

}
