/*
 * Global, mutable holder for the current longitude and latitude, both starting at 0.
 */
package com.cylalix.wicity.map.bean;

public class MapLoactionTicBean {
	public static double currentLongitude = 0;// 经度
	public static double currentLatitude = 0;// 纬度
}
