/*
 * Builds a UTF-8 request body "json=" followed by a JSON object holding userid, userAction,
 * tokenId and siteId; siteId is always the constant "310000".
 */
package com.cylalix.wicity.home.login;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/*
用户行为记录接口：请求体为 json={userid, userAction, tokenId, siteId}
*/
public class WicityerInsertCreditRecord {
	public static HttpEntity insertCreditRecord(String userid,String action,String tokenid,String siteId){
		HttpEntity requestEntity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userid);
			json.put("userAction", action);
			json.put("tokenId", tokenid);
			json.put("siteId", "310000");
			Log.d("TEXT","method.toString()==userAction="+action);
			requestEntity = new StringEntity("json=" + json.toString(),	"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestEntity;
	}

}
