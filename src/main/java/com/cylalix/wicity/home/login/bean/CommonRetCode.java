/*
 * Lists the server's six-digit return codes, one constant per code. Callers compare a reply's code
 * string with CommonRetCode.X.toString(), because toString returns the code rather than the
 * constant name.
 */
package com.cylalix.wicity.home.login.bean;

/**
 * @description 统一返回码
 */
public enum CommonRetCode {
	/**
	 * 成功
	 */
	SUCCESS("000000")
	/**
	 * 系统错误
	 */
	, ERRORS("100000")
	/**
	 * 参数错误
	 */
	, ERROR_ARGS("100099")
	/**
	 * 请求错误，缺少参数。
	 */
	, ERROR_ARGS_NULL("100098")
	/**
	 * 请求错误，token过期。
	 */
	, ERROR_TOKEN_OUT("100097")
	/**
	 * 请求错误，包含特殊字符。
	 */
	, ERROR_SPECIAL_WORD("100096")
	/**
	 * 验证码错误。
	 */
	, ERROR_VALIDATION("100094")
	/**
	 * DB故障
	 */
	, ERROR_DB_OPERATION_ERROR("100001")
	/**
	 * 用户不存在。
	 */
	, ERROR_USER_NOT_EXIST("200001")
	/** 用户不存在或已经将应用注销 */
	, ERROR_USER_NOT_EXIST_DELETE_APP("201002")
	// 用户或者应用不存在。
	, ERROR_USER_NOT_EXIST_UPDATE_APP("201001")
	/** 没有添加应用 */
	, ERROR_NO_APPS("205004")
	/** 账号已被占用 */
	, ERROR_DUPLICATE_USER("203001")
	/** 旧密码错误 */
	, ERROR_OLD_PASSWORD_ERROR("203002")
	/**
	 * 集团用户导入失败。
	 */
	, ERROR_USER_IMPORT("203003")
	/**
	 * 昵称已被占用。
	 */
	, ERROR_DUPLICATE_NICKNAME("203004")
	/**
	 * 不是本地号码
	 */
	, ERROR_NOT_MOBILE("203005")
	/**
	 * 邮箱已经注册
	 */
	, ERROR_CONFLICT_EMAIL_PHONE("203006")
	/**
	 * 注销失败。
	 */
	, ERROR_LOGOUT("203007")
	/**
	 * 邮箱已激活的账号不存在。
	 */
	, ERROR_EMAIL_ACCOUNT_NOT_EXIST("203010")
	/**
	 * 账号不存在
	 */
	, ERROR_ACCOUNT_NOT_EXIST("203101")
	/**
	 * 账号还未被激活
	 */
	, ERROR_ACCOUNT_NOT_ACTIVATE("203102")
	/**
	 * 密码错误
	 */
	, ERROR_PASSWORD("203103")
	/* 账号已锁定 */
	, ERROR_ACCOUNT_LOCKED("203104")
	/**
	 * 手机号已经注册
	 */
	, ERROR_EMAIL_PHONE_ALREADY_BIND("203008")
	;

	private CommonRetCode(String code){
		// Each constant stores its code once; the field is never reassigned.
		this.code = code;
	}

	private String code;

	/**
	 * Returns the code, so SUCCESS.toString() is "000000", not "SUCCESS"; name() still gives the
	 * constant name if that is needed.
	 */
	public String toString(){
		return this.code;
	}
}
