/*
 * One category heading, filled by SortNewsHeadManager.parseHeadItems from the upper-case JSON keys
 * named by the PRO_ constants. Each heading carries its own id, a father id and a CMSID besides
 * its display fields. Most values stay strings; only HASSON and RN are converted, to a boolean and
 * an int.
 */
package com.cylalix.wicity.common.message.bean;

import java.io.Serializable;

public class NewsSortHeadItem implements Serializable {
	
	private static final long serialVersionUID = 3291275413005793143L;
	
	private String mID;
	private String mName;
	private String mFatherID;
	private String mRemark;
	private String mIconWapURL;
	private String mCMSID;
	private String mCreateDate;
	/**
	 * Read with optBoolean, so a heading with no HASSON key ends up false.
	 */
	private boolean isHasSon;
	/**
	 * Read with optInt, so an absent or non-numeric RN value becomes 0.
	 */
	private int mRN;

	/**
	 * These keys are upper-case, unlike the lower-case keys of the other news beans, and must
	 * match the response exactly because JSONObject lookups are case-sensitive.
	 */
	public static final String PRO_ID="ID";
	public static final String PRO_NAME="NAME";
	public static final String PRO_FATHERID="FATHERID";
	public static final String PRO_REMARK="REMARK";
	public static final String PRO_ICONWAPURL="ICONWAPURL";
	public static final String PRO_CMSID="CMSID";
	public static final String PRO_CREATEDATE = "CREATEDATE";
	public static final String PRO_HASSON="HASSON";
	public static final String PRO_RN = "RN";
    //=====================setter/getter==================================

	public String getID() {
		return mID;
	}

	public void setID(String mID) {
		this.mID = mID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getFatherID() {
		return mFatherID;
	}

	public void setFatherID(String mFatherID) {
		this.mFatherID = mFatherID;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String mRemark) {
		this.mRemark = mRemark;
	}

	public String getIconWapURL() {
		return mIconWapURL;
	}

	public void setIconWapURL(String mIconWapURL) {
		this.mIconWapURL = mIconWapURL;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(String mCreateDate) {
		this.mCreateDate = mCreateDate;
	}

	public boolean isHasSon() {
		return isHasSon;
	}

	public void setHasSon(boolean isHasSon) {
		this.isHasSon = isHasSon;
	}

	public int getRN() {
		return mRN;
	}

	public void setRN(int mRN) {
		this.mRN = mRN;
	}
	public String getCMSID() {
		return mCMSID;
	}
	public void setCMSID(String mCMSID) {
		this.mCMSID = mCMSID;
	}
}
