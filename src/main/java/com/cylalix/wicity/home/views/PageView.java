/*
 * Fills a grid with one channel's businesses and handles clicks on them. A tap opens the business.
 * What that means depends on its type: the app-manager entry, a plugin, a screen of this app, or
 * another installed app. A long press builds a menu from string arrays chosen by install state,
 * newer version and collected state. Picking an entry opens the business, adds or removes a
 * favorite (broadcasting a favorite change), uninstalls or asks to download. A confirmed download
 * runs on a background AsyncTask. setPageView creates the adapter, so it must run before
 * notifyAdapter.
 */
package com.cylalix.wicity.home.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.CountTool;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.common.download.DownloadBean;
import com.cylalix.wicity.common.download.DownloadUtils;
import com.cylalix.wicity.core.FileSystemUtil;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.api.LauncherLoader;
import com.cylalix.wicity.core.api.Utility;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.home.HomeAppManagerActivity;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.adapter.GridAdapter;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.business.WicityerManager;
import com.cylalix.wicity.home.manager.BusinessCollectManager;

import java.io.File;
import java.util.List;

public class PageView extends LinearLayout {

    public static final int APP_DOWN_MSG = 0;
    public static final int APP_UPDATE_MSG = 1;
    public static final String TAB_WIDGET = "tab_widget";

