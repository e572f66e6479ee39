/*
 * Holds the logged-in user's session values as static fields that any class can read or write;
 * each starts null until some code sets it.
 */
package com.cylalix.wicity.home.login.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class LoginUserData {

	public static String LoginUserData_TokenId = null;
	public static String LoginUserData_Name = null;
	public static String LoginUserData_UserId = null;
	public static String LoginUserData_NickName = null;

	public static String LoginUserData_PassWord = null;

	/**
	 * Set to the plain new password by WicityerUserCenterAction after a successful password
	 * change.
	 */
	public static String LoginUserData_PassWord_orig = null;

	public static String LoginUserData_Username = null;

	public static List<Activity> signupActivityList = new ArrayList<Activity>();

	public static Activity wicityerSignUp = null;

}
