/*
 * Parses a JSON response body into a flat list of TypeShare records. paserJSON overrides the base
 * class hook and turns the text into an object through createJSONObject. It then takes the "items"
 * array and hands it to paserJSONArray, which copies each element's upper-case keys into a new
 * TypeShare. A null, empty or malformed body, or one without "items", yields null rather than an
 * exception.
 */
package com.cylalix.wicity.home.share.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.share.bean.TypeShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeChildShareManager extends
        AbstractWebLoadManager<List<TypeShare>>
{

    private final static String TAG = TypeChildShareManager.class
            .getSimpleName();

    public TypeChildShareManager(Context context, String url)
    {
        super(context, url, null);
    }

    public TypeChildShareManager(Context context, String url, String encoding)
    {
        super(context, url, encoding);
    }

    /**
     * Returns null for null text, for text createJSONObject cannot parse, and when "items" is
     * absent or not an array, because optJSONArray then returns null.
     */
    @Override
    protected List<TypeShare> paserJSON(String json)
    {
        if (json == null)
        {
            return null;
        }
        // 创建jsonObject
        JSONObject jsonObject = createJSONObject(json);
        if (jsonObject == null)
        {
            return null;
        }
        Log.d("TEXT", "jsonObject====" + jsonObject.toString());

        JSONArray jsonArray = jsonObject.optJSONArray("items");
        return paserJSONArray(jsonArray);
    }

    /**
     * Public and static so a caller that already holds the array can reuse the mapping. Every
     * element must be a JSON object. Output order matches input order, and an empty array gives an
     * empty list, not null. Missing keys become empty strings, because optString defaults to "".
     */
    @SuppressWarnings("null")
    public static List<TypeShare> paserJSONArray(JSONArray jsonArray)
    {
        if (jsonArray == null)
        {
            return null;
        }
        Log.d("TEXT", "jsonArray====" + jsonArray.toString());
        List<TypeShare> shareList = null;

        shareList = new ArrayList<TypeShare>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            // Unlike TypeShareManager's top-level records, each record here also gets CONTENT,
            // TITLE and MESSAGE.
            TypeShare sharechild = new TypeShare();
            JSONObject itemchild = jsonArray.optJSONObject(i);
            sharechild.setId(itemchild.optString("ID"));
            sharechild.setName(itemchild.optString("NAME"));
            sharechild.setFatherid(itemchild.optString("FATHERID"));
            sharechild.setSiteid(itemchild.optString("SITEID"));
            sharechild.setShowmodule(itemchild.optString("SHOWMODULE"));
            sharechild.setEngname(itemchild.optString("ENGNAME"));
            sharechild.setRemark(itemchild.optString("REMARK"));
            sharechild.setCreatedate(itemchild.optString("CREATEDATE"));
            sharechild.setEditdate(itemchild.optString("EDITDATE"));
            sharechild.setOrderno(itemchild.optString("ORDERNO"));
            sharechild.setHasson(itemchild.optString("HASSON"));
            sharechild.setImgurl(itemchild.optString("IMGURL"));
            sharechild.setContent(itemchild.optString("CONTENT"));
            sharechild.setTitle(itemchild.optString("TITLE"));
            sharechild.setMessage(itemchild.optString("MESSAGE"));
            shareList.add(sharechild);
        }
        return shareList;
    }

    /**
     * Yields null for null or empty text (TextUtils.isEmpty) and for malformed JSON. In that case
     * the JSONException is only printed, so callers must check for null.
     */
    private static JSONObject createJSONObject(String json)
    {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                jsonObject = new JSONObject(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
