package com.cylalix.wicity.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 业务目录: status and message of the answer and its channels.
 */
public class AllChannelBusiness implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String PRO_MESSAGE = "message";
	public static String PRO_STATUS = "status";
	public static String PRO_CHANNELBUSINESS = "channelbusiness";

	private String message;
	private String status;
	private List<Channel> channelbusiness;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Channel> getChannelbusiness() {
		return channelbusiness;
	}

	public void setChannelbusiness(List<Channel> channelbusiness) {
		this.channelbusiness = channelbusiness;
	}
}
