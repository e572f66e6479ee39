/*
 * Serializable wrapper around a single stop string, used as the list entries in BusModel.
 */
package com.cylalix.wicity.map.bean;

import java.io.Serializable;

public class Stup implements Serializable {

	private static final long serialVersionUID = 2185712996975609377L;
	private String mStup;

	public String getStup() {
		return mStup;
	}

	public void setStup(String mStup) {
		this.mStup = mStup;
	}
}
