package com.cylalix.wicity.home.aam;

/**
 * Reply of the account server to a code or account request: return code and message.
 */
public class ActiveCode {
	private String retCode;
	private String message;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
