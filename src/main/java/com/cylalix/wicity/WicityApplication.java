/*
 * Sets up the app's shared managers when the process starts, then fetches a first position fix in
 * the background and stores it in static coordinates that other screens read. Startup checks
 * whether the GPS provider is enabled. If it is, a GPS task runs and falls back to a cell-info
 * lookup task when it yields nothing; otherwise the cell-info task runs directly. On success,
 * either task writes latitude and longitude both here and into MapLoactionTicBean and asks
 * LocationHelper to geocode them, unless changeloction is set. The class also supplies the
 * crash-report endpoint and the localized texts and icon for the crash dialog.
 */
package com.cylalix.wicity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.route.Route;
import com.cylalix.wicity.common.GoogleWifiActivity;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.manager.ImageManager;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.core.net.CacheManager;
import com.cylalix.wicity.home.manager.LoadingBgManager;
import com.cylalix.wicity.home.nearby.HomeNearbySqliteHelper;
import com.cylalix.wicity.home.nearby.LocationHelper;
import com.cylalix.wicity.home.sme.manager.SMECacheManager;
import com.cylalix.wicity.map.bean.MapLoactionTicBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class WicityApplication extends CrashReportingApplication {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final int MAX_CACHE_SIZE = 5 * 1024 * 1024;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    /**
     * A Hashtable is synchronized and rejects null keys and null values, so callers must not put
     * null into this map.
     */
    public static Map<String, String> infoMap = new Hashtable<String, String>();
    /**
     * Last known coordinates in degrees, shared process-wide. They stay 0 until a fix arrives and
     * are written by the startup tasks here and by location listeners such as the one in
     * GonggwdActivity.
     */
    public static double currentLatitude = 0;
    public static double currentLongitude = 0;
    public static Route currentRoute = null;
    public static GeoPoint currentPiont = null;
    /**
     * When true, both startup tasks skip storing their result, so a late background fix cannot
     * overwrite a position set elsewhere.
     */
    public static boolean changeloction = false;

    /**
     * May be null. getPoiItems then returns a new empty list, so callers need no null check, but
     * anything added to that returned list is not kept.
     */
    public List<PoiItem> poiItems;

    private boolean isRunning = false;
    private boolean googlewifiloction = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each manager receives the application context here, before any activity of the app is
        // created.
        ConfigManager.init(this);
        CacheManager.init(this);
        SMECacheManager.init(this);
        ThemeManager.init(this);
        Coreapi.init(this);
        HomeNearbySqliteHelper.init(this);
        LoadingBgManager.init(this);
        Thread.currentThread().setName("WiCityUIThread");
        // Zeroed before the tasks start, so until a fix is delivered every reader sees 0,0.
        currentLatitude = 0;
        currentLongitude = 0;
        Log.v("Wicity", "Wicity.onCreate: this=" + this);
        getStationOutMapabc();
        ImageManager.init(this);

    }

    @Override
	public void onTerminate() {
		super.onTerminate();
		Log.v("Wicity", "#########onTerminate");
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public List<PoiItem> getPoiItems() {
        return poiItems == null ? new ArrayList<PoiItem>() : poiItems;
    }

    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    /**
     * 用于提交Crash信息的地址
     */
    @Override
    public String getReportUrl() {
        return "http://203.0.113.10/flyCityClientTest/services/createTxt";
    }

    /**
     * 所有UI相关的文字，都可以在此函数返回 RES_EMAIL_SUBJECT邮件标题 RES_EMAIL_TEXT邮件正文
     * RES_DIALOG_TITLE对话窗标题 RES_DIALOG_TEXT对话框正文 RES_BUTTON_REPORT提交按钮
     * RES_BUTTON_CANCEL关闭按钮 RES_BUTTON_RESTART重启按钮
     */
    @Override
    public Bundle getCrashResources() {
        // The keys below are read by CrashReportingApplication to build the crash dialog and
        // email; all texts except the restart button come from string resources.
        Bundle result = new Bundle();
        result.putString("RES_EMAIL_SUBJECT", getResources().getText(R.string.crash_email_subject).toString());
        result.putString("RES_EMAIL_TEXT", getResources().getText(R.string.crash_email_text).toString());
        result.putString("RES_DIALOG_TITLE", getResources().getText(R.string.crash_dialog_title).toString());
        result.putString("RES_DIALOG_TEXT", getResources().getText(R.string.crash_dialog_text).toString());
        result.putString("RES_BUTTON_REPORT", getResources().getText(R.string.crash_report).toString());
        result.putString("RES_BUTTON_CANCEL", getResources().getText(R.string.crash_exit).toString());
        result.putString("RES_BUTTON_RESTART", "");
        result.putInt("RES_DIALOG_ICON", R.drawable.ic_launcher);
        return result;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    /**
     * Picks the starting task from the GPS provider state. Exceptions thrown while starting a task
     * are discarded, so startup continues without a fix and the coordinates stay 0.
     */
    private void getStationOutMapabc() {
        boolean gpsOpen = isOpenGPS();
        //打开GPS
        if (gpsOpen) {
            try {
                new LoactionTask().execute();
            } catch (Exception e) {
            }
        } else {
            try {
                new GWGLoactionTask().execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks only at the GPS provider; network providers are not checked, so a device with just
     * network location takes the cell-info path.
     */
    private Boolean isOpenGPS() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            return false;
        }
        return true;
    }

    /**
     * Resolves a position from cell information off the UI thread. If the lookup throws, the
     * result stays null and nothing is stored.
     */
    class GWGLoactionTask extends
            AsyncTask<Void, Void, GoogleWifiActivity.LongitudeAndLatitude> {

        @Override
        protected GoogleWifiActivity.LongitudeAndLatitude doInBackground(
                Void... params) {
            GoogleWifiActivity.LongitudeAndLatitude result = null;
            try {
                GoogleWifiActivity google = new GoogleWifiActivity();
                //查询基站信息并获取经纬度
                result = google.getLonAndLat(GoogleWifiActivity.getCellInfo(getApplicationContext()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GoogleWifiActivity.LongitudeAndLatitude result) {
            // onPostExecute runs on the UI thread, so the static coordinates are written there; a
            // null result leaves them unchanged, for example still 0,0.
            if (result != null && !changeloction) {
                currentLatitude = result.getLatitude();
                currentLongitude = result.getLongitude();

                MapLoactionTicBean.currentLatitude = result.getLatitude();
                MapLoactionTicBean.currentLongitude = result.getLongitude();

                // Geocodes the values just stored, not the raw result.
                LocationHelper.geocodeAddr(getApplicationContext(), currentLatitude, currentLongitude);
            }
            super.onPostExecute(result);
        }


    }

    /**
     * Asks for a GPS fix in the background; a null fix hands over to GWGLoactionTask.
     */
    class LoactionTask extends AsyncTask<Void, Void, Location> {

        @Override
        protected Location doInBackground(Void... params) {
            //获取gps位置
            GoogleWifiActivity google = new GoogleWifiActivity();
            return google.FixedByGPS(getApplicationContext());

        }

        @Override
        protected void onPostExecute(Location result) {

            // On a null fix only the fallback task will store a position, since the block below is
            // skipped for null.
            if (result == null) {
                new GWGLoactionTask().execute();
            }

            if (result != null && !changeloction) {
                currentLatitude = result.getLatitude();
                currentLongitude = result.getLongitude();

                MapLoactionTicBean.currentLatitude = result.getLatitude();
                MapLoactionTicBean.currentLongitude = result.getLongitude();

                LocationHelper.geocodeAddr(getApplicationContext(), currentLatitude, currentLongitude);
            }
            super.onPostExecute(result);
        }


    }

}
