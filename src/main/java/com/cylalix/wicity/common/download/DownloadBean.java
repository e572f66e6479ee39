/*
 * Serializable description of one download: the source URL, a display name, an optional package
 * and class for auto-install, an icon, version code, package name, app id and plugin flag, all set
 * and read through plain accessors. generateSaveFileName combines the display name with a random
 * UUID, so two downloads with the same name get different file names. The COLUMN_ constants hold
 * string keys for four of these values.
 */
package com.cylalix.wicity.common.download;

import java.io.Serializable;
import java.util.UUID;

public class DownloadBean implements Serializable {
    /**
     * An explicit serialVersionUID keeps the stream identity fixed even when fields are added.
     */
    private static final long serialVersionUID = 1L;

    // 下载地址
    private String downloadUrl;
    // 自动安装apk包名
    private String mPkg;
    // 自动安装apk入口类路径
    private String mCls;
    // 下载之后文件名
    private String mName;

    private int mResId;

    private String mIcon;

    private int mVersionCode;

    private String mPackageName;

    private String appid;
    
    public String getPkg() {
        return mPkg;
    }

    public void setPkg(String mPkg) {
        this.mPkg = mPkg;
    }

    public String getCls() {
        return mCls;
    }

    public void setCls(String mCls) {
        this.mCls = mCls;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static final String COLUMN_DOWNLOAD_URL = "download_url";
    public static final String COLUMN_PLUGIN = "plugin";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_FILE_PATH = "file_path";

    
    /**
     * Plugin flag stored as an int.
     */
    private int plugin;

    /**
     * A name of "Player" gives "Player-" plus a 36-character UUID. A null name appends the text
     * "null", since StringBuilder.append prints null that way.
     */
    public String generateSaveFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(mName).append("-").append(getRndId());
        return sb.toString();
    }

    private String getRndId() {
        // A fresh random UUID on every call, so repeated calls never return the same name.
        return UUID.randomUUID().toString();
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }

    public void setPlugin(int plugin) {
        this.plugin = plugin;
    }

    public int getPlugin() {
        return plugin;
    }
}
