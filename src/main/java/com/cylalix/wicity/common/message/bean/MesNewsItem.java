/*
 * A plain holder with one getter and setter per field and no logic of its own. A reply fills
 * either the category fields or the news-item fields, so the other group keeps its defaults: null
 * for the strings and false for hasSon.
 */
package com.cylalix.wicity.common.message.bean;

/**
 * One entry of a news tree reply: a category (HASSON, ID, NAME, ICONWAPURL, CMSID) or a news item
 * (id, progname, entertime, clientsmalliconurl, hits, summary), filled by NewsWebManager.
 */
public class MesNewsItem {
	/**
	 * Whether the category has sub-categories; it stays false until a setter runs.
	 */
	private boolean hasSon;
	private String id;
	private String name;
	private String icon;
	private String cmdId;
	private String iconUrl;
	private String title;
	private String entertime;
	private String newsId;
	private String hits;
	private String summary;

	public boolean isHasSon() {
		return hasSon;
	}

	public void setHasSon(boolean hasSon) {
		this.hasSon = hasSon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCmdId() {
		return cmdId;
	}

	public void setCmdId(String cmdId) {
		this.cmdId = cmdId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEntertime() {
		return entertime;
	}

	public void setEntertime(String entertime) {
		this.entertime = entertime;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
