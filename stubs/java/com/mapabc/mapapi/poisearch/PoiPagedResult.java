/* Stand-in for the map SDK's paged POI result (outside library, not served): the matches of a PoiSearch, in pages. */
package com.mapabc.mapapi.poisearch;

import java.util.List;

import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.core.PoiItem;

public class PoiPagedResult {
	private final List<PoiItem> all;
	private final int pageSize;

	PoiPagedResult(List<PoiItem> all, int pageSize) {
		this.all = all;
		this.pageSize = pageSize;
	}

	/** 0 when nothing matched. */
	public int getPageCount() {
		return (all.size() + pageSize - 1) / pageSize;
	}

	/** Page n, from 1; page 1 of an empty result is empty. */
	public List<PoiItem> getPage(int n) throws MapAbcException {
		if (n < 1 || n > Math.max(1, getPageCount())) {
			throw new MapAbcException("no page " + n);
		}
		return all.subList((n - 1) * pageSize, Math.min(all.size(), n * pageSize));
	}
}
