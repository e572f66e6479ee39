/*
 * Serializable holder for one channel entry: an integer id plus an image URI, a title, two short
 * names and two links, each with a plain getter and setter. No setter validates its input, so any
 * string field stays null until it is set.
 */
package com.cylalix.wicity.home.share.bean;

import java.io.Serializable;

public class ChannelListModel implements Serializable{
	
    /**
     * A fixed id keeps existing serialized instances readable after compatible edits to the class.
     * Changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -5472093099200342251L;
    private int  mChannelId;
	 private String mImageUri;
	 private String mTitle;
	 private String mShortName;
	 private String mShortName2;
	 private String mLinkLD;
	 private String mLinkHD;
	 
	 public  int getChannelId(){
	     return mChannelId;
	 }
	 
	 public void setChannelId(int id){
	     this.mChannelId = id;
	 }
	 
	 
	public String getImageUri() {
		return mImageUri;
	}
	public void setImageUri(String mImageUri) {
		this.mImageUri = mImageUri;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getShortName() {
		return mShortName;
	}
	public void setShortName(String mShortName) {
		this.mShortName = mShortName;
	}
	public String getShortName2() {
		return mShortName2;
	}
	public void setShortName2(String mShortName2) {
		this.mShortName2 = mShortName2;
	}
	public String getLinkLD() {
		return mLinkLD;
	}
	public void setLinkLD(String mLinkLD) {
		this.mLinkLD = mLinkLD;
	}
	public String getLinkHD() {
		return mLinkHD;
	}
	public void setLinkHD(String mLinkHD) {
		this.mLinkHD = mLinkHD;
	}
	 
	
}
