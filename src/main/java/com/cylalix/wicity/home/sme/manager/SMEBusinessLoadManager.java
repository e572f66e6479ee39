/*
 * Turns an already-parsed JSON object into an AllChannelBusiness on a background thread and hands
 * the result to a listener. Callers construct it with a context and the object, call
 * setLoadListener, then startLoad. startLoad runs JSONTask, whose doInBackground walks
 * paserAllChannelBusiness, then paserChannel, then paserBusiness, and whose onPostExecute passes
 * the result to the listener. A business whose invoke string names this app's own package is kept
 * only if the Intent built for it resolves; businesses for other packages are kept as they are.
 * Every parsed business name is reset to 0 in CountTool.accumulator.
 */
package com.cylalix.wicity.home.sme.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cylalix.wicity.common.CountTool;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.core.HzToPy;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.Channel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMEBusinessLoadManager 
{
    /**
     * The object parsed by startLoad. It is kept, so each call re-parses the same object.
     */
    private JSONObject jsonObject;

    /**
     * Must be set before the task finishes, because onPostExecute calls it without a null check.
     */
    private OnLoadListener mOnLoadListener;
    private Context mContext;
    /**
     * Supplies the SME city code stamped on every parsed business.
     */
    private ConfigManager mConfigManager; 
    
    public SMEBusinessLoadManager(Context context, JSONObject jsonObject)
    {
        this.jsonObject = jsonObject;
        this.mContext = context;
        mConfigManager = new ConfigManager(context);
    }

    public void startLoad()
    {
        // AsyncTask instances can execute only once, so each call creates a new task.
        new JSONTask().execute(jsonObject);
    }

    class JSONTask extends AsyncTask<JSONObject, Void, AllChannelBusiness>
    {

        @Override
        protected AllChannelBusiness doInBackground(JSONObject... params)
        {
            // params[0] is the object startLoad passed in. It may be null, which gives a null
            // result.
            return paserAllChannelBusiness(params[0]);
        }

        @Override
        protected void onPostExecute(AllChannelBusiness result)
        {
            // Runs on the main thread after doInBackground. The result is null when the held
            // object was null.
            mOnLoadListener.onLoadComplete(result);
            super.onPostExecute(result);
        }
        
    }
    
    /**
     * Null input returns null. A missing channel array leaves the channel list null, while message
     * and status are still set.
     */
    private AllChannelBusiness paserAllChannelBusiness(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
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
        return allChannelBusiness;
    }

    /**
     * Expects each element to be a JSON object. Channels keep source order, and an empty array
     * gives an empty list.
     */
    private List<Channel> paserChannel(JSONArray jsonArray)
    {
        if (jsonArray == null)
        {
            return null;
        }
        List<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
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

            // The channel id is passed down so each business records which channel it came from.
            JSONArray jArray = jsonObject.optJSONArray(Channel.PRO_BUSINESSES);
            List<Business> businesses = paserBusiness(jArray,
                    channel.getChannelid());
            channel.setBusinesses(businesses);
            channels.add(channel);
        }
        return channels;
    }

    /**
     * Builds a Business from each element and filters it by whether its target can be launched.
     * Only kept businesses are returned, but every parsed one has its name reset in
     * CountTool.accumulator.
     */
    private List<Business> paserBusiness(JSONArray jArray, String id)
    {
        if (jArray == null)
        {
            return null;
        }
            
        List<Business> businesses = new ArrayList<Business>();
        for (int i = 0; i < jArray.length(); i++)
        {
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
            // buildInvoke is the only place in this class that sets package, class and action
            // name. The package and class reads below therefore rely on the invoke string having
            // exactly three parts.
            buildInvoke(clientInvoke, business);
            business.setClientversion(StringUtil.optString(jsonObject,
                    Business.PRO_CLIENTVERSION));
            business.setSearchurl(StringUtil.optString(jsonObject,
                    Business.PRO_SEARCHURL));
            business.setVisiturl(StringUtil.optString(jsonObject,
                    Business.PRO_VISITURL));
            business.setChannelid(id);
            // The app id is "app_" followed by the business name converted with HzToPy.cn2py.
            business.setAppid("app_" + HzToPy.cn2py(business.getBusinessname()));
            business.setCityCode(mConfigManager.getSMECityCode());
            Intent intent = new Intent();
            String pkg = business.getPackagename();
            String clz = business.getClassname();
            // Only targets in this app's own package are checked for resolvability. For example,
            // invoke "P;.ui.Home;x", where P is this app's package, builds the component P +
            // ".ui.Home".
            if (pkg.equals(mContext.getPackageName()))
            {
                // A class slot of "@" or "#" means the entry is launched by its action name
                // instead of by an explicit component.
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
                
                
                // Entries whose Intent does not resolve are dropped without notice.
                if (WicityUtils.isIntentAvailable(mContext, intent))
                {
                    businesses.add(business);
                }
            }
            else
            {
                // Businesses in other packages are kept without a resolvability check.
                businesses.add(business);
            }

            // The counter is keyed by business name, so duplicate names share one entry and the
            // last one resets it to 0.
            CountTool.accumulator.put(business.getBusinessname(), 0);
        }
        return businesses;
    }

    /**
     * Callback that JSONTask invokes on the main thread with the parsed result, which may be null.
     */
    public static interface OnLoadListener
    {
        public void onLoadComplete(AllChannelBusiness allChannelBusiness);
    }
    
    public void setLoadListener(OnLoadListener loadListener)
    {
        this.mOnLoadListener = loadListener;
    }
    /**
     * Extracts the asset named appid into a folder named appid under Coreapi's dex directory. Each
     * file entry is copied 2048 bytes at a time, and an existing file at the same path is deleted
     * first. An IOException is printed and ends extraction at that point.
     */
    private void zipBusiness(String appid)
    {
        String dexDir = Coreapi.getDexDirectory() + File.separator + appid;

        File dexDirFile = new File(dexDir);
        if (!dexDirFile.exists())
        {
            dexDirFile.mkdirs();
        }
        else
        {
            dexDirFile.delete();
        }
        ZipInputStream inZip;
        try
        {
            inZip = new ZipInputStream(mContext.getAssets().open(appid));
            ZipEntry zipEntry;
            // Entry names are appended directly to the target folder, so nested entries keep their
            // relative paths.
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null)
            {

                szName = zipEntry.getName();
                String destDir = dexDir + File.separator + szName;
                File fileCheck = new File(destDir);
                if (fileCheck.exists())
                {
                    fileCheck.delete();
                }

                if (zipEntry.isDirectory())
                {
                    fileCheck.mkdirs();
                }
                else
                {
                    FileOutputStream out = new FileOutputStream(destDir);

                    BufferedOutputStream bufout = new BufferedOutputStream(out,
                            2048);

                    byte[] buffer = new byte[2048];
                    int len;

                    while ((len = inZip.read(buffer, 0, buffer.length)) != -1)
                    {
                        bufout.write(buffer, 0, len);
                    }

                    bufout.flush();
                    bufout.close();
                }

                inZip.closeEntry();
            }

            inZip.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Expects "package;class;action". The fields are set only when the split gives exactly three
     * parts. For example, "a;b" gives two parts and sets nothing. "a;b;" also gives two parts,
     * because String.split drops trailing empty strings.
     */
    private void buildInvoke(String clientInvoke, Business business)
    {

        String[] result;

        if (!StringUtil.isNullOrWhitespaces(clientInvoke))
        {
            result = clientInvoke.split(";");// 使用分号 分割
            if (result.length == 3)
            {
                business.setPackagename(result[0]);
                business.setClassname(result[1]);
                business.setActionname(result[2]);
            }
        }


    }

}
