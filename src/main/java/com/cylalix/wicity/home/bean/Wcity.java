package com.cylalix.wicity.home.bean;

import java.io.Serializable;

/**
 * 一个城市: 区号, 名称, 门户地址 (city list of the SME server).
 */
public class Wcity implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String PRO_AREACODE = "areacode";
	public static String PRO_AREANAME = "areaname";
	public static String PRO_AREAURL = "areaurl";

	private String areaCode;
	private String areaName;
	private String areaUrl;

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setAreaUrl(String areaUrl) {
		this.areaUrl = areaUrl;
	}
}
