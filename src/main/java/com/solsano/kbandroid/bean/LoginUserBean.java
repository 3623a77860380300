/*
 * Adds the profile fields to NUserBean's login fields, so one object holds both. setJsonObject
 * fills the fields of both classes, because BaseBean walks the superclasses too.
 */
package com.solsano.kbandroid.bean;

/**
 * The logged-in user as returned by LoginService and UpdateUserInfoService. sex is 1 for male, 0 for
 * female; point is the user's 豆 total.
 */
public class LoginUserBean extends NUserBean {
	private Integer userid;
	private String nickname;
	private String phonenum;
	private String birthday;
	private String email;
	private String address;
	/**
	 * A JSON value such as "1" or 1 converts to 1, and "1.9" truncates to 1 through
	 * BigDecimal.intValue. A non-numeric value such as "male" is skipped and leaves the field
	 * unchanged.
	 */
	private Integer sex;
	/**
	 * The point total is parsed like sex: "120" becomes 120, and a missing key leaves null.
	 */
	private Integer point;

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getPoint() {
		return point;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}
}
