package com.cylalix.wicity.common.message.bean;

import java.io.Serializable;

/**
 * 新闻概括信息
 */
public class CmsNewsItem implements Serializable {
	/**
	 * 新闻标题
	 */
	public String name;
	/**
	 * 新闻概要
	 */
	public String summary;
	/**
	 * 发表时间
	 */
	public String time;
	/**
	 * 新闻id
	 */
	public String id;
	/**
	 * 新闻的点击量
	 */
	public String hit;
	/**
	 * 新闻icon
	 */
	public String icon;
	/**
	 * 新闻信息来源单位
	 */
	public String source;

	/** 名称 */
	public static final String CMS_NEWS_NAME = "progname";
	/** 概括 */
	public static final String CMS_NEWS_SUMMARY = "summary";
	/** 时间 */
	public static final String CMS_NEWS_TIME = "infotime";
	/** id */
	public static final String CMS_NEWS_ID = "id";
	/** 点击量 */
	public static final String CMS_NEWS_HIT = "hits";
	/** 图标 */
	public static final String CMS_NEWS_SMALL_ICON = "websmalliconurl";
	/** 新闻来源单位 */
	public static final String CMS_AUTHOR = "entername";
	/**  入库时间*/
	public static final String CMS_ENTERTIME = "entertime";

}
