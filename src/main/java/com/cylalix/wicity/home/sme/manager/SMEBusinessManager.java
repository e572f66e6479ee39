/*
 * Web-load manager that parses a response body into an AllChannelBusiness with the same channel
 * and business walk as SMEBusinessLoadManager, plus side effects on the favourites collection.
 * paserJSON stores the raw text, parses it with DataUtils and builds the result. When the parsed
 * object is non-null, the raw text is cached under the request url through the SMECacheManager
 * singleton, and a favourite-change broadcast is always sent. On first launch, every business of
 * the first channel is added to the collection. addColl updates the collection per business, and
 * the city's first-collect flag is cleared once all channels have been parsed.
 */
package com.cylalix.wicity.home.sme.manager;

import android.content.Context;
import android.content.Intent;

import com.cylalix.wicity.common.CountTool;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.HzToPy;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.manager.BusinessCollectManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMEBusinessManager extends
        AbstractWebLoadManager<AllChannelBusiness> {

    private ConfigManager mConfigManager;
    private SMECacheManager mSmeCacheManager;
    private Context mContext;
    /**
     * Raw text from the latest paserJSON call. paserAllChannelBusiness writes it to the cache.
     */
    private String businessJson;
    /**
     * The url this manager was built with, used as the cache key.
     */
    private String businessUrl;
    public SMEBusinessManager(Context context, String url) {
        this(context, url, null);
    }

    public SMEBusinessManager(Context context, String url, String encoding) {
        super(context, url, encoding);
        businessUrl = url;
        mConfigManager = new ConfigManager(context);
        mSmeCacheManager = SMECacheManager.getInstance();
        mContext = context;
       
    }

    @Override
    protected AllChannelBusiness paserJSON(String json) {
        // Must be assigned before parsing, because the cache step in paserAllChannelBusiness reads
        // it.
        businessJson = json;
        JSONObject jsonObject = DataUtils.stringToJsonObject(json);
        return paserAllChannelBusiness(jsonObject);
    }

    private AllChannelBusiness paserAllChannelBusiness(JSONObject jsonObject) {
        // Returns before caching and broadcasting, so unparsable text caches nothing and sends no
        // broadcast.
        if (jsonObject == null) {
            return null;
        }
        AllChannelBusiness allChannelBusiness = new AllChannelBusiness();
        allChannelBusiness.setMessage(StringUtil.optString(jsonObject,
                AllChannelBusiness.PRO_MESSAGE));
        allChannelBusiness.setStatus(StringUtil.optString(jsonObject,
                AllChannelBusiness.PRO_STATUS));

        JSONArray jsonArray = jsonObject
                .optJSONArray(AllChannelBusiness.PRO_CHANNELBUSINESS);
        List<Channel> channels = paserChannel(jsonArray);
        allChannelBusiness.setChannelbusiness(channels);
        // Caching happens even when the channel array is missing and channels is null.
        mSmeCacheManager.cacheFile(businessJson.getBytes(), businessUrl);
        // First-launch seeding uses only the first channel and only when that channel has at least
        // one business.
        if (mConfigManager.isFirstLaunch() && channels != null && channels.size() > 0 && channels.get(0) != null  && channels.get(0).getBusinesses() != null &&  channels.get(0).getBusinesses().size() > 0)
        {
            List<Business> bs = channels.get(0).getBusinesses();
            for (Business business : bs) {
                addToFav(business);
            }
        }
        // Sent after every non-null parse, whether or not the collection actually changed.
        Intent intent = new Intent("intent.action.wicity.favorite.change");
        mContext.sendBroadcast(intent);
        return allChannelBusiness;
    }

    /**
     * Skips businesses that are already collected, so a repeated call adds no duplicate.
     */
    protected void addToFav(Business businessItem) {
        if (!BusinessCollectManager.hasCollected(mContext, businessItem)) {
            BusinessCollectManager.addBusiness(mContext, businessItem);
        }
    }

    private List<Channel> paserChannel(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Channel channel = new Channel();
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            channel.setChannelicon(StringUtil.optString(jsonObject,
                    Channel.PRO_CHANNELICON));
            channel.setChannelid(StringUtil.optString(jsonObject,
                    Channel.PRO_CHANNELID));
            channel.setChannelname(StringUtil.optString(jsonObject,
                    Channel.PRO_CHANNELNAME));
            channel.setRemark(StringUtil.optString(jsonObject,
                    Channel.PRO_REMARK));

            JSONArray jArray = jsonObject.optJSONArray(Channel.PRO_BUSINESSES);
            List<Business> businesses = paserBusiness(jArray,
                    channel.getChannelid());
            channel.setBusinesses(businesses);
            channels.add(channel);
        }
        
        // The flag is cleared only after every channel's businesses have gone through addColl. The
        // "@" seeding in addColl therefore applies to the whole first response for this city code.
        // A missing channel array returns early and leaves the flag set.
        mConfigManager.setFirstCollect(mConfigManager.getSMECityCode(), false);
        
        return channels;
    }

    /**
     * Same parsing and filtering as SMEBusinessLoadManager. In addition, addColl runs for each
     * business that is kept, so dropped entries never touch the collection.
     */
    private List<Business> paserBusiness(JSONArray jArray, String id) {
        if (jArray == null) {
            return null;
        }
        List<Business> businesses = new ArrayList<Business>();
        for (int i = 0; i < jArray.length(); i++) {
            Business business = new Business();

            JSONObject jsonObject = jArray.optJSONObject(i);

            business.setBusinesscode(StringUtil.optString(jsonObject,
                    Business.PRO_BUSINESSCODE));
            business.setBusinessicon(StringUtil.optString(jsonObject,
                    Business.PRO_BUSINESSICON));
            business.setBusinessid(StringUtil.optString(jsonObject,
                    Business.PRO_BUSINESSID));
            business.setBusinessname(StringUtil.optString(jsonObject,
                    Business.PRO_BUSINESSNAME));
            business.setClientdownurl(StringUtil.optString(jsonObject,
                    Business.PRO_CLIENTDOWNURL));
            String clientInvoke = StringUtil.optString(jsonObject,
                    Business.PRO_CLIENTINVOKE);
            business.setClientinvoke(clientInvoke);
            buildInvoke(clientInvoke, business);
            business.setClientversion(StringUtil.optString(jsonObject,
                    Business.PRO_CLIENTVERSION));
            business.setSearchurl(StringUtil.optString(jsonObject,
                    Business.PRO_SEARCHURL));
            business.setVisiturl(StringUtil.optString(jsonObject,
                    Business.PRO_VISITURL)); 
           
            business.setChannelid(id);
            business.setAppid("app_"
                    + HzToPy.cn2py(business.getBusinessname()));
            business.setCityCode(mConfigManager.getSMECityCode());
            Intent intent = new Intent();
            String pkg = business.getPackagename();
            String clz = business.getClassname();
            // An own-package target is kept, and collected, only if its Intent resolves. Other
            // packages are kept without that check.
            if (pkg.equals(mContext.getPackageName()))
            {
                if (clz.equals("@") || clz.equals("#"))
                {
                    intent.setAction(business.getActionname());
                }
                else
                {
                    if (clz.startsWith("."))
                    {
                        // relative class name: prefix it with the package
                        intent.setClassName(
                                business.getPackagename(),
                                business.getPackagename()
                                        + business.getClassname());
                    }
                    else
                    {
                        intent.setClassName(business.getPackagename(),
                                business.getClassname());
                    }
                }
                
                
                if (WicityUtils.isIntentAvailable(mContext, intent))
                {
                    addColl(business);
                    businesses.add(business);
                }
            }
            else
            {   
                addColl(business);
                businesses.add(business);
            }

            // The counter is keyed by business name, so every parsed business resets its entry to
            // 0, kept or not.
            CountTool.accumulator.put(business.getBusinessname(), 0);
        }
        return businesses;
    }

    /**
     * Removes a collected business whose client version is "-1". While the first-collect flag for
     * the current city code is set, it adds a business that is not yet collected if its action
     * name or business name is "@".
     */
    private void addColl(Business business)
    {
        if (business.getClientversion().equals("-1")
                && BusinessCollectManager.hasCollected(mContext, business)) {
            BusinessCollectManager.removeBusiness(mContext, business);
        }

        if (mConfigManager.isFirstCollect(mConfigManager.getSMECityCode())
                && (business.getActionname().equals("@") || business
                        .getBusinessname().equals("@"))
                && !BusinessCollectManager.hasCollected(mContext, business)) {
            BusinessCollectManager.addBusiness(mContext, business);
        }
    }
    
    /**
     * Expects "package;class;action" and sets the fields only when the split gives exactly three
     * parts. For example, "a;b;" gives two parts, because trailing empty strings are dropped.
     */
    private void buildInvoke(String clientInvoke, Business business) {

        String[] result;

        if (!StringUtil.isNullOrWhitespaces(clientInvoke)) {
            result = clientInvoke.split(";");// 使用分号 分割
            if (result.length == 3) {
                business.setPackagename(result[0]);
                business.setClassname(result[1]);
                business.setActionname(result[2]);
            }
        }
    }
}
