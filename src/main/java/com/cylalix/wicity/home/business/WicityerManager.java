/*
 * Turns a user-center JSON response into a Wicityer bean. The AbstractWebLoadManager base hands
 * the raw response to paserJSON. When the instance was built with isLogLoad true, paserJSON first
 * copies the text into the static MJSON. It then converts the text to a JSONObject and copies
 * retCode, plus the fields of the nested "result" object, into a new bean. MJSON is static, so it
 * is shared by every instance, and each logging instance overwrites it with its latest response.
 */
package com.cylalix.wicity.home.business;

import android.content.Context;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.bean.Wicityer;
import com.cylalix.wicity.home.login.bean.CommonRetCode;

import org.json.JSONObject;

/**
 * 自带用户中心
 * 
 */
public class WicityerManager extends AbstractWebLoadManager<Wicityer> {
	/**
	 * Holds the last raw response seen by any instance created with isLogLoad true; it starts
	 * empty and is replaced, not appended to.
	 */
	public static String MJSON = "";
	/**
	 * Defaults to false, so the two-argument constructor never writes MJSON.
	 */
	private boolean isLogLoad;

	public WicityerManager(Context context, String uri) {
		super(context, uri);
	}
	/**
	 * The Boolean is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public WicityerManager(Context context, String uri,Boolean isLogLoad) {
		super(context, uri);
		this.isLogLoad=isLogLoad;
	}
	@Override
	protected Wicityer paserJSON(String jsonString) {
		// A null response yields a null bean rather than an empty one, and MJSON keeps its
		// previous value.
		if (jsonString == null) {
			return null;
		}else{
			if(isLogLoad){
				MJSON=jsonString;
			}
		}

		return paserRet(jsonString);

	}

	/**
	 * 解析用户信息
	 * 
	 * @param jsonString
	 * @return
	 */
	private Wicityer paserRet(String jsonString) {
		JSONObject jsonResult = DataUtils.stringToJsonObject(jsonString);
		return parseResult(jsonResult);
	}
	
	/**
	 * Builds a bean that carries only a return code, substituting CommonRetCode.ERRORS when the
	 * lookup returns null.
	 */
	private Wicityer parseCode(JSONObject jsonResult) {
		Wicityer data = new Wicityer();
		String retCode = StringUtil.optString(jsonResult, "retCode");
		if (retCode != null && retCode != "") {
			data.setWicityerRet(retCode);
		}else{
			data.setWicityerRet(CommonRetCode.ERRORS.toString());
		}
		return data;
	}
	/**
	 * 解析返回码及用户信息
	 * 
	 * @param obj
	 * @return
	 */
	private Wicityer parseResult(JSONObject obj) {
		Wicityer data = new Wicityer();
		// The return code is set even when "result" is absent or not an object; optJSONObject then
		// gives null, so {"retCode":"x"} yields a bean with only its return code set.
		data.setWicityerRet(StringUtil.optString(obj, "retCode"));
		JSONObject result = obj.optJSONObject("result");
		if (result != null) {
			data.setWicityerUserId(StringUtil.optString(result, "userId"));
			data.setWicityerToken(StringUtil.optString(result, "tokenId"));
			data.setWicityerName(StringUtil.optString(result, "nickname"));
			data.setmWicityerUserType(StringUtil.optString(result, "usertype"));
			data.setWicityerPhone(StringUtil.optString(result, "phone"));
			data.setmEmpiricalValue(StringUtil.optString(result, "empiricalValue"));
			data.setmWicityerCredit(StringUtil.optString(result,"credit"));
			data.setmRealNameAuthStatus(StringUtil.optString(result,"realNameAuthStatus"));
		}
		return data;
	}
}
