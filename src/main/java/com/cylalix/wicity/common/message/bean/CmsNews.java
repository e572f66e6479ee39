/*
 * Holds one news entry's detail (id, title, body text, comment count, time, image and source) as
 * public string fields. It also holds the JSON key names that CmsWebHtmlManager reads them from.
 * The entry sits under the items key, and the time field is filled from the entertime key.
 */
package com.cylalix.wicity.common.message.bean;

import java.io.Serializable;

public class CmsNews implements Serializable {

    /**
     * 查找该对象所需的唯一ID
     */
    public String pkid;
    /**
     * 条目标题
     */
    public String title;
    /**
     * 条目内容
     */
    public String content;
    /**
     * 条目评论数
     */
    public String commentNum;
    /**
     * 条目时间
     */
    public String time;
    /**
     * 条目图片
     */
    public String img;
    /**
     * 条目来源
     */
    public String infoorgin;
    /** 条目 */
    public static final String CMS_NEWS_ITEM = "items";
    /** 条目id */
    public static final String CMS_NEWS_ID = "id";
    /** 条目标题 */
    public static final String CMS_NEWS_TITLE = "progname";
    /** 条目内容 */
    public static final String CMS_NEWS_CONTENT = "infocontent";
    /** 条目评论数 */
    public static final String CMS_NEWS_COMMENT = "commendnum";
    /** 条目时间 */
    public static final String CMS_NEWS_TIME = "infotime";
    /** 条目图片 */
    public static final String CMS_NEWS_IMG = "clientbigiconurl";
    /** 条目来源 */
    public static final String CMS_NEWS_INFOORGIN = "infoorgin";
    /**
     * 条目入库时间
     */
    public static final String CMS_NEWS_ENTERTIME = "entertime";

}
