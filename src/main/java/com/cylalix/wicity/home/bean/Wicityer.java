/*
 * Holds a registered user's account data (name, password, phone, mail, user id and type, level,
 * token, return code, registered flag, credit, experience value and real-name status) and also
 * carries the static schema for the local SQLite table wicityer. The COLUMN_ names,
 * CREATE_STATEMENT and PROJECTION all describe the same eight columns, while the PRO_ and PR_
 * strings are two separate sets of key names. Two mutable statics, CONTENT_URI_WICITYER and
 * wicityer, start null and are shared across the process, so any reader must handle null until
 * they are assigned.
 */
package com.cylalix.wicity.home.bean;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.Serializable;

/**
 * 注册用户实体类
 */
public class Wicityer implements Serializable {

	private static final long serialVersionUID = 1L;

	// 注册用户名
	private String mWicityerName;
	// 注册用户密码
	private String mWictyerPwd;
	// 注册用户手机号
	private String mWicityerPhone;
	// 注册用户邮箱
	private String mWicityerMail;
	// 注册用户userId
	private String mWicityerUserId;
	// 注册用户类型
	private String mWicityerUserType;
	// 注册用户等级
	private int mWicityerLevel;
	// 注册用户信任令牌
	private String mWicityerToken;
	// 注册用户信息返回结果
	private String mWicityerRet;
	// 注册用户是否已注册
	private boolean mRegisted;
	//注册用户积分
	private String mWicityerCredit;
	//注册用户经验值
	private String mEmpiricalValue;
	// 用户实名制认证状态
	private String mRealNameAuthStatus;

	public String getmWicityerUserType() {
		return mWicityerUserType;
	}

	public void setmWicityerUserType(String mWicityerUserType) {
		this.mWicityerUserType = mWicityerUserType;
	}

	public String getWicityerPhone() {
		return mWicityerPhone;
	}

	public void setWicityerPhone(String mWicityerPhone) {
		this.mWicityerPhone = mWicityerPhone;
	}

	public String getWicityerMail() {
		return mWicityerMail;
	}

	public void setWicityerMail(String mWicityerMail) {
		this.mWicityerMail = mWicityerMail;
	}

	public String getWicityerRet() {
		return mWicityerRet;
	}

	public void setWicityerRet(String mWicityerRet) {
		this.mWicityerRet = mWicityerRet;
	}

	public String getWicityerToken() {
		return mWicityerToken;
	}

	public void setWicityerToken(String mWicityerToken) {
		this.mWicityerToken = mWicityerToken;
	}

	/**
	 * An unset level reads as 0, and an unset registered flag reads as false.
	 */
	public int getWicityerLevel() {
		return mWicityerLevel;
	}

	public void setWicityerLevel(int mWicityerLevel) {
		this.mWicityerLevel = mWicityerLevel;
	}

	public String getWicityerName() {
		return mWicityerName;
	}

	public void setWicityerName(String mWicityerName) {
		this.mWicityerName = mWicityerName;
	}

	public String getWictyerPwd() {
		return mWictyerPwd;
	}

	public void setWictyerPwd(String mWictyerPwd) {
		this.mWictyerPwd = mWictyerPwd;
	}

	public boolean isRegisted() {
		return mRegisted;
	}

	public void setRegisted(boolean mRegisted) {
		this.mRegisted = mRegisted;
	}

	public void setWicityerUserId(String mWicityerUserId) {
		this.mWicityerUserId = mWicityerUserId;
	}

	public String getWicityerUserId() {
		return mWicityerUserId;
	}

	/**
	 * This must match the table name written literally in CREATE_STATEMENT; if only one of them
	 * changes, queries aim at a table that creaeTable never makes.
	 */
	public static final String TABLE_WICITYER = "wicityer";

	public static final String COLUMN_WICITYER_NAME = "wicityer_name";

	public static final String COLUMN_WICITYER_PWD = "wicityer_pwd";

	public static final String COLUMN_WICITYER_PHONE = "wicityer_phone";

	public static final String COLUMN_WICITYER_MAIL = "wicityer_mail";

	public static final String COLUMN_WICITYER_UID = "wicityer_uid";

	public static final String COLUMN_WICITYER_LEVEL = "wicityer_level";

	public static final String COLUMN_WICITYER_TOKEN = "wicityer_token";

	/**
	 * The registered flag gets an integer column because SQLite has no boolean type; the level
	 * column is integer as well.
	 */
	public static final String COLUMN_WICITYER_REGISTED = "wcityer_registed";

	/**
	 * These two names are not columns in CREATE_STATEMENT and are not entries in PROJECTION.
	 */
	public static final String WICITYER_CENTER_CREDIT = "wcityer_credit";
	
