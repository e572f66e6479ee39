/*
 * Parses a JSON response body into a flat list of TypeShare records, flattening a two-level tree.
 * paserJSON parses the text with createJSONObject, reads its "items" array and passes it to
 * paserJSONArray. paserJSONArray emits each top-level item followed directly by the entries of its
 * "children" array. For example, items [A{children:[a1,a2]}, B] become the list [A, a1, a2, B].
 * Null or unparsable input, or a missing "items" array, yields null.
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

public class TypeShareManager extends AbstractWebLoadManager<List<TypeShare>>
{

    private final static String TAG = TypeShareManager.class.getSimpleName();

    public TypeShareManager(Context context, String url)
    {
        super(context, url, null);
    }

    public TypeShareManager(Context context, String url, String encoding)
    {
        super(context, url, encoding);
    }

    /**
     * Single-exit form of the same null handling: shareList stays null unless both the text and
     * the parsed object are non-null.
     */
    @Override
    protected List<TypeShare> paserJSON(String json)
    {
        List<TypeShare> shareList = null;
        if (json != null)
        {
            // 创建jsonObject
            JSONObject jsonObject = createJSONObject(json);

            if (jsonObject != null)
            {
                Log.d("TEXT", "jsonObject====" + jsonObject.toString());

                JSONArray jsonArray = jsonObject.optJSONArray("items");
                shareList = paserJSONArray(jsonArray);
            }
        }
        return shareList;

    }

    /**
     * Each element of jsonArray and of its "children" must be a JSON object. An empty array gives
     * an empty list. Missing keys become empty strings through optString.
     */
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
            // Top-level records never get CONTENT, TITLE or MESSAGE set; only the child records
            // below do.
            TypeShare share = new TypeShare();
            JSONObject item = jsonArray.optJSONObject(i);
            share.setId(item.optString("ID"));
            share.setName(item.optString("NAME"));
            share.setFatherid(item.optString("FATHERID"));
            share.setSiteid(item.optString("SITEID"));
            share.setShowmodule(item.optString("SHOWMODULE"));
            share.setEngname(item.optString("ENGNAME"));
            share.setRemark(item.optString("REMARK"));
            share.setCreatedate(item.optString("CREATEDATE"));
            share.setEditdate(item.optString("EDITDATE"));
            share.setOrderno(item.optString("ORDERNO"));
            share.setHasson(item.optString("HASSON"));
            share.setImgurl(item.optString("IMGURL"));
            // The parent is added before its children so that each group stays contiguous and in
            // source order.
            shareList.add(share);

            // Without a "children" array only the parent is emitted. A child's own "children" are
            // not read, so nesting below one level is dropped.
            JSONArray jsonchild = item.optJSONArray("children");
            if (jsonchild != null)
            {
                for (int m = 0; m < jsonchild.length(); m++)
                {
                    TypeShare sharechild = new TypeShare();
                    JSONObject itemchild = jsonchild.optJSONObject(m);
                    sharechild.setId(itemchild.optString("ID"));
                    sharechild.setName(itemchild.optString("NAME"));
                    sharechild.setFatherid(itemchild.optString("FATHERID"));
                    sharechild.setSiteid(itemchild.optString("SITEID"));
                    sharechild.setShowmodule(itemchild
                            .optString("SHOWMODULE"));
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
            }
        }
        return shareList;
    }

    /**
     * Yields null for null or empty text and for malformed JSON, after printing the JSONException.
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
