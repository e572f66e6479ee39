/*
 * A serializable holder. Message and count can be set, but only status and items can be read back
 * through this class.
 */
package com.cylalix.wicity.common.message.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The category headers of a tabbed news screen (SortNewsHeadManager). Only a reply with status "0"
 * fills it.
 */
public class NewsSortHeadCollection implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable while the fields stay as they are; changing
	 * the fields calls for a new value.
	 */
	private static final long serialVersionUID = 1L;

	private String mStatus;
	private String mMessage;
	private int mCount;
	private List<NewsSortHeadItem> items;

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void setCount(int count) {
		this.mCount = count;
	}

	public List<NewsSortHeadItem> getItems() {
		return items;
	}

	public void setItems(List<NewsSortHeadItem> items) {
		this.items = items;
	}
}
