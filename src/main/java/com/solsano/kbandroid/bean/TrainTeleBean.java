/*
 * Mutable bean extending BaseBean that pairs a name with a number string. Its only constructor
 * requires both values, and the setters can replace either one afterwards.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

public class TrainTeleBean extends BaseBean{

	private String teleName;
	private String teleNumber;
	
	public TrainTeleBean(String teleName, String teleNumber) {
		super();
		this.teleName = teleName;
		this.teleNumber = teleNumber;
	}
	public String getTeleName() {
		return teleName;
	}
	public void setTeleName(String teleName) {
		this.teleName = teleName;
	}
	public String getTeleNumber() {
		return teleNumber;
	}
	public void setTeleNumber(String teleNumber) {
		this.teleNumber = teleNumber;
	}
	
	
	
}