    private GridView mGridView;
    private Context mContext;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.home_base_layout, this);
        initView();
    }

    private GridAdapter adapter;

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gridView1);
        mGridView.setSelector(ThemeManager.getInstance().getDrawable("home_grid_selector_bg"));
    }

    /**
     * Each call replaces the adapter and binds a new long-click listener carrying this channel's
     * id.
     */
    public void setPageView(Channel channel) {
        List<Business> list = channel.getBusinesses();
        adapter = new GridAdapter(getContext(), list);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setOnItemLongClickListener(new myOnItemLongClickListener(channel.getChannelid()));
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The item comes from the adapter bound in setPageView.
            Business item = (Business) parent.getAdapter().getItem(pos);
            openApp(item);
        }
    };

    /**
     * 点击更多 业务类型
     * 
     * @param business
     * @param isCollect 是否为已经收藏过的业务
     */
    public void showBusinessMenu(Business business, boolean isCollect) {
        String[] menuItems;
        MenuType menuType = MenuType.NONE;
        String appid = business.getAppid();
        String packageName = business.getPackagename();
        String myPackageName = mContext.getPackageName();
        // A business counts as part of this app only when its package equals this app's package;
        // such entries keep MenuType NONE, so menu option 2 does nothing for them.
        if (!packageName.equals("plugin")
                && (packageName.equals(myPackageName))) {// 主程序内业务
            if (isCollect) {
                menuItems = mContext.getResources().getStringArray(R.array.collect_menu);
            } else {
                menuItems = mContext.getResources().getStringArray(R.array.bus_menu);
            }
        } else {// 非主程序业务
            // 判断插件或者apk是否安装
            final boolean isInstalled = Utility.isAppInstalled(appid)
                    || WicityUtils.isApplicationInstalled(mContext, packageName);
            // 未安装
            if (!isInstalled) {
                menuType = MenuType.UNINSTALL;
                if (isCollect) {
                    menuItems = mContext.getResources().getStringArray(R.array.collect_menu_uninstall);
                } else {
                    menuItems = mContext.getResources().getStringArray(R.array.bus_menu_uninstall);
                }
            } else {
                menuType = MenuType.INSTALLED;
                if (isCollect) {
                    menuItems = mContext.getResources().getStringArray(R.array.collect_menu_installed);
                } else {
                    menuItems = mContext.getResources().getStringArray(R.array.bus_menu_installed);
                }
                // The newer-version menu is offered only for plugins. For example, installed
                // version 3 with clientversion "5" gives 3 < 5 and switches to the *_new array. A
                // non-numeric clientversion makes parseInt throw.
                if (Utility.isAppInstalled(appid)) {
                    int appVersion = Utility.getAppVersion(appid);
                    if (!StringUtil.isNullOrEmpty(business.getClientversion())
                            && appVersion < Integer.parseInt(business.getClientversion())) {// 有新版本
                        if (isCollect) {
                            menuItems = mContext.getResources().getStringArray(
                                    R.array.collect_menu_installed_new);
                        } else {
                            menuItems = mContext.getResources().getStringArray(
                                    R.array.bus_menu_installed_new);
                        }
                    }
                }
            }
        }

        menuDialog(menuItems, business, menuType, isCollect);

    }

    private void menuDialog(final String[] menuItems, final Business business,
            final MenuType menuType, final boolean isCollect) {
        // `which` is the position of the chosen item in menuItems, so the cases below rely on the
        // arrays' order: open, collect toggle, download or uninstall, update.
        new AlertDialog.Builder(getContext()).setItems(menuItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:// 打开业务
                    openApp(business);
                    break;
                case 1:// 收藏/取消收藏
                    if (isCollect) {// 点击取消收藏
                        removeFav(business);
                    } else {// 收藏业务
                        addToFav(business);
                    }
                    break;
                case 2:// 下载或者卸载
                    // 已安装--->卸载
                    if (menuType.equals(MenuType.INSTALLED)) {
                        new AlertDialog.Builder(mContext)
                                .setIcon(R.drawable.ic_launcher)
                                .setTitle(R.string.app_name)
                                .setMessage("您确定要卸载" + business.getBusinessname())
                                .setPositiveButton(R.string.wicity_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                uninstallApp(business);
                                            }
                                        }).setNegativeButton(R.string.wicity_cancel, null).create().show();;
                    }
                    // 未安装---》下载
                    else if (menuType.equals(MenuType.UNINSTALL)) {
                        downLoad(business);
                    }
                    break;

                case 3: // 更新
                    downLoad(business, APP_UPDATE_MSG);
                    break;

                }

            }
        }).create().show();
    }

    protected void removeFav(Business businessItem) {
        ConfigManager configManager = new ConfigManager(getContext());
        // The record gets the configured city code before the removal lookup.
        businessItem.setCityCode(configManager.getSMECityCode());
        // The broadcast below tells listeners to refresh their favorites.
        BusinessCollectManager.removeBusiness(getContext(), businessItem);
        Intent intent = new Intent("intent.action.wicity.favorite.change");
        getContext().sendBroadcast(intent);
    }

    protected void addToFav(Business businessItem) {
        // 已经收藏
        if (BusinessCollectManager.hasCollected(getContext(), businessItem)) {
            Toast.makeText(getContext(), "您已经添加了！", Toast.LENGTH_LONG).show();
            return;
        }
        BusinessCollectManager.addBusiness(getContext(), businessItem);
        Intent intent = new Intent("intent.action.wicity.favorite.change");
        getContext().sendBroadcast(intent);
    }

    protected void uninstallApp(Business business) {
        String appID = business.getAppid();
        String packageName = business.getPackagename();
        // A plugin is removed by deleting its directory under the dex directory, named by appid. A
        // broadcast carrying that id then reports the change.
        if (packageName.equals("plugin")) {
            String dexDirectory = Coreapi.getDexDirectory()
                    + File.separator + appID;
                            File dexFile = new File(dexDirectory);
                            if (dexFile.exists()) {
                                Utility.deleteDir(dexFile);
                            }
                            Intent intent= new Intent("com.cylalix.wicity.install.action");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("id", appID);
                            getContext().sendBroadcast(intent);
        }else{
        // 卸载apk
        	
            Uri packageURI = Uri.fromParts("package", packageName, null);
            // ACTION_DELETE with a "package:" URI asks the system uninstaller; NEW_TASK lets this
            // start from a non-activity context.
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(uninstallIntent);

        }

    }

    /**
     * 业务点击后 ，判断业务应用是否安装
     * 
     * @param business
     */
    private void openApp(Business business) {
        String packageName = business.getPackagename();
        // Business id "-1" is the app-manager entry and opens HomeAppManagerActivity whatever its
        // package.
        if (business.getBusinessid().equals("-1")) {
            Intent intent = new Intent(mContext, HomeAppManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (packageName.equals("plugin")) {
            Bundle bundle = new Bundle();
            String pluginId = business.getAppid();
            String className = business.getClassname();
            String title = business.getBusinessname();
            boolean isInstalled = Utility.isAppInstalled(pluginId);
            // Only a launched plugin is counted by CountTool here; the other branches count inside
            // openIntent.
            if (isInstalled) {// 如果插件已经安装，直接 运行
                bundle.putString("title", title);
                CountTool.businessOnClick(business.getBusinessname());
                LauncherLoader.startLauncherActivity(getContext(), pluginId, className, bundle);
            } else {// 还没下载过插件
                downLoad(business);
            }

        } else {
            boolean isInstalled = WicityUtils.isApplicationInstalled(mContext, packageName);
            if (isInstalled) {// 应用已经安装
                openIntent(business, packageName);
            } else {// 应用没有安装
                downLoad(business);
            }
        }
    }

    private void openIntent(Business business, String packageName) {
        Intent launchIntent = null;
        // 打开主应做业务
        if (packageName.equals(getContext().getPackageName())) {
            launchIntent = new Intent();
            String className = business.getClassname();
            // A blank class name or "#" falls back to the business's action name.
            if (StringUtil.isNullOrWhitespaces(className) || className.equals("#")) {// 相应的activity不存在，使用action
                launchIntent.setAction(business.getActionname());
            } else {// 使用activity	
                // A leading "." is relative to the package, so package "com.x" with class ".Foo"
                // becomes "com.x.Foo".
                if (business.getClassname().startsWith(".")) {// 设置class名称
                    launchIntent.setClassName(business.getPackagename(), business.getPackagename()
                            + business.getClassname());
                } else {
                    launchIntent.setClassName(business.getPackagename(), business.getClassname());
                }

            }
            launchIntent.putExtra("title", business.getBusinessname());
            launchIntent.putExtra("businessname", business.getBusinessname());
            launchIntent.putExtra("visiturl", business.getVisiturl());
        } else {// 打开其他应用
            launchIntent = getContext().getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // A package without a launcher screen cannot be opened.
            if (launchIntent == null) {
                return;
            }
            // The stored login JSON is forwarded only while a login is in progress and the JSON is
            // non-empty.
            if (WicityLaunchActivity.ifLogining && !StringUtil.isNullOrEmpty(WicityerManager.MJSON)) {// 判断是否需要跳转第三方应用
                launchIntent.putExtra("json", WicityerManager.MJSON);
            }

        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The click is counted before the launch. A failed start, such as no activity matching the
        // action, is only logged.
        try {
            CountTool.businessOnClick(business.getBusinessname());
            getContext().startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹窗
     * 
     * @param business
     */
    protected void downLoad(Business business) {
        downLoad(business, APP_DOWN_MSG);
    }

    protected void downLoad(Business business, int updateFlag) {
        String msg = "";
        String searchKey = business.getSearchurl();
        // The download size is the text after the last "=" in the search URL, read as kilobytes.
        // For example "...size=2048" gives 2048 × 1024 = 2097152 bytes, which is then formatted.
        // With no "=", lastIndexOf gives -1 and the whole URL is used.
        String textSize = searchKey.substring(searchKey.lastIndexOf("=") + 1,
                searchKey.length());
        try {
            // If the text is not a number, the raw text stays in the message unchanged.
            long fileSize = Long.parseLong(textSize) * 1024;
            textSize = FileSystemUtil.formatFileSize2(fileSize);
        } catch (Exception e) {
        }

        // An updateFlag other than the two constants leaves msg empty, and the dialog still shows.
        switch (updateFlag) {
        case APP_DOWN_MSG:// 下载
            msg =
                    new StringBuffer().append("您好， 系统发现您没有下载安装")
                            .append(business.getBusinessname())
                            .append("应用，下载该应用将可能消耗您")
                            .append(textSize).append("手机流量，确认需要下载吗？")
                            .toString();
            break;
        case APP_UPDATE_MSG: // 更新
            msg =
                    new StringBuffer().append("您好， 系统发现您安装")
                            .append(business.getBusinessname())
                            .append("应用有新的版本，更新该应用将可能消耗您")
                            .append(textSize).append("手机流量，确认需要更新吗？")
                            .toString();
            break;
        }
        new AlertDialog.Builder(mContext).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage(msg)
                .setPositiveButton(R.string.wicity_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The download starts only when external storage is mounted;
                                // otherwise a toast explains why.
                                if (!Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    Toast.makeText(mContext, "内存卡不可用", Toast.LENGTH_SHORT).show();
                                } else {
                                    new downloadTask(business).execute();
                                }
                            }
                        }).setNegativeButton(R.string.wicity_cancel, null).create().show();

    }

    /**
     * Throws if setPageView has not yet created the adapter.
     */
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void goDownload(Business business) {
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setDownloadUrl(business.getClientdownurl());
        downloadBean.setName(business.getBusinessname());
        // DownloadBean marks plugins with 1 and ordinary apps with 0.
        downloadBean.setPlugin(business.getPackagename().equals("plugin") ? 1 : 0);
        downloadBean.setAppid(business.getAppid());
        DownloadUtils.downloadApk(mContext, downloadBean);
    }

    /**
     * Install state of a non-app business when its menu was built; it decides what option 2 does.
     */
    private enum MenuType {
        INSTALLED, // 已安装
        UNINSTALL, // 未安装
        NONE
    }

    /**
     * 处理长按事件
     */
    private class myOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private String channelId;

        public myOnItemLongClickListener(String channelId) {
            this.channelId = channelId;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Business item = (Business) parent.getAdapter().getItem(position);
            boolean isCollectable = false;
            // An item counts as already collected only in channel "-1" and when its business id
            // does not end in "-1", so the app-manager entry there gets the normal menu.
            if (channelId.equals("-1") && !item.getBusinessid().endsWith("-1")) {
                isCollectable = true;
            }
            showBusinessMenu(item, isCollectable);
            // The long press is consumed, so the item click does not fire as well.
            return true;
        }

    }

    /**
     * Runs goDownload, and so DownloadUtils.downloadApk, off the UI thread; it returns no result.
     */
    class downloadTask extends AsyncTask<Void, Void, Void> {
        Business business;

        public downloadTask(Business business) {
            this.business = business;
        }

        @Override
        protected Void doInBackground(Void... params) {
            goDownload(business);
            return null;
        }
    }

}
