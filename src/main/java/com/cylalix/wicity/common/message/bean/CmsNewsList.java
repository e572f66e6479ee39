/*
 * One page of the news list: the total count, whether another page follows, and the parsed items,
 * plus the JSON keys CmsNewsWebManager reads each one from.
 */
package com.cylalix.wicity.common.message.bean;

import java.util.ArrayList;
import java.util.List;

public class CmsNewsList {
    /**
     * 总共的数量
     */
    public int count;
    /**
     * 下一页
     */
    public boolean hasNext;
    /**
     * 新闻内容
     */
    public List<CmsNewsItem> news = new ArrayList<CmsNewsItem>();
    /** json map */
    public static final String CMS_NEWS_COUNT = "count";
    /** json map */
    public static final String CMS_NEWS_HASNEXT = "hasnext";
    /** json map */
    public static final String CMS_NEWS_ITEMS = "items";
}
