/*
 * Shows channels as swipeable pages with a title indicator and a back button. It uses the channel
 * list from HomeCategoryList when available and otherwise loads channels from the cached city
 * JSON. Each setupView call rebuilds the adapter, so the pages are rebuilt on every resume except
 * the first. A receiver for the install-change action is registered in onCreate and unregistered
 * in onDestroy. When no channel list was available, that receiver retries the cached load each
 * time the action arrives.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.adapter.PageViewAdapter;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager.OnLoadListener;
import com.cylalix.wicity.home.sme.manager.SMECacheManager;
import com.cylalix.wicity.home.views.BusinessView;
import com.cylalix.wicity.home.views.HomeCategoryList;
import com.cylalix.wicity.home.views.ITitleFlowIndicator;

import java.util.List;

import org.json.JSONObject;

public class HomeBusinessActivity extends Activity {
    /**
     * This action is both the filter for mInstallChangeReceiver and the constant other code can
     * use to send it.
     */
    public static final String INTENT_NOTIFY_INSTALL_CHANGE = "com.cylalix.wicity.install.action";
    BusinessView mBusinessView;
    ITitleFlowIndicator mTitleFlowIndicator;
    /**
     * The page to open first, taken from the intent extra and falling back to 0.
     */
    private int defaultScreen = 0;
    private List<Channel> channels;
    /**
     * isFirst makes only the first setupView use defaultScreen. hasResumed makes onResume skip the
     * rebuild that onCreate has just done.
     */
    boolean isFirst = true;
    boolean hasResumed = false;
    private PageViewAdapter adapter;
    private ImageButton goHomeBtn;
    private ConfigManager mConfigManager;
    private SMECacheManager mSmeCacheManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConfigManager = new ConfigManager(this);
        mSmeCacheManager = SMECacheManager.getInstance();
        setContentView(R.layout.home_business_workspace);
        registerInstallChangeReceiver();
        goHomeBtn = (ImageButton) findViewById(R.id.go_home);
        goHomeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // May be null, which sends onCreate down the cached-JSON path.
        this.channels = HomeCategoryList.getChannelList();
        defaultScreen = getIntent()
                .getIntExtra("com.cylalix.wicity.entertainment.screen", 0);

        mBusinessView = (BusinessView) findViewById(R.id.businessView);
        mTitleFlowIndicator = (ITitleFlowIndicator) findViewById(R.id.titleFlowIndicator);

        if (this.channels == null) {
            startLoad();
        } else {
            setupView(this.channels);
        }
    }

    private void startLoad() {
        String json = mSmeCacheManager.loadCacheFromUrl(mConfigManager.getSMECityUrl());
        if (!StringUtil.isNullOrWhitespaces(json)) {
            JSONObject jsonObject = DataUtils.stringToJsonObject(json);
            SMEBusinessLoadManager smeBusinessLoadManager = new SMEBusinessLoadManager(this,
                    jsonObject);
            smeBusinessLoadManager.setLoadListener(new OnLoadListener() {

                @Override
                public void onLoadComplete(AllChannelBusiness allChannelBusiness) {
                    if (allChannelBusiness != null && allChannelBusiness.getChannelbusiness() != null) {
                        // The loaded list goes only to setupView and is not stored in
                        // this.channels. The field stays null, so onResume does not rebuild these
                        // pages, and each install-change broadcast triggers another load.
                        setupView(allChannelBusiness.getChannelbusiness());
                    }
                }
            });
            smeBusinessLoadManager.startLoad();
        }
    }

    /**
     * Replaces the adapter and the pager's child views. It keeps the indicator's current page on
     * later calls so a rebuild does not jump back to defaultScreen.
     */
    private void setupView(List<Channel> channels) {
        adapter = new PageViewAdapter(this, channels);

        mTitleFlowIndicator.setTitleProvider(adapter);
        // Old page views are cleared before the new adapter is set, so pages are not stacked on a
        // rebuild.
        mBusinessView.removeAllViews();
        mBusinessView.setAdapter(adapter);
        if (isFirst) {
            mBusinessView.setCurrentScreen(defaultScreen);
            isFirst = false;
        } else {
            mBusinessView.setCurrentScreen(mTitleFlowIndicator.getCurrentPosition());
        }
        // The indicator is attached after the current screen is set.
        mBusinessView.setFlowIndicator(mTitleFlowIndicator);
    }

    @Override
    protected void onResume() {
        if (channels != null) {
            // The first resume follows onCreate, which has already called setupView. Later resumes
            // rebuild so the pages reflect changes made elsewhere.
            if (hasResumed) {
                setupView(channels);
            }
        }
        hasResumed = true;
        super.onResume();
    }

    private final BroadcastReceiver mInstallChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when no channel list is held. When this.channels is set, the broadcast
            // is ignored.
            if (INTENT_NOTIFY_INSTALL_CHANGE.equals(intent.getAction())) {
                if (HomeBusinessActivity.this.channels == null) {
                    startLoad();
                }
            }
        }
    };

    /**
     * Called once from onCreate. It must be paired with unregisterInstallChangeReceiver, which
     * onDestroy calls.
     */
    public void registerInstallChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_NOTIFY_INSTALL_CHANGE);
        registerReceiver(mInstallChangeReceiver, intentFilter);
    }

    public void unregisterInstallChangeReceiver() {
        unregisterReceiver(mInstallChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        // isFirst is reset so that a later setupView on this same instance would again apply
        // defaultScreen.
        isFirst = true;
        unregisterInstallChangeReceiver();
        super.onDestroy();
    }

}
