/*
 * Carries a client update notice as a serializable bean: the target version number, a download
 * URL, whether the update is forced, and a separate real download URL.
 */
package com.cylalix.wicity.home.bean;

import java.io.Serializable;

public class ClientUpdate implements Serializable {
    private static final long serialVersionUID = 1L;

    private int clientVer;

    private String downloadUrl;
    
    private boolean forceUpdate;

    /**
     * Unlike the other three fields, realdownloadUrl has no PRO_ key constant beside it.
     */
    private String realdownloadUrl;
    
    /**
     * These keys are camel case ("clientVer"), unlike the all-lowercase "clientver" key in
     * AllWcity.
     */
    public static final String PRO_CLIENTVER = "clientVer";

    public static final String PRO_DOWNLOADURL = "downloadUrl";

    public static final String PRO_FORCEUPDATE = "forceUpdate";

    public int getClientVer() {
        return clientVer;
    }

    public void setClientVer(int clientVer) {
        this.clientVer = clientVer;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

	public String getRealdownloadUrl() {
		return realdownloadUrl;
	}

	public void setRealdownloadUrl(String realdownloadUrl) {
		this.realdownloadUrl = realdownloadUrl;
	}
}
