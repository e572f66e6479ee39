/*
 * Serializable pair of an area id and its address, settable by constructor or directly through the
 * public fields.
 */
package com.cylalix.wicity.map.bean;

import java.io.Serializable;

public class WifiArea implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String address;

	public WifiArea() {
	}

	public WifiArea(String id, String address) {
		this.id = id;
		this.address = address;
	}
}
