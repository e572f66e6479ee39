package com.cylalix.wicity.home.bean;

import java.io.Serializable;

/**
 * 一条热点活动: title, date, body text, optional real url, detail page url and image.
 */
public class HotspotItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String date;
	private String body;
	private String realurl;
	private String detail;
	private String img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getRealurl() {
		return realurl;
	}

	public void setRealurl(String realurl) {
		this.realurl = realurl;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
