/*
 * Lists businesses grouped by channel in an always-expanded list. Tapping a business adds it to or
 * removes it from the collection kept by BusinessCollectManager. The data comes from
 * WicityLaunchActivity.sAllChannelBusiness when that is set. Otherwise it is parsed from the
 * cached JSON for the configured city URL through SMEBusinessLoadManager, whose callback builds
 * the list. After every toggle, the list is redrawn and a favorite-change broadcast is sent so
 * other screens can refresh.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.adapter.AppManagerAdapter;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.manager.BusinessCollectManager;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager.OnLoadListener;
import com.cylalix.wicity.home.sme.manager.SMECacheManager;

import org.json.JSONObject;

public class HomeAppManagerActivity extends Activity {

    AppManagerAdapter adapter;
    private SMECacheManager mSmeCacheManager;
    private ConfigManager mConfigManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_app_manager);
        // This must run before setupView, which uses mExpandableListView.
        initContentView();
        mSmeCacheManager = SMECacheManager.getInstance();
        mConfigManager = new ConfigManager(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getTitle());

        ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setupView runs only after both managers are assigned, because startLoad needs them. If
        // neither the shared data nor the cache has content, the list stays empty.
        if (WicityLaunchActivity.sAllChannelBusiness != null) {
            setupView(WicityLaunchActivity.sAllChannelBusiness);
        } else {
            startLoad();
        }

    }

    /**
     * Reads only the cached JSON; nothing is fetched here. An empty or whitespace-only cache
     * leaves the screen unpopulated. The listener ignores results with no channel list.
     */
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
                        setupView(allChannelBusiness);
                    }
                }
            });
            smeBusinessLoadManager.startLoad();
        }
    }

    private void initContentView() {
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
        // The group indicator is removed; groups are expanded in setupView and not meant to be
        // collapsed.
        mExpandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        mExpandableListView.setGroupIndicator(null);
    }

    /**
     * Builds a new adapter on each call and expands every group, for example groups 0 to 2 when
     * there are three channels.
     */
    private void setupView(AllChannelBusiness allChannelBusiness) {
        adapter = new AppManagerAdapter(HomeAppManagerActivity.this,
                allChannelBusiness.getChannelbusiness());
        mExpandableListView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mExpandableListView.expandGroup(i);
        }
        mExpandableListView.setOnChildClickListener(mOnChildClickListener);
    }

    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {

            // Children are Business objects supplied by AppManagerAdapter for the tapped group and
            // position.
            Business businessItem = ((Business) parent.getExpandableListAdapter().getChild(
                    groupPosition, childPosition));

            // Each tap toggles membership: a collected business is removed and any other is added.
            // Tapping twice restores the original state.
            if (BusinessCollectManager.hasCollected(getBaseContext(), businessItem)) {
                BusinessCollectManager.removeBusiness(getBaseContext(), businessItem);
            } else {
                BusinessCollectManager.addBusiness(getBaseContext(), businessItem);
            }

            // Redraws the rows so the adapter can show the new collected state.
            adapter.notifyDataSetChanged();
            sendAppChangeBroadcast(HomeAppManagerActivity.this);
            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
            return false;
        }
    };

    private ExpandableListView mExpandableListView;

    /**
     * Sends an implicit broadcast with the action "intent.action.wicity.favorite.change" and no
     * extras.
     */
    private void sendAppChangeBroadcast(Context context) {
        Intent intent = new Intent("intent.action.wicity.favorite.change");
        context.sendBroadcast(intent);
    }
}
