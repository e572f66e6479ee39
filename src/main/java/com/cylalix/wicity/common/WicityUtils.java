/*
 * Static helpers used across the app. They start activities: an external video player, the in-app
 * browser, and the map screen for a camera or a free Wi-Fi point. They also check whether a
 * package is installed or older than a given version, convert between dip and pixels with the
 * system display density, and inspect the active network and preferred APN. The rest tell whether
 * one of two OMS property files exists and whether an intent resolves to any activity. Nothing is
 * cached except DENSITY, which is read once when the class loads.
 */
package com.cylalix.wicity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.download.DownloadBean;
import com.cylalix.wicity.common.download.DownloadUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.map.bean.CameraList;
import com.cylalix.wicity.map.bean.WifiDetailsList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class WicityUtils {
    /**
     * Extra key under which openVideo passes the optional title to the player.
     */
    private static final String VIDEOTITLEKEY = "VIDEOTITLE";
    /**
     * Package that openVideo checks for and launches directly.
     */
    private static String VIDEO_PACKAGENAME = "com.cylalix.videoplayer";

    /**
     * Private so the class can't be instantiated; everything is static.
     */
    private WicityUtils() {

    }

    /**
     * 打开视频播放器
     * 
     * @param context
     * @param url
     */
    public static void openVideo(final Context context, final String url) {
        openVideo(context, url, null);
    }

    /**
     * If the player package is installed, it starts with url as the intent data. Otherwise a
     * dialog offers to download a player APK chosen by SDK level. A null title adds no extra.
     */
    public static void openVideo(final Context context, String url,
            String videotitle) {
        // Build.VERSION.SDK is a string, so it is parsed to an int to compare with the
        // VERSION_CODES constants.
        final int versionCode = Integer.parseInt(Build.VERSION.SDK);

        if (isApplicationInstalled(context, VIDEO_PACKAGENAME)) {
            Intent intent = new Intent();
            // API levels above 4 (DONUT) open PlayerLauncherActivity; level 4 and below open
            // MovieView.
            if (versionCode > Build.VERSION_CODES.DONUT) {
                intent.setClassName(VIDEO_PACKAGENAME,
                        "com.cylalix.videoplayer.PlayerLauncherActivity");
            } else {
                intent.setClassName(VIDEO_PACKAGENAME,
                        "com.cylalix.videoplayer.MovieView");
            }
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            if (videotitle != null) {
                intent.putExtra(VIDEOTITLEKEY, videotitle);
            }
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                    .setMessage(R.string.video_player_message)
                    .setPositiveButton(R.string.wicity_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    String downloadUrl;
                                    // API 5–8 get the first APK, 9 and above get the second, and 4
                                    // and below get the third. For example, level 8 passes 8 > 4
                                    // and 8 < 9, while level 10 fails the first test and passes 10
                                    // > 8.
                                    if (versionCode > Build.VERSION_CODES.DONUT && versionCode < Build.VERSION_CODES.GINGERBREAD) {//2.2
                                        downloadUrl = "http://203.0.113.1:8090/photourl/nativecq/TYPlayer.apk";

                                    } else if (versionCode > Build.VERSION_CODES.FROYO) {//2.3
                                        downloadUrl = "http://203.0.113.1:8090/photourl/nativecq/wicityplayer_2.3.apk";
                                    } else {
                                        downloadUrl = "http://203.0.113.1:8090/photourl/plug/android/TYPlayer_1.6.apk";
                                    }
                                    // The bean carries only the URL and a display name;
                                    // DownloadUtils.downloadApk takes it from there.
                                    DownloadBean downloadBean = new DownloadBean();
                                    downloadBean.setDownloadUrl(downloadUrl);
                                    downloadBean.setName("无线城市专用播放器");
                                    DownloadUtils.downloadApk(context,
                                            downloadBean);
                                }
                            })
                    .setNegativeButton(R.string.wicity_cancel, null).create()
                    .show();
        }
    }

    /**
     * 判断某个应用程序(packageName)是否已经安装在设备上
     * 
     * @param context
     *            context
     * @param packageName
     *            package name
     * @return true if specified package installed
     */
    public static boolean isApplicationInstalled(final Context context,
            final String packageName) {
        // A null or empty package name returns false before the context is checked. A null context
        // throws only when a name is given. A missing package shows up as NameNotFoundException
        // and maps to false.
        boolean installed = false;
        if (!TextUtils.isEmpty(packageName)) {
            if (context == null) {
                throw new IllegalArgumentException("context may not be null.");
            }
            final PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(packageName, 0);
                installed = true;
            } catch (final PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * 判断某个应用程序(packageName)是否需要更新
     * 
     * @param context
     *            context
     * @param packageName
     *            package name
     * @param versionCode
     * @return true if specified package updatable
     */
    public static boolean isApplicationUpdatable(final Context context,
            final String packageName, final int versionCode) {
        // True only when the package is installed and its versionCode is strictly lower than the
        // one given. For example, installed 5 against 6 is true, and 5 against 5 is false. A
        // missing package is never updatable.
        boolean updatable = false;
        if (!TextUtils.isEmpty(packageName)) {
            if (context == null) {
                throw new IllegalArgumentException("context may not be null.");
            }
            final PackageManager packageManager = context.getPackageManager();
            try {
                final PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName, 0);
                updatable = packageInfo.versionCode < versionCode;
            } catch (final PackageManager.NameNotFoundException e) {
                updatable = false;
            }
        }
        return updatable;
    }

    /**
     * 打开浏览器
     * 
     * @param context
     * @param url
     */
    public static void openURL(final Context context, final String url) {
        openURL(context, url, null);
    }

    /**
     * 打开浏览器
     * 
     * @param context
     * @param url
     * @param title
     */
    public static void openURL(final Context context, final String url,
            final String title) {
        // A null or blank title falls back to the theme's "app_name" string.
        String s = StringUtil.isNullOrWhitespaces(title) ? ThemeManager
                .getInstance().getString("app_name") : title;
        Intent intent = new Intent();
        // The browser activity is named explicitly and no new-task flag is added, so on a
        // non-Activity context startActivity throws.
        intent.setClassName("com.cylalix.wicity",
                "com.cylalix.wicity.common.browser.BrowserActivity");
        intent.putExtra("WAPURL", url);
        intent.putExtra("WAPTITLE", s);
        context.startActivity(intent);
    }

    /**
     * 在地图上查找摄像头
     * 
     * @param camera
     */
    public static void openCamera(final Context context, final CameraList camera) {
        Intent intent = new Intent();
        intent.setClassName("com.cylalix.wicity",
                "com.cylalix.wicity.map.MapMainActivity");
        // The map screen is told what to show through "type": "7" here for a camera, "8" in
        // openWifi.
        intent.putExtra("type", "7");
        intent.putExtra("camera", camera);
        context.startActivity(intent);
    }

    /**
     * 在地图上查找免费WIFI
     * 
     * @param wifiDetailsList
     * @param position
     */
    public static void openWifi(final Context context,
            final WifiDetailsList wifiDetailsList, final int position) {
        Intent intent = new Intent();
        intent.setClassName("com.cylalix.wicity",
                "com.cylalix.wicity.map.MapMainActivity");
        intent.putExtra("details", wifiDetailsList);
        // "pointI" is the index of the chosen point within wifiDetailsList.
        intent.putExtra("pointI", position);
        intent.putExtra("type", "8");
        context.startActivity(intent);
    }

    /**
     * 根据手机的分辨率从dip的单位转成为px(像素)
     */
    public static int dipToPixel(final int dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 15 dip gives
        // 22.5 + 0.5 = 23.0, which is 23 px.
        return (int) (dip * DENSITY + 0.5f);
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为dip
     */
    public static float pixelToDip(final float px) {
        // This reverses the rounding offset before dividing. At density 1.5, 23 px gives 22.5 /
        // 1.5 = 15.0 dip.
        return (px - 0.5f) / DENSITY;
    }

    /**
     * Read once from the system resources when the class loads, so it reflects the default
     * display, not any per-context configuration.
     */
    public static final float DENSITY = Resources.getSystem()
            .getDisplayMetrics().density;

    /**
     * 判断当前网络是否是使用MOBILE
     * 
     * @return true使用MOBILE网络
     */
    public static Boolean isMOBILE(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is connected, which is treated as not
        // mobile.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // no active network
        if (info == null) {
            return false;
        }
        String typeName = info.getTypeName();
        // The type name is upper-cased first, so any letter case of "MOBILE" matches; Wi-Fi and
        // other types give false.
        return typeName.toUpperCase().equals("MOBILE") ? true : false;
    }

    /**
     * Reads the preferred APN row and returns "CMWAP" when its proxy column equals the fixed
     * address, otherwise "CMNET". A missing row, a failed query or any exception, including a null
     * proxy value, yields null.
     */
    public static String getAPN(final Context context) {
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
        Cursor cr = null;
        try {
            cr = context.getContentResolver()
                    .query(uri, null, null, null, null);
            if (cr != null && cr.moveToNext()) {
                boolean isCmwap = cr.getString(
                        cr.getColumnIndex("proxy")).equals(
                        "10.0.0.172");
                return isCmwap ? "CMWAP" : "CMNET";
            }
        } catch (final Exception e) {
        } finally {
            // The cursor is closed on every path, including the early return from inside the try.
            if (cr != null)
                cr.close();
        }
        return null;
    }

    public static boolean isOMS() {
        // The stream is opened only to test that a property file exists and can be read, then
        // closed at once.
        FileInputStream stream = getPropertyStream();
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return stream != null;
    }

    private static FileInputStream getPropertyStream() {
        FileInputStream stream = null;
        try {
            File property = new File("/opl/etc/properties.xml");
            // The first path wins when both files exist. If opening either file fails, the
            // exception is printed and null is returned.
            if (property.exists()) {
                property = null;
                stream = new FileInputStream(
                        new File("/opl/etc/properties.xml"));
            } else {
                property = new File("/opl/etc/product_properties.xml");
                if (property.exists()) {
                    property = null;
                    stream = new FileInputStream(new File(
                            "/opl/etc/product_properties.xml"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return stream;
    }

    /**
     * 判断当前设备上此访问是否可用
     * 
     * @param context
     * @param intent
     */
    public static boolean isIntentAvailable(final Context context,
            final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that take CATEGORY_DEFAULT, the ones
        // startActivity could pick for an implicit intent.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
