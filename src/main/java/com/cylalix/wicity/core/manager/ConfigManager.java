/*
 * Stores the app's settings, login details and cached values in the application's default
 * SharedPreferences, through one shared instance. init must run once with a Context before
 * getInstance; the first call creates the instance, and later calls return it unchanged. Each
 * setter writes one key and commits at once, and each getter reads that key back with a fixed
 * default when nothing has been stored yet. The same preferences object is also handed out whole
 * by getThemePreferences and getCommonPreferences, and the key-parameter methods write into it
 * too.
 */
package com.cylalix.wicity.core.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.Date;

public class ConfigManager extends ContextWrapper {
	private static final String KEY_DOWNLOAD_URL = "client_url";
	private static final String KEY_VERSION = "version";
	private static final String KEY_INTERVAL = "interval";
	private static final String KEY_URL = "url";
	private static final String KEY_CACHE_DIR = "cache_dir";
	private static final String KEY_PACKAGE = "package_name";
	private static final String KEY_CITY = "city";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	/**
	 * Set by the first init call and never reset.
	 */
	private static ConfigManager sInstance;
	private final SharedPreferences mPreferences;

	public static final String KEY_SME_CITY_CODE = "sme_city_code";
	public static final String KEY_SME_CITY_NAME = "sme_city_name";
	public static final String KEY_SME_CITY_URL = "sme_city_url";
	public static final String KEY_UPDATE_NOTICE = "update_notice";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The product is computed in int arithmetic and
	 * fits without overflow. isWicityTimeOut compares against this value.
	 */
	public static final long CITY_LIST_UPDATE_INTERVAL = 24 * 60 * 60
			* 1000;

	public static final String KEY_LOGIN_PWD = "login_pwd";
	public static final String KEY_LOGIN_ACCOUNT = "login_account";
	public static final String KEY_AUTO_LOGIN = "auto_login";
	public static final String KEY_SAVE_ACCOUNT = "save_account";
	public static final String KEY_LOGIN_PWD_ORIG = "login_pwd_orig";

	public static final String KEY_CACHE_DIR_MODE = "cache_dir_mode";

	public static final String KEY_CITY_CODE = "city_code";
	public static final String KEY_UPDATE_INFO = "update_info";
	public static final String KEY_HISTORY_VERSION = "history_version";
	public static final String KEY_LOADING_URL = "key_loading_url";
	public static final String KEY_LOADING_DATE = "key_loading_date";
	
    public static final String KEY_LOGIN_OK = "key_login_ok";
	public static final String KEY_LOGIN_REALNAME = "key_login_realname";
	public static final String KEY_LOGIN_PHONE = "key_login_phone";
	
	/**
	 * Throws IllegalArgumentException if init has not been called yet.
	 */
	public static final ConfigManager getInstance() {
		if (null == sInstance) {
			throw new IllegalArgumentException(
					"You must call init() method before call getInstance()");
		}
		return sInstance;
	}

	/**
	 * The first call wins: later calls ignore their base argument and return the existing
	 * instance.
	 */
	public static final ConfigManager init(Context base) {
		if (null == sInstance) {
			sInstance = new ConfigManager(base);
		}
		return sInstance;
	}

	/**
	 * The constructor is public, so extra instances can be made outside init; each one reads the
	 * same default preferences file of the base context.
	 */
	public ConfigManager(Context base) {
		super(base);
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
	}

