/*
 * Serializable page of common news built by CommNewsManager.parseNewsColletion: a status string, a
 * total count, a has-next flag and an item list, each read from the JSON key named by the matching
 * PRO_ constant.
 */
package com.cylalix.wicity.common.message.bean;

import java.io.Serializable;
import java.util.List;

public class CommNewsCollection implements Serializable{
	private static final long serialVersionUID = 2153568414819497417L;

	private boolean isHasNext;
	private String mStatus;
	private int mCount;
	/**
	 * Null until setItems is called; the parser always passes a non-null list, which is empty when
	 * the response has no items array.
	 */
	private List<CommNewsItem> items;
	
	public static final String PRO_STATUS="status";
	public static final String PRO_COUNT="count";
	public static final String PRO_HASNEXT="hasnext";
	public static final String PRO_ITEMS="items";
	
	public boolean isHasNext() {
		return isHasNext;
	}
	public void setHasNext(boolean isHasNext) {
		this.isHasNext = isHasNext;
	}
	public String getStatus() {
		return mStatus;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}
	public int getCount() {
		return mCount;
	}
	public void setCount(int count) {
		this.mCount = count;
	}
	public List<CommNewsItem> getItems() {
		return items;
	}
	public void setItems(List<CommNewsItem> items) {
		this.items = items;
	}
}
