/*
 * Base addresses that the message screens prefix to their request paths.
 */
package com.cylalix.wicity.common.message;

public class MesUrl {

	public static String sCMS = "http://203.0.113.1:19092";
	public static String sPORTAL = "http://203.0.113.2/flyCityClientTest";

}
