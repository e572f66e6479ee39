/*
 * Holds one bus route option: text for the overview, start, end, length, a stop string and a tag,
 * plus a list of stops and the map library's Route object. BusAdapter reads the tag, overview and
 * length text for each list row.
 */
package com.cylalix.wicity.map.bean;

import com.mapabc.mapapi.route.Route;

import java.io.Serializable;
import java.util.List;

public class BusModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mOverview;// 公交方案描述
	private String mStartPlace;// 起点
	private String mEndPlace;// 终点
	private String mLenght;// 长度
	private String mStup;
	private String mTag;
	/**
	 * Package-visible stop entries, each wrapping one string.
	 */
	List<Stup> stups;
	/**
	 * Not transient, so serializing a BusModel also serializes this Route object.
	 */
	private Route route;

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public String getmStup() {
		return mStup;
	}

	public void setmStup(String mStup) {
		this.mStup = mStup;
	}

	public String getmOverview() {
		return mOverview;
	}

	public void setmOverview(String mOverview) {
		this.mOverview = mOverview;
	}

	public String getmStartPlace() {
		return mStartPlace;
	}

	public void setmStartPlace(String mStartPlace) {
		this.mStartPlace = mStartPlace;
	}

	public String getmEndPlace() {
		return mEndPlace;
	}

	public void setmEndPlace(String mEndPlace) {
		this.mEndPlace = mEndPlace;
	}

	public String getmLenght() {
		return mLenght;
	}

	public void setmLenght(String mLenght) {
		this.mLenght = mLenght;
	}

	public List<Stup> getStups() {
		return stups;
	}

	public void setStups(List<Stup> stups) {
		this.stups = stups;
	}

	public String getmTag() {
		return mTag;
	}

	public void setmTag(String mTag) {
		this.mTag = mTag;
	}

}
