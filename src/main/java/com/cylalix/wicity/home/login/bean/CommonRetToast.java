/*
 * Turns a server return code into a short Chinese toast. It tests one branch per CommonRetCode
 * constant by string equality against that constant's code, and a code that matches no branch
 * shows nothing.
 */
package com.cylalix.wicity.home.login.bean;

import android.content.Context;
import android.widget.Toast;

public class CommonRetToast {

	/**
	 * Null, empty or shorter than six characters after trimming gives the generic "request error"
	 * toast, e.g. "12345"; "000000" gives the success toast; a six-digit code like "999999"
	 * matches no branch and shows nothing. The later comparisons use the untrimmed string, so "
	 * 000000" passes the length check yet matches no code.
	 */
	public static void showToast(Context context,String code){

		if(code == null || code == "" || code.trim().length() < 6 ){
			Toast.makeText(context, "请求错误！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.SUCCESS.toString())){
			Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_ACCOUNT_LOCKED.toString())){
			Toast.makeText(context, "账号已锁定！请检查您的邮箱。", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_ARGS.toString())){
			Toast.makeText(context, "参数错误！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_ACCOUNT_NOT_ACTIVATE.toString())){
			Toast.makeText(context, "账号未激活！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_ACCOUNT_NOT_EXIST.toString())){
			Toast.makeText(context, "账号不存在！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_ARGS_NULL.toString())){
			Toast.makeText(context, "参数不能为空！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_CONFLICT_EMAIL_PHONE.toString())){
			Toast.makeText(context, "邮箱已经被注册！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_DB_OPERATION_ERROR.toString())){
			Toast.makeText(context, "数据库操作失败！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_DUPLICATE_NICKNAME.toString())){
			Toast.makeText(context, "昵称已被占用！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_DUPLICATE_USER.toString())){
			Toast.makeText(context, "账号已被占用！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_EMAIL_ACCOUNT_NOT_EXIST.toString())){
			Toast.makeText(context, "邮箱激活的账号不存在！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_LOGOUT.toString())){
			Toast.makeText(context, "注销失败！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_NO_APPS.toString())){
			Toast.makeText(context, "没有添加应用！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_NOT_MOBILE.toString())){
			Toast.makeText(context, "不是本地号，请确定号码！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_OLD_PASSWORD_ERROR.toString())){
			Toast.makeText(context, "旧密码错误！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_PASSWORD.toString())){
			Toast.makeText(context, "密码错误！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_SPECIAL_WORD.toString())){
			Toast.makeText(context, "不能包含特殊字符！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_TOKEN_OUT.toString())){
			Toast.makeText(context, "令牌失效！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_USER_IMPORT.toString())){
			Toast.makeText(context, "集团用户导入失败！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_USER_NOT_EXIST.toString())){
			Toast.makeText(context, "账号不存在！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_USER_NOT_EXIST_DELETE_APP.toString())){
			Toast.makeText(context, "用户不存在！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_USER_NOT_EXIST_UPDATE_APP.toString())){
			Toast.makeText(context, "用户或者应用不存在！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_VALIDATION.toString())){
			Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERRORS.toString())){
			Toast.makeText(context, "系统错误！", Toast.LENGTH_SHORT).show();
		}else if(code.equals(CommonRetCode.ERROR_EMAIL_PHONE_ALREADY_BIND.toString())){
			Toast.makeText(context, "手机号已经注册！", Toast.LENGTH_SHORT).show();
		}
	}
}
