/*
 * Holds the SIM and device details through setters. Apart from phoneIMEI, nothing is read back
 * except through BaseBean.getJsonObject. That method puts each non-null field under its lowercased
 * name.
 */
package com.solsano.kbandroid.base;

/**
 * The phone's SIM and device details read by PhoneTools.getPhoneInfo(), as a "baseinfo" record.
 */
public class PhoneInfoBean extends BaseBean {
	/**
	 * Through getJsonObject, tableName is sent as "tablename", simIMSI as "simimsi" and phoneIMEI
	 * as "phoneimei". Fields that were never set are left out.
	 */
	private String tableName;
	private String createTime;
	private String simState;
	private String simNumber;
	private String simOperator;
	private String simOperatorName;
	private String simCountry;
	private String phoneType;
	private String phoneNum;
	private String simIMSI;
	private String phoneIMEI;

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setSimState(String simState) {
		this.simState = simState;
	}

	public void setSimNumber(String simNumber) {
		this.simNumber = simNumber;
	}

	public void setSimOperator(String simOperator) {
		this.simOperator = simOperator;
	}

	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}

	public void setSimCountry(String simCountry) {
		this.simCountry = simCountry;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setSimIMSI(String simIMSI) {
		this.simIMSI = simIMSI;
	}

	/** The device id, sent as "udid" with every request. */
	public String getPhoneIMEI() {
		return phoneIMEI;
	}

	public void setPhoneIMEI(String phoneIMEI) {
		this.phoneIMEI = phoneIMEI;
	}
}
