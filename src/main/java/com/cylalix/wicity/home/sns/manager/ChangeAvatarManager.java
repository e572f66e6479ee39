/*
 * Parses the JSON reply for an avatar change into an SNSActiveCode holding its status and message.
 * It returns null when the text does not parse to an object. The one-argument constructor passes a
 * null address to the base class.
 */
package com.cylalix.wicity.home.sns.manager;

import android.content.Context;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.sns.bean.SNSActiveCode;

import org.json.JSONObject;

/**
 * 
 * <p>描述: 修改头像信息数据管理</p>
 */
public class ChangeAvatarManager extends AbstractWebLoadManager<SNSActiveCode> {

    public ChangeAvatarManager(Context cx) {
        super(cx, null);
    }

    public ChangeAvatarManager(Context cx, String address) {
        super(cx, address);
    }

    @Override
    protected SNSActiveCode paserJSON(String json) {
        SNSActiveCode result;
        JSONObject jsonobj = DataUtils.stringToJsonObject(json);
        // Unlike SNSActiveCodeManager, a failed parse gives null here instead of an object with
        // empty fields.
        if (jsonobj == null) {
            result = null;
        } else {
            result = new SNSActiveCode();
            result.setMessage(StringUtil.optString(jsonobj, "message"));
            result.setRetCode(StringUtil.optString(jsonobj, "status"));
        }
        return result;
    }

}
