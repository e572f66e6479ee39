package com.cylalix.wicity.home.bean;

/**
 * One user's profile as the people.get reply gives it (phone and e-mail still encoded).
 */
public class WicityerUserInfo {
	private String birthday;
	private String phone;
	private String email;
	private String city;
	private String createtime;
	private String maritalstatus;
	private String userId;
	private String gender;
	private String nickname;
	private String usertype;
	private String bloodtype;
	private String avatar;
	private String retCode;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMaritalstatus() {
		return maritalstatus;
	}

	public void setMaritalstatus(String maritalstatus) {
		this.maritalstatus = maritalstatus;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
}
