package com.cylalix.wicity.home.bean;

import java.io.Serializable;

/**
 * One nearby keyword: a row of the nearby database or a fixed search, with the position to search
 * around (0,0 = no position yet). The "more" tile of the nearby grid has id -1.
 */
public class PoiSearchItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String keyword;
	private String icon;
	private int poiType;
	private String poiTypeDef;
	private int check;
	private double lat;
	private double lon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	public String getPoiTypeDef() {
		return poiTypeDef;
	}

	public void setPoiTypeDef(String poiTypeDef) {
		this.poiTypeDef = poiTypeDef;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
