/*
 * Holds one business entry's descriptive fields (codes, names, icon, download, search and visit
 * URLs, invoke script, class and action names, package, app id, version, city code and channel) as
 * a serializable bean. Identity rests on businessid alone: equals and hashCode ignore every other
 * field, so two entries with the same id count as one in sets and maps. The PRO_ strings are key
 * names for nine of the fields; classname, actionname, packagename, appid, cityCode and channelid
 * have no such key.
 */
package com.cylalix.wicity.home.bean;

import java.io.Serializable;

public class Business implements Serializable {

	private static final long serialVersionUID = 1L;

	// 业务代号
	private String businesscode;

	// 客户端调用脚本
	private String clientinvoke;

	// java实现类
	private String classname;

	private String actionname;

	// 业务图标url
	private String businessicon;

	// 业务id
	private String businessid;

	// 业务名
	private String businessname;

	// 业务下载url
	private String clientdownurl;

	// 包名
	private String packagename;
	
	//应用id
	private String appid;

	// 客户端版本
	private String clientversion;

	// 业务搜索url
	private String searchurl;

	// 业务访问url
	private String visiturl;

	// 城市代号
	private String cityCode;
	
	// 所属频道
	private String channelid;


	// 业务代号
	public static String PRO_BUSINESSCODE = "businesscode";

	// 业务图标url
	public static String PRO_BUSINESSICON = "businessicon";

	// 业务id
	public static String PRO_BUSINESSID = "businessid";

	// 业务名
	public static String PRO_BUSINESSNAME = "businessname";

	// 业务下载url
	public static String PRO_CLIENTDOWNURL = "clientdownurl";

	// 客户端调用脚本
	public static String PRO_CLIENTINVOKE = "clientinvoke";

	// 客户端版本
	public static String PRO_CLIENTVERSION = "clientversion";

	// 业务搜索url
	public static String PRO_SEARCHURL = "searchurl";

	// 业务访问url
	public static String PRO_VISITURL = "visiturl";

	public String getBusinesscode() {
		return businesscode;
	}

	public String getClientinvoke() {
		return clientinvoke;
	}

	public void setClientinvoke(String clientinvoke) {
		this.clientinvoke = clientinvoke;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getActionname() {
		return actionname;
	}

	public void setActionname(String actionname) {
		this.actionname = actionname;
	}

	public void setBusinesscode(String businesscode) {
		this.businesscode = businesscode;
	}

	public String getBusinessicon() {
		return businessicon;
	}

	public void setBusinessicon(String businessicon) {
		this.businessicon = businessicon;
	}

	public String getBusinessid() {
		return businessid;
	}

	public void setBusinessid(String businessid) {
		this.businessid = businessid;
	}

	public String getBusinessname() {
		return businessname;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public String getClientdownurl() {
		return clientdownurl;
	}

	public void setClientdownurl(String clientdownurl) {
		this.clientdownurl = clientdownurl;
	}
	
	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	/**
	 * @return the clientversion
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * @param clientversion
	 *            the clientversion to set
	 */
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	/**
	 * @return the searchurl
	 */
	public String getSearchurl() {
		return searchurl;
	}

	/**
	 * @param searchurl
	 *            the searchurl to set
	 */
	public void setSearchurl(String searchurl) {
		this.searchurl = searchurl;
	}

	/**
	 * @return the visiturl
	 */
	public String getVisiturl() {
		return visiturl;
	}

	/**
	 * @param visiturl
	 *            the visiturl to set
	 */
	public void setVisiturl(String visiturl) {
		this.visiturl = visiturl;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getChannelid() {
		return channelid;
	}

	/**
	 * Hashes only businessid, in step with equals; a null id gives 31 * 1 + 0 = 31. If businessid
	 * changes while the object sits in a hash-based collection, the object stays filed under the
	 * old hash and lookups miss it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((businessid == null) ? 0 : businessid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Business other = (Business) obj;
		// This null branch avoids calling equals on a null id, and a null id matches only another
		// null id.
		if (businessid == null) {
			if (other.businessid != null)
				return false;
		} else if (!businessid.equals(other.businessid))
			return false;
		return true;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}

}
