/*
 * Turns a JSON reply into a WicityerUserInfo. paserJSON reads the top-level "retCode", keeps it in
 * the retcode field, and passes the "result" object to paserWicityerUserInfo, which copies twelve
 * string fields from the first entry of its "list" array and attaches the saved code. Because the
 * code travels through an instance field, paserWicityerUserInfo depends on paserJSON setting it
 * first, and each parse overwrites the value from the one before.
 */
package com.cylalix.wicity.home.bean;

import android.content.Context;
import android.util.Log;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class WicityerUserInfoManager extends AbstractWebLoadManager<WicityerUserInfo> {
    /**
     * Carries the return code between the two parse steps; it is null until the first parse.
     */
    private String retcode=null;
    public WicityerUserInfoManager(Context context, String url) {
        super(context, url);
    }

    @Override
    protected WicityerUserInfo paserJSON(String json) {
        JSONObject jsonObject = DataUtils.stringToJsonObject(json);
        retcode = StringUtil.optString(jsonObject, Wicityer.PR_RET);
        // When "result" is missing or is not an object, or has no "list" array, the code is
        // recorded but the method returns null.
        JSONObject content = jsonObject.optJSONObject(Wicityer.PR_RESULT);
        return paserWicityerUserInfo(content);
    }
    private WicityerUserInfo paserWicityerUserInfo(JSONObject json) {
        if (json == null)
            return null;
        WicityerUserInfo wicityer = new WicityerUserInfo();
        JSONArray list = json.optJSONArray("list");
        if (list == null)
            return null;
        Log.d("TEXT", "list.toString()  ==" + list.toString());
       
        // Only index 0 is read and any later entries are ignored. org.json's optJSONObject gives
        // null for an empty array or a first element that is not an object.
        JSONObject content = list.optJSONObject(0);
        wicityer.setBirthday(StringUtil.optString(content,
        		"birthday"));
        wicityer.setPhone(StringUtil.optString(content,
                "phone"));
        wicityer.setEmail(StringUtil.optString(content,
                "email"));
        wicityer.setCity(StringUtil.optString(content,
                "city"));
        wicityer.setCreatetime(StringUtil.optString(content,
                "createtime"));
        wicityer.setMaritalstatus(StringUtil.optString(content,
                "maritalstatus"));
      
        wicityer.setUserId(StringUtil.optString(content,
                "userId"));
        wicityer.setGender(StringUtil.optString(content,
                "gender"));
        wicityer.setNickname(StringUtil.optString(content,
               "nickname"));
        wicityer.setUsertype(StringUtil.optString(content,
               "usertype"));
        wicityer.setBloodtype(StringUtil.optString(content,
                "bloodtype"));
        wicityer.setAvatar(StringUtil.optString(content,
                 "avatar"));
        // Attaches the code that the current paserJSON call captured from the top level.
        wicityer.setRetCode(retcode);

        return wicityer;
    }
    
}
