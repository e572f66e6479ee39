/*
 * One entry of a common news list, filled by CommNewsManager.parseNewsItem from the JSON keys
 * named by the PRO_ constants; every value, rn included, is kept as a string.
 */
package com.cylalix.wicity.common.message.bean;

import java.io.Serializable;

public class CommNewsItem implements Serializable{
	private static final long serialVersionUID = -7754726737993738727L;

	private String mSummary;
	private String mID;
	/**
	 * Stored as a string here, while NewsSortHeadItem reads its RN key with optInt and keeps an
	 * int.
	 */
	private String mRN;
	private String mProgName;
	private String mState;
	private String mClientSmallIconURL;
	/**
	 * Holds the entertime value with everything from its last dot onward already cut off by the
	 * parser, so 12:30:45.0 arrives here as 12:30:45.
	 */
	private String mEnterTime;
	
	public static final String PRO_SUMMARY="summary";
	public static final String PRO_ID="id";
	public static final String PRO_RN="rn";
	public static final String PRO_PROGNAME="progname";
	public static final String PRO_STATE="state";
	/**
	 * Lower-case keys; JSONObject lookups are case-sensitive, so these must match the response
	 * exactly.
	 */
	public static final String PRO_CLIENTSMALLICONURL="clientsmalliconurl";
	public static final String PRO_ENTERTIME="entertime";
	

	
	//=======================getter/setter===========================
	
	public String getSummary() {
		return mSummary;
	}
	public void setSummary(String summary) {
		this.mSummary = summary;
	}
	public String getID() {
		return mID;
	}
	public void setID(String ID) {
		this.mID = ID;
	}
	public String getRN() {
		return mRN;
	}
	public void setRN(String rN) {
		this.mRN = rN;
	}
	public String getProgName() {
		return mProgName;
	}
	public void setProgName(String progName) {
		this.mProgName = progName;
	}
	public String getState() {
		return mState;
	}
	public void setState(String state) {
		this.mState = state;
	}
	public String getClientSmallIconURL() {
		return mClientSmallIconURL;
	}
	public void setClientSmallIconURL(String clientSmallIconURL) {
		this.mClientSmallIconURL = clientSmallIconURL;
	}
	public String getEnterTime() {
		return mEnterTime;
	}
	public void setEnterTime(String enterTime) {
		this.mEnterTime = enterTime;
	}
}