	/**
	 * Reads true until setFirstLaunch(false) has been stored.
	 */
	public boolean isFirstLaunch() {
		return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public void setFirstLaunch(boolean isFirstLaunch) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_FIRST_LAUNCH, isFirstLaunch);
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored here and in every other setter.
		editor.commit();
	}

	public void setWicityLastUpdate(long lastUpdate) {
		Editor editor = mPreferences.edit();
		// The timestamp is stored under KEY_INTERVAL and read back by getWicityLastUpdate and
		// isWicityTimeOut.
		editor.putLong(KEY_INTERVAL, lastUpdate);
		editor.commit();
	}

	public long getWicityLastUpdate() {

		// The default of 0 makes isWicityTimeOut return true until a time has been stored.
		return mPreferences.getLong(KEY_INTERVAL, 0);
	}
	
	public void setUpdateInfo(String updateInfo) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_UPDATE_INFO, updateInfo);
		editor.commit();
	}

	public String getUpdateInfo() {

		return mPreferences.getString(KEY_UPDATE_INFO, "0# ");
	}

	public boolean isWicityTimeOut() {
		long lastUpdate = getWicityLastUpdate();
		Date now = new Date();
		// The test is strict. If the last update was at 1,000,000,000,000 ms, a now of
		// 1,000,086,400,001 gives a difference of 86,400,001, which is over the interval, so the
		// result is true. Exactly one day later gives false.
		return (now.getTime() - lastUpdate) > CITY_LIST_UPDATE_INTERVAL;
	}

	public void setCurrentUrl(String url) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_URL, url);
		editor.commit();
	}

	public String getCurrentUrl() {

		return mPreferences.getString(KEY_URL, "");
	}

	public void setCurrentCity(int city) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_CITY, city);
		editor.commit();
	}

	public int getCurrentCity() {
		return mPreferences.getInt(KEY_CITY, 0);
	}
	
	/**
	 * Writes the same key that getHistoryVersion reads.
	 */
	public void setHostoryVersion(int ver) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_HISTORY_VERSION, ver);
		editor.commit();
	}
	
	public int getHistoryVersion() {
		return mPreferences.getInt(KEY_HISTORY_VERSION, 0);
	}

	public String getPackName() {
		// Falls back to the package name of the wrapped Context when no name has been stored.
		return mPreferences.getString(KEY_PACKAGE, getPackageName());
	}

	public void setPackName(String pkg) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_PACKAGE, pkg);
		editor.commit();
	}

	/**
	 * Returns the same object as getCommonPreferences, so edits made through either one change
	 * every key used in this class.
	 */
	public SharedPreferences getThemePreferences() {
		return mPreferences;
	}

	public int getVersion() {
		return mPreferences.getInt(KEY_VERSION, 0);
	}

	public void setVersion(int version) {
		mPreferences.edit().putInt(KEY_VERSION, version).commit();
	}

	public String getDownloadUrl() {
		// Returns null when nothing has been stored, so callers have to handle null.
		// getCurrentCacheDir behaves the same way.
		return mPreferences.getString(KEY_DOWNLOAD_URL, null);
	}

	public void setDownloadUrl(String url) {
		mPreferences.edit().putString(KEY_DOWNLOAD_URL, url).commit();
	}

	public String getCityCode() {
		// The value is expected as "code-index". The default "310000-0" gives "310000" here and
		// "0" from getCityIndex. A stored value with no "-" still returns the whole string from
		// this method.
		String s = mPreferences.getString(KEY_CITY_CODE, "310000-0");
		return s.split("-")[0];
	}
	
	public String getCityIndex() {
		String s = mPreferences.getString(KEY_CITY_CODE, "310000-0");
		// Throws ArrayIndexOutOfBoundsException when the stored value has no "-". For example,
		// "310000" splits into one element, so index 1 does not exist.
		return s.split("-")[1];
	}

	public void setUpdateNotice(boolean notice) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_UPDATE_NOTICE, notice);
		editor.commit();
	}

	public boolean isUpdateNotice() {
		return mPreferences.getBoolean(KEY_UPDATE_NOTICE, false);
	}

	public void setSMECityName(String name) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_SME_CITY_NAME, name);
		editor.commit();
	}

	public String getSMECityName() {
		return mPreferences.getString(KEY_SME_CITY_NAME, "");
	}

	public boolean isSaveAccount() {
		// Defaults to true, while isAutoLogin defaults to false.
		return mPreferences.getBoolean(KEY_SAVE_ACCOUNT, true);
	}

	public String getLoginAccount() {
		return mPreferences.getString(KEY_LOGIN_ACCOUNT, "");
	}

	public void setLoginPwd(String pwd) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_LOGIN_PWD, pwd);
		editor.commit();
	}

	public String getLoginPwd() {
		return mPreferences.getString(KEY_LOGIN_PWD, "");
	}

	public void setAutoLogin(boolean isAutoLogin) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_AUTO_LOGIN, isAutoLogin);
		editor.commit();
	}

	public boolean isAutoLogin() {
		return mPreferences.getBoolean(KEY_AUTO_LOGIN, false);
	}

	public void setLoginAccount(String account) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_LOGIN_ACCOUNT, account);
		editor.commit();
	}

	public void setSaveAccount(boolean isSaveAccount) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SAVE_ACCOUNT, isSaveAccount);
		editor.commit();
	}

	public void setLoginPwdOrig(String pwd) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_LOGIN_PWD_ORIG, pwd);
		editor.commit();
	}

	public String getLoginPwdOrig() {
		return mPreferences.getString(KEY_LOGIN_PWD_ORIG, "");
	}

	public void setCurrentCacheDir(String dir) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_CACHE_DIR, dir);
		editor.commit();
	}

	public String getCurrentCacheDir() {
		return mPreferences.getString(KEY_CACHE_DIR, null);
	}

	public int getCacheDirMode() {
		return mPreferences.getInt(KEY_CACHE_DIR_MODE, 0);
	}

	public void setCacheDirMode(int mode) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_CACHE_DIR_MODE, mode);
		editor.commit();
	}
	
	public void setSMECityCode(String smeCitycode) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_SME_CITY_CODE, smeCitycode);
		editor.commit();
	}
	
	public void setSMECityURL(String url) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_SME_CITY_URL, url);
		editor.commit();
	}
	
	public String getSMECityCode() {
		return mPreferences.getString(KEY_SME_CITY_CODE, "");
	}
	
	public String getSMECityUrl() {
		return mPreferences.getString(KEY_SME_CITY_URL, "");
	}
	
	public boolean isFirstCollect(String key) {
		// The key comes from the caller and lives in the same file as the named keys. For example,
		// passing "first_launch" reads the same entry as isFirstLaunch.
		return mPreferences.getBoolean(key, true);
	}

	public void setFirstCollect(String key, boolean isFirstCollect) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(key, isFirstCollect);
		editor.commit();
	}
	
	//"0#0"
	public void setDownLoad(String key, String download) {
		// The key is chosen by the caller. getDownLoad returns the default shown above for any key
		// not yet written.
		Editor editor = mPreferences.edit();
		editor.putString(key, download);
		editor.commit();
	}
	
	public String getDownLoad(String key) {

		return mPreferences.getString(key, "0#0");
	}
	
	public SharedPreferences getCommonPreferences() {
		return mPreferences;
	}
	
	public String getHashLoadUrl() {
		return mPreferences.getString(KEY_LOADING_URL, "");
	}
	
	public void setHashLoadUrl(String url) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_LOADING_URL, url);
		editor.commit();
	}
	
	public String getLoadDate() {
		return mPreferences.getString(KEY_LOADING_DATE, "");
	}
	
	/**
	 * The date is kept as whatever string the caller passes. No format is checked.
	 */
	public void setLoadDate(String t) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_LOADING_DATE, t);
		editor.commit();
	}

	public boolean isLoginNow() {
		// Reads false until setLoginNow(true) has been stored.
		return mPreferences.getBoolean(KEY_LOGIN_OK, false);
	}
	public void setLoginNow(boolean isLogin) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_LOGIN_OK, isLogin);
		editor.commit();
	}
	
	public boolean isRealName() {
		// Reads false until setRealName(true) has been stored.
		return mPreferences.getBoolean(KEY_LOGIN_REALNAME, false);
	}
	public void setRealName(boolean isReal) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_LOGIN_REALNAME, isReal);
		editor.commit();
	}
	
	public void setCurrentPhone(String phnum) {
		Editor editor = mPreferences.edit();
		editor.putString(KEY_LOGIN_PHONE, phnum);
		editor.commit();
	}
	
	public String getCurrentPhone(){
		// Returns an empty string when no phone number has been stored.
		return mPreferences.getString(KEY_LOGIN_PHONE, "");
	}
	
}
