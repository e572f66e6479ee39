/*
 * Serializable holder of a camera list, which starts empty and is replaced whole by setItems, and
 * of a count that is set on its own rather than taken from the list.
 */
package com.cylalix.wicity.map.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The traffic cameras of all regions, as CameraManager flattens them.
 */
public class CameraList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private List<CameraItem> items = new ArrayList<CameraItem>();

	public void setCount(int count) {
		this.count = count;
	}

	public List<CameraItem> getItems() {
		return items;
	}

	public void setItems(List<CameraItem> items) {
		this.items = items;
	}
}