	public static final String WICITYER_CENTER_EMPIRICAVALUE = "wcityer_empiricalValue";

	/**
	 * IF NOT EXISTS makes a repeat run a no-op once the table exists. It never alters an existing
	 * table, so a column added here does not reach a table that was already created.
	 */
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS wicityer("
			+ COLUMN_WICITYER_NAME
			+ " text,"
			+ COLUMN_WICITYER_PWD
			+ " text,"
			+ COLUMN_WICITYER_PHONE
			+ " text,"
			+ COLUMN_WICITYER_MAIL
			+ " text,"
			+ COLUMN_WICITYER_UID
			+ " text,"
			+ COLUMN_WICITYER_LEVEL
			+ " integer,"
			+ COLUMN_WICITYER_TOKEN
			+ " text,"
			+ COLUMN_WICITYER_REGISTED
			+ " integer);";

	/**
	 * Nothing in this class assigns this field, so it stays null until other code sets it and
	 * readers must check for null.
	 */
	public static Uri CONTENT_URI_WICITYER = null;

	/**
	 * Lists the eight columns in the same order as CREATE_STATEMENT, so a cursor built from it has
	 * the name at index 0 and the registered flag at index 7.
	 */
	public static final String[] PROJECTION = { COLUMN_WICITYER_NAME,
			COLUMN_WICITYER_PWD, COLUMN_WICITYER_PHONE, COLUMN_WICITYER_MAIL,
			COLUMN_WICITYER_UID, COLUMN_WICITYER_LEVEL, COLUMN_WICITYER_TOKEN,
			COLUMN_WICITYER_REGISTED };

	

	/**
	 * The PRO_ keys use capitalised names such as "Email", while the PR_ keys below use lower
	 * camel case such as "email". JSON key lookup is case-sensitive, so the two sets cannot stand
	 * in for each other.
	 */
	public static final String PRO_MAINPHONE = "MainPhone";
	
	public static final String PRO_MAIL = "Email";
	
	public static final String PRO_TOKENID = "TokenId";
	
	public static final String PRO_RET = "Ret";
	
	public static final String PRO_UID = "UserId";
	
	public static final String PRO_NAME = "Name";
	
	public static final String PRO_CUSLEVEL = "CusLevel";

	public static final String PR_MAIL = "email";
	
	public static final String PR_PHONE = "phone";
	
	public static final String PR_TOKEN = "tokenId";
	
	public static final String PR_RESULT = "result";
	
	public static final String PR_USERID = "userId";
	
	public static final String PR_USERTYPE = "usertype";
	public static final String PR_PKID = "pkid";
	public static final String PR_NAME = "nickname";
	/**
	 * WicityerUserInfoManager reads the top-level return code under PR_RET, and PR_RESULT above
	 * names the object that holds its user list.
	 */
	public static final String PR_RET = "retCode";
	public static final String PR_ID = "id";
	public static final String PR_DES = "description";
	public static final String PR_IS_ENPGRP = "isEnterGroup";
	public static final String PR_GROUPNAME = "groupName";
	public static final String PR_CREDIT = "credit";
	public static final String PR_EMPIRICAVALUE = "empiricalValue";
	public static final String PR_CITY = "city";
	public static final String PR_ENP_GRP = "enpgrp";
	public static final String PR_SPS = "sps";
	public static String WICITYER_LOGOUT = "logout";
	/**
	 * Starts null, and nothing in this class sets it.
	 */
	public static Wicityer wicityer = null;

	/**
	 * Throws IllegalArgumentException for a null database; otherwise it runs CREATE_STATEMENT,
	 * which can run on every open without error once the table exists.
	 */
	public static void creaeTable(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalArgumentException("db must not be null");
		}
		db.execSQL(CREATE_STATEMENT);
	}

	/**
	 * Credit, experience value, real-name status and user type have no column in CREATE_STATEMENT,
	 * so the table cannot hold them.
	 */
	public String getmWicityerCredit() {
		return mWicityerCredit;
	}

	public void setmWicityerCredit(String mWicityerCredit) {
		this.mWicityerCredit = mWicityerCredit;
	}

	public String getmEmpiricalValue() {
		return mEmpiricalValue;
	}

	public void setmEmpiricalValue(String mEmpiricalValue) {
		this.mEmpiricalValue = mEmpiricalValue;
	}

	public String getmRealNameAuthStatus() {
		return mRealNameAuthStatus;
	}

	public void setmRealNameAuthStatus(String mRealNameAuthStatus) {
		this.mRealNameAuthStatus = mRealNameAuthStatus;
	}
	
}
