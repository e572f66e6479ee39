/*
 * Describes one Wi-Fi hotspot through public string fields, with static constants naming the keys
 * of the response data.
 */
package com.cylalix.wicity.map.bean;

import java.io.Serializable;

public class WifiDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	public String areaname;// 区域名称
	public String hotaddress;// 地址
	public String coverEdge;// 信号覆盖范围
	public String dimensions;// 经纬度
	public String hottype;// 热点类型
	public String longitude;// 经纬度
	public String hotname;// 热点名称

	// 以下为返回数据
	public static final String AREA = "area";// 区域名称
	public static final String HOTADDRESS = "hotAddress";// 地址
	public static final String COVER = "coverEdge";// 信号覆盖范围
	public static final String DIMENSIONS = "dimensions";// 经纬度
	public static final String LONGITUDE = "longitude";// 经纬度
	public static final String HOTTYPE = "hotAttrType";// 热点类型
	public static final String ID = "id";// id
	public static final String MAP = "map";
	public static final String HOTNAME = "hotName";// 热点名称
	/**
	 * ID, MAP and RESLIST have no matching field here; they name keys of the response rather than
	 * hotspot values.
	 */
	public static final String RESLIST = "resList";

}
