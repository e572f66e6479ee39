/*
 * Shows a rotating, animated banner of ad images fetched from a web service. The two-argument
 * constructor starts the flipping, sets the slide animations and starts an AdvertiseManager whose
 * listener hands a parsed, non-empty ad list to setupAdView. setupAdView builds one AdView per ad,
 * keyed by its image source, but does not add them to the flipper. A view is added only when an
 * ad-change broadcast names its source URL. The caller must pair registerAdChangeReceiver with
 * unregisterAdChangeReceiver on the same context.
 */
package com.cylalix.wicity.home.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.bean.AdItem;
import com.cylalix.wicity.home.manager.AdvertiseManager;

import java.util.List;
import java.util.WeakHashMap;

/** 焦点广告图 ，支持网络广告切换, 需要注册和注销广告切换广播 */
public class MyViewFlipper extends ViewFlipper {
    private static final String TAG = "MyViewFlipper";

    /**
     * Holds views built by setupAdView, keyed by image source, until a broadcast asks for them; a
     * WeakHashMap keeps an entry only while its key string is strongly reachable elsewhere.
     */
    private WeakHashMap<String, View> map = new WeakHashMap<String, View>();

    private AbstractWebLoadManager.OnWebLoadListener<List<AdItem>> onWebLoadListener = new AbstractWebLoadManager.OnWebLoadListener<List<AdItem>>() {

        public void OnStart() {
        }

        // Callback for the finished parse; a null or empty list leaves the flipper unchanged.
        public void OnPaserComplete(List<AdItem> list) {
            if (list != null && list.size() != 0) {
                setupAdView(list);
            }
        }

        public void OnError(String msg) {
        }

        public void OnCancel() {
        }
    };

    /** 广告变化广播内容 intent.putExtra("url", url) */
    public static final String INTENT_NOTIFY_AD_CHANGE = "intent.action.wicity.ad.change";

    /**
     * Unlike the attribute constructor, this one sets no animations, does not start flipping and
     * loads no ads.
     */
    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        startFlipping();
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
        // Starts the asynchronous ad request; results arrive later through onWebLoadListener.
        initMyViewFlipper();
    }

    private void initMyViewFlipper() {
        // 初始化图片轮播区
        String addr = "http://203.0.113.10/flyCityClientTest/services/getAdvertisingList/310000";
        AdvertiseManager adManager = new AdvertiseManager(getContext(), addr);
        adManager.setManagerListener(onWebLoadListener);
        adManager.startManager();

    }

    protected void setupAdView(List<AdItem> adItems) {
        for (AdItem itemBean : adItems) {
            AdView adView = new AdView(getContext());
            // The image loads asynchronously, and the click target is kept in the tag so the click
            // listener can read it back.
            adView.setURLAsync(itemBean.getSrcs());
            adView.setTag(itemBean.getLinks());
            // Two ads with the same source share one key, so the later view replaces the earlier
            // one.
            map.put(itemBean.getSrcs(), adView);
        }
    }

    public void registerAdChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyViewFlipper.INTENT_NOTIFY_AD_CHANGE);
        getContext().registerReceiver(mAdChangeReceiver, filter);
    }

    public void unregisterAdChangeReceiver() {
        // Must follow a matching registerAdChangeReceiver call on the same context.
        getContext().unregisterReceiver(mAdChangeReceiver);
    }

    private final BroadcastReceiver mAdChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!INTENT_NOTIFY_AD_CHANGE.equals(intent.getAction())) {
                return;
            }
            if (intent != null) {
                // The "url" extra must equal an image source passed to setupAdView for the lookup
                // to find a view.
                String url = intent.getStringExtra("url");
                View view = map.get(url);
                try {
                    // An unknown URL yields a null view, and a view broadcast twice already has a
                    // parent; the exceptions this raises in addView or setOnClickListener are
                    // caught and the broadcast is ignored.
                    addView(view);
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            WicityUtils.openURL(MyViewFlipper.this.getContext(), (String) v.getTag());
                        }
                    });
                } catch (Exception e) {
                    return;
                }
            }
        }

    };

}
