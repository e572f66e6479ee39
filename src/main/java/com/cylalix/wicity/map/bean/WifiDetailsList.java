/*
 * Serializable holder of one hotspot list, created empty and never replaced, so callers fill the
 * list that getLists returns.
 */
package com.cylalix.wicity.map.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The WLAN hotspots handed to the map (WicityUtils.openWifi).
 */
public class WifiDetailsList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<WifiDetail> lists = new ArrayList<WifiDetail>();

	public List<WifiDetail> getLists() {
		return lists;
	}
}
