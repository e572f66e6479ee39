package com.cylalix.wicity.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 设置模块实体类
 * 
 *
 */
public class AllWcity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after fields are added
	 * or removed.
	 */
	private static final long serialVersionUID = 1L;

    private String status;
    
	private int clientver;
	
	private String clienturl;

	private String msg;
	
	private boolean updateflag;
	
	/**
	 * The accessors for this field are named getWcities/setWcities, but the field and PRO_CITIES
	 * use "cities".
	 */
	private List<Wcity> cities;
	
	// 出错信息
	public static String PRO_STATUS = "status";

	public static String PRO_CLIENTVER = "clientver";
	
	public static String PRO_CLIENTURL = "clienturl";
	
	public static String PRO_MSG = "msg";
	
	public static String PRO_UPDATEFLAG = "updateflag";
	
	public static String PRO_CITIES = "cities";
	
	


	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	

	/**
	 * @return the clientver
	 */
	public int getClientver() {
		return clientver;
	}

	/**
	 * @param clientver the clientver to set
	 */
	public void setClientver(int clientver) {
		this.clientver = clientver;
	}

	/**
	 * @return the clienturl
	 */
	public String getClienturl() {
		return clienturl;
	}

	/**
	 * @param clienturl the clienturl to set
	 */
	public void setClienturl(String clienturl) {
		this.clienturl = clienturl;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * @return the updateflag
	 */
	public boolean isUpdateflag() {
		return updateflag;
	}

	/**
	 * @param updateflag the updateflag to set
	 */
	public void setUpdateflag(boolean updateflag) {
		this.updateflag = updateflag;
	}

	/**
	 * @return the wcities
	 */
	public List<Wcity> getWcities() {
		// Returns the stored list itself, so a caller's changes to it show up in this object.
		return cities;
	}

	/**
	 * @param wcities the wcities to set
	 */
	public void setWcities(List<Wcity> wcities) {
		// Keeps the caller's list reference and does not copy it; null is stored as given.
		this.cities = wcities;
	}

	
}
