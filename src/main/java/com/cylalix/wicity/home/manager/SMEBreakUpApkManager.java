/*
 * Parses a client-update response from the inherited web loader into a ClientUpdate holding the
 * version number, two download addresses and whether the update is forced.
 */
package com.cylalix.wicity.home.manager;

import android.content.Context;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.bean.ClientUpdate;

import org.json.JSONObject;

public class SMEBreakUpApkManager extends AbstractWebLoadManager<ClientUpdate> {

	public SMEBreakUpApkManager(Context context, String url) {
		super(context, url, null);
	}

	public SMEBreakUpApkManager(Context context, String url, String encoding) {
		super(context, url, encoding);
	}

	@Override
	protected ClientUpdate paserJSON(String json) {
		JSONObject jsonObject = DataUtils.stringToJsonObject(json);
		return paserClient(jsonObject);
	}
	
	/**
	 * Null input gives a null result. A missing clientVer becomes 0 and a missing forceUpdate
	 * becomes false, following org.json opt defaults, while the string fields go through
	 * StringUtil.optString.
	 */
	private ClientUpdate paserClient(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		ClientUpdate clientUpdate = new ClientUpdate();
		clientUpdate.setClientVer(jsonObject.optInt("clientVer"));
		clientUpdate.setDownloadUrl(StringUtil.optString(jsonObject, "downloadUrl"));
		clientUpdate.setForceUpdate(jsonObject.optBoolean("forceUpdate"));
		clientUpdate.setRealdownloadUrl(StringUtil.optString(jsonObject, "download"));
		return clientUpdate;
	}

}
