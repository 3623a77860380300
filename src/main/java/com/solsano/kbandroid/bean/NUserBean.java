/*
 * Holds the login fields. getJsonObject puts each non-null one under its lowercase name, such as
 * "username" and "coordinate".
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * User name and password with the current location, as sent to LoginService.
 */
public class NUserBean extends BaseBean {
	private String username;
	private String password;
	private String coordinate;
	private String location;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * coordinate and location have setters only, so they can be read back only through
	 * getJsonObject.
	 */
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
