/*
 * Keeps the boot-screen advert image up to date. getBeanBg fetches the advert list through
 * AdvertiseManager. When the first advert's id differs from the id stored in ConfigManager,
 * saveLoadingBg loads that advert's image through ImageManager. Once the image is cached, the
 * listener records its url and id in ConfigManager. init must run before getInstance, and the mUrl
 * and id fields tie each image request to its callback.
 */
package com.cylalix.wicity.home.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.manager.ImageManager;
import com.cylalix.wicity.home.bean.AdItem;

import java.util.List;

public class LoadingBgManager {

    private static LoadingBgManager sInstance = null;
    private static ConfigManager mConfigManager;
    private String mUrl;
    private String id;

    /**
     * Repeated calls keep the same instance but refresh the shared ConfigManager, preferring the
     * one ConfigManager.getInstance already holds.
     */
    public synchronized static LoadingBgManager init(Context baseContext) {
        if (sInstance == null) {
            sInstance = new LoadingBgManager();
        }

        mConfigManager = ConfigManager.getInstance();
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager(baseContext);
        }

        return sInstance;
    }

    public final static LoadingBgManager getInstance() {

        if (sInstance == null) {
            throw new IllegalArgumentException("You must call init() method before call getInstance()");
        }

        return sInstance;
    }

    // 存储图片
    public void saveLoadingBg(AdItem item) {

        mUrl = item.getSrcs();

        id = item.getId() + "";

        ImageManager.getInstance().loadBitmapFromCacheOrWebAsync(mUrl, mListener);

    }

    private ImageManager.ImageLoadListener mListener = new ImageManager.ImageLoadListener() {

        @Override
        public void onImageLoaded(String url) {

            // Only the most recently requested url counts, so a callback for an earlier url that a
            // later saveLoadingBg replaced is ignored.
            if (TextUtils.equals(url, mUrl)) {

                Bitmap bitmap = ImageManager.getInstance().loadBitmapFromCacheByUrl(url);

                if (bitmap != null) {

                    // The url and id are stored only after the bitmap is found in cache. A failed
                    // download leaves the old id in place, so the next getBeanBg tries again.
                    if (!StringUtil.isNullOrEmpty(id)) {

                        mConfigManager.setHashLoadUrl(mUrl);

                        mConfigManager.setLoadDate(id);
                    }
                }
            }
        }
    };

    public void getBeanBg(Context context) {

        String url = "http://203.0.113.10/flyCityClientTest/services/getBootScreenAdv/310000";

        AdvertiseManager advertiseManager = new AdvertiseManager(context, url);

        advertiseManager.setManagerListener(onWebLoadListener);

        advertiseManager.startManager();

    }

    private AbstractWebLoadManager.OnWebLoadListener<List<AdItem>> onWebLoadListener = new AbstractWebLoadManager.OnWebLoadListener<List<AdItem>>() {

        @Override
        public void OnStart() {

        }

        @Override
        public void OnPaserComplete(List<AdItem> result) {

            if (result != null && result.size() != 0) {

                AdItem item = result.get(0);

                if (item != null) {

                    // The ids are compared as strings: an advert id of 12 matches a stored "12"
                    // and skips the download.
                    if (!mConfigManager.getLoadDate().equals(item.getId() + "")) {

                        saveLoadingBg(item);
                    }
                }
            }
        }

        @Override
        public void OnError(String error) {

        }

        @Override
        public void OnCancel() {

        }

    };
}
