package com.cylalix.wicity.home.share.bean;

import java.io.Serializable;

/** One entry of the share server's type list or content list (a category or a shareable item). */
public class TypeShare implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String fatherid;
	private String siteid;
	private String showmodule;
	private String engname;
	private String remark;
	private String createdate;
	private String editdate;
	private String orderno;
	private String hasson;
	private String imgurl;
	private String content;
	private String title;
	private String message;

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

	public String getFatherid() {
		return fatherid;
	}

	public void setFatherid(String fatherid) {
		this.fatherid = fatherid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setShowmodule(String showmodule) {
		this.showmodule = showmodule;
	}

	public void setEngname(String engname) {
		this.engname = engname;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getEditdate() {
		return editdate;
	}

	public void setEditdate(String editdate) {
		this.editdate = editdate;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setHasson(String hasson) {
		this.hasson = hasson;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
