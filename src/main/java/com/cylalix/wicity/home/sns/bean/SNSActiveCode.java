/*
 * Carries a reply's return code and message as plain strings, written only through the two
 * setters.
 */
package com.cylalix.wicity.home.sns.bean;

/**
 * Reply of the credit record and avatar services: status and message.
 */
public class SNSActiveCode {
	private String retCode;
	private String message;

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
