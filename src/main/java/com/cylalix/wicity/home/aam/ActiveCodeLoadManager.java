/*
 * Turns a web response body into an ActiveCode that carries the response's retCode and message
 * fields, for the load manager that fetched it; a null or empty body gives null instead of an
 * object.
 */
package com.cylalix.wicity.home.aam;

import android.content.Context;
import android.util.Log;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import org.json.JSONObject;

public class ActiveCodeLoadManager extends AbstractWebLoadManager<ActiveCode> {

	public ActiveCodeLoadManager(Context context, String typeUrl) {
		super(context, typeUrl);
	}

	@Override
	protected ActiveCode paserJSON(String result) {
		// A null result is reported by the reset-password screen's listener as a failed request.
		if (result == null || result.length() == 0) {
			return null;
		}
		return parseActiveCode(result);
	}

	private ActiveCode parseActiveCode(String result) {
		Log.d("TEXT", "result:" + result);
		JSONObject json = DataUtils.stringToJsonObject(result);
		ActiveCode activeCode = new ActiveCode();
		activeCode.setRetCode(StringUtil.optString(json, "retCode"));
		activeCode.setMessage(StringUtil.optString(json, "message"));
		return activeCode;
	}
}
