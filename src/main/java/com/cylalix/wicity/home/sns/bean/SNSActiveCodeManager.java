/*
 * Parses the JSON text passed to paserJSON into an SNSActiveCode that carries the reply's status
 * as its return code and its message.
 */
package com.cylalix.wicity.home.sns.bean;

import android.content.Context;
import android.util.Log;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import org.json.JSONObject;

public class SNSActiveCodeManager extends AbstractWebLoadManager<SNSActiveCode> {
    public SNSActiveCodeManager(Context cx, String address) {
        super(cx, address);
    }

    @Override
    protected SNSActiveCode paserJSON(String json) {
        Log.d("TEXT", "json ==" + json);
        // Null or empty text gives null; whitespace-only text still goes on to parsing.
        if (json != null && !json.isEmpty())
            return parseActiveCode(json);
        else
            return null;
    }

    private SNSActiveCode parseActiveCode(String jsonActiveCode) {
        SNSActiveCode result = null;
        JSONObject jsonob = DataUtils.stringToJsonObject(jsonActiveCode);
        // Created even when stringToJsonObject gives null, so unparseable text still yields an
        // object whose fields come from StringUtil.optString on null.
        result = new SNSActiveCode();
        result.setRetCode(StringUtil.optString(jsonob, "status"));
        result.setMessage(StringUtil.optString(jsonob, "message"));
        return result;

    }
}
