/*
 * Keeps one process-wide RealNameManager that writes three values into ConfigManager: whether the
 * user is real-name verified, whether they are logged in, and the current phone.
 */
package com.cylalix.wicity.home.login.shiming;

import android.content.Context;
import android.util.Log;

import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ConfigManager;

public class RealNameManager {
	private static RealNameManager sInstance;

	/**
	 * Lazy singleton. The Context from the first call is the one the ConfigManager is built with,
	 * and contexts passed later are ignored.
	 */
	public static final RealNameManager init(Context base) {
		if(sInstance == null){
			sInstance = new RealNameManager(base);
		}
		return sInstance;
	}
	
	private ConfigManager mConfigManager;

	public RealNameManager(Context base){
		mConfigManager = new ConfigManager(base);
	}
	
	public void clearRealNameState(){
		// "1" is not "3", so this stores not-verified, logged-out and an empty phone.
		changeRealNameState("1", false, "");
	}
	
	/**
	 * 更改实名认证认证状态
	 * @param indexstr 为"3"时表示已实名认证，其余表示未实名认证
	 * @param isLogin 是否已登录
	 * @param num 当前手机号码
	 * */
	public void changeRealNameState(String indexstr,boolean isLogin , String num){
		boolean isRname= false;
		// Example: " 3 " trims to "3" and sets verified, while null, empty or "2" set
		// not-verified.
		if(StringUtil.isNullOrEmpty(indexstr))
			isRname= false;
		else
			if("3".equals(indexstr.trim()))
				isRname= true;
			else
				isRname= false;
		// A null or empty number is stored as an empty string.
		if(StringUtil.isNullOrEmpty(num))
			num= "";
		if(mConfigManager!= null){
			mConfigManager.setRealName(isRname);
			mConfigManager.setLoginNow(isLogin);
			mConfigManager.setCurrentPhone(num);
		}
		Log.i("RealNameManager=========", "=======" + mConfigManager.getCurrentPhone() + mConfigManager.isRealName() + mConfigManager.isLoginNow());
	}
}
