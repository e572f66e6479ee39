package com.cylalix.wicity.home.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the keyword catalogue: its name and its keywords.
 */
public class PoiSearchCategory {

	private String name;
	private List<PoiSearchItem> pItems = new ArrayList<PoiSearchItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PoiSearchItem> getpItems() {
		return pItems;
	}

	public void setpItems(List<PoiSearchItem> pItems) {
		this.pItems = pItems;
	}
}
