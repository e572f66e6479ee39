/*
 * Turns city JSON text handed to paserJSON by AbstractWebLoadManager into an AllWcity. Once it
 * parses to an object, it stores the raw text in SMECacheManager with the URL as the key, so
 * loadCacheFromUrl can read it back. SMECacheManager.init must already have run, or the
 * constructor's getInstance throws. The field parsing matches SMECityLoadManager's.
 */
package com.cylalix.wicity.home.sme.manager;

import android.content.Context;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.bean.AllWcity;
import com.cylalix.wicity.home.bean.Wcity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMECityManager extends AbstractWebLoadManager<AllWcity> {
	private SMECacheManager mSmeCacheManager;
	/**
	 * Raw text of the latest response, which paserAllWcity writes to the cache.
	 */
	private String cityJson;
	private String cityUrl;

    public SMECityManager(Context context, String url) {
        this(context, url, null);
    }
    public SMECityManager(Context context, String url, String encoding) {
        super(context, url, encoding);
   		mSmeCacheManager = SMECacheManager.getInstance();
		cityUrl = url;
    }


    @Override
    protected AllWcity paserJSON(String json) {
		// Assigned before parsing because paserAllWcity reads this field when caching.
		cityJson = json;
        JSONObject jsonObject = DataUtils.stringToJsonObject(json);
        return paserAllWcity(jsonObject);
    }
    
	private AllWcity paserAllWcity(JSONObject allJson) {
		AllWcity allWcity = null;
		if (allJson == null) {
			allWcity = null;
		} else {
			allWcity = new AllWcity();
			allWcity.setClienturl(StringUtil.optString(allJson, AllWcity.PRO_CLIENTURL));
			allWcity.setClientver(allJson.optInt(AllWcity.PRO_CLIENTVER));
			allWcity.setMsg(StringUtil.optString(allJson, AllWcity.PRO_MSG));
			allWcity.setStatus(StringUtil.optString(allJson, AllWcity.PRO_STATUS));
			allWcity.setUpdateflag(integerToBoolean(allJson.optInt(AllWcity.PRO_UPDATEFLAG)));
			// 城市列表
			JSONArray citiesJsonArray = allJson.optJSONArray(AllWcity.PRO_CITIES);

			final List<Wcity> wcities = paserCities(citiesJsonArray);
			allWcity.setWcities(wcities);
			
			// When stringToJsonObject gives null, nothing is written. getBytes uses the platform
			// default charset.
			mSmeCacheManager.cacheFile(cityJson.getBytes(), cityUrl);
		}
		return allWcity;
	}

	private List<Wcity> paserCities(JSONArray citiesJsonArray) {
		List<Wcity> wcities = null;
		if (citiesJsonArray == null) {
			wcities = null;
		} else {
			wcities = new ArrayList<Wcity>();
			for (int i = 0; i < citiesJsonArray.length(); i++) {
				JSONObject cityobject = citiesJsonArray.optJSONObject(i);
				Wcity wcity = new Wcity();
				wcity.setAreaCode(StringUtil.optString(cityobject, Wcity.PRO_AREACODE));
				wcity.setAreaName(StringUtil.optString(cityobject, Wcity.PRO_AREANAME));
				wcity.setAreaUrl(StringUtil.optString(cityobject, Wcity.PRO_AREAURL));
				wcities.add(wcity);
			}
		}
		return wcities;
	} 

    /**
     * 1 maps to true; any other value, including the 0 for a missing key, maps to false.
     */
    private boolean integerToBoolean(int value) {
        if (1 == value)
            return true;
        else
            return false;
    }

}
