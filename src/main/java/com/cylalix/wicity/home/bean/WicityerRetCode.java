/*
 * Each outcome maps to a two-digit code string, and toString returns that code instead of the
 * constant name, so FAIL prints as "01".
 */
package com.cylalix.wicity.home.bean;

public enum WicityerRetCode {

	SUCCEED("00"),			//成功
	
	FAIL("01"),				//失败
	
	ALREADY_REG("02"),		//已登录
	
	LOGOUT("03"),			//未登录
	
	PHONE_ALREADY_REG("04"),	//手机已经注册
	
	MAIL_ALREADY_REG("05"),		//邮箱已经注册
	
	OTHERS_ERROR("99");		//其他错误
	
	private String ret;
	
	WicityerRetCode(String ret) {
		this.ret = ret;
	}
	
	@Override
	public String toString() {
		return this.ret;
	}
}
