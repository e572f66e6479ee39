package com.cylalix.wicity.home.bean;

import java.io.Serializable;

/**
 * 一条广告 (boot-screen and carousel ads): image SRCS, link LINKS.
 */
public class AdItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String links;
	private String name;
	private String srcs;
	private String titles;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrcs() {
		return srcs;
	}

	public void setSrcs(String srcs) {
		this.srcs = srcs;
	}

	public void setTitles(String titles) {
		this.titles = titles;
	}
}
