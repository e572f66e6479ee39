/*
 * Holds one traffic camera's position, name, city and video address, filled from a JSON object by
 * CameraManager using the key constants below.
 */
package com.cylalix.wicity.map.bean;

import java.io.Serializable;

public class CameraItem implements Serializable {

	private static final long serialVersionUID = -6251583300852225107L;

	/**
	 * Boxed doubles; CameraManager fills them with optDouble, which yields NaN rather than null
	 * when a key is absent.
	 */
	private Double longi;// 经度
	private Double lati;// 纬度
	private String cameraName;// 监控名称
	private String cityName;// 城市
	private String cameraUrl;// 监控视频地址

	// 接口返回参数
	public static final String PRO_LONGI = "longitude";// 经度
	/**
	 * Key names looked up in each camera's JSON object; renaming one stops that field from being
	 * parsed.
	 */
	public static final String PRO_LATI = "latitude";// 纬度
	public static final String PRO_CAMERA_NAME = "monitoraddress";// 监控名称
	public static final String pro_CITY_NAME = "regionName";// 城市
	public static final String pro_CAMERA_URL = "ftpurl";// 监控视频地址

	public Double getLongi() {
		return longi;
	}

	public void setLongi(Double longi) {
		this.longi = longi;
	}

	public Double getLati() {
		return lati;
	}

	public void setLati(Double lati) {
		this.lati = lati;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCameraUrl() {
		return cameraUrl;
	}

	public void setCameraUrl(String cameraUrl) {
		this.cameraUrl = cameraUrl;
	}

}
