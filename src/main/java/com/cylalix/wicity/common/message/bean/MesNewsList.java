/*
 * A plain holder for one page of items. The list is kept by reference, so anything added through
 * getMesNewsItem shows up in this object too.
 */
package com.cylalix.wicity.common.message.bean;

import java.util.List;

/**
 * One page of a news tree reply: count, hasnext and the items, kept as the very list that was set
 * (the list adapters add the next pages to it).
 */
public class MesNewsList {
	/**
	 * Stored as given and never checked against the size of the list.
	 */
	private int count;
	private boolean hasNext;
	private List<MesNewsItem> mesNewsItem;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public List<MesNewsItem> getMesNewsItem() {
		return mesNewsItem;
	}

	public void setMesNewsItem(List<MesNewsItem> mesNewsItem) {
		this.mesNewsItem = mesNewsItem;
	}
}
