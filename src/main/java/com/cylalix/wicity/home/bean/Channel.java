package com.cylalix.wicity.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个频道 and its businesses.
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String PRO_CHANNELICON = "channelicon";
	public static String PRO_CHANNELID = "channelid";
	public static String PRO_CHANNELNAME = "channelname";
	public static String PRO_REMARK = "remark";
	public static String PRO_BUSINESSES = "businesses";

	private String channelicon;
	private String channelid;
	private String channelname;
	private String remark;
	private List<Business> businesses;

	public String getChannelicon() {
		return channelicon;
	}

	public void setChannelicon(String channelicon) {
		this.channelicon = channelicon;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Business> getBusinesses() {
		return businesses;
	}

	public void setBusinesses(List<Business> businesses) {
		this.businesses = businesses;
	}
}
