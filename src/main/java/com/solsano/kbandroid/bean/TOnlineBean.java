/*
 * Describes one station, filled through BaseBean.setJsonObject with keys matched whatever their
 * case.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A live TV/radio station with the programmes now and next (listonline item).
 */
public class TOnlineBean extends BaseBean {
	private Integer id;
	private Integer stationid;
	private String onlinename;
	private String onlinepicurl;
	private String onlineurlforandroid;
	private String currentprogram;
	private String nextprogram;

	public Integer getId() {
		return id;
	}

	public Integer getStationid() {
		return stationid;
	}

	public String getOnlinename() {
		return onlinename;
	}

	public String getOnlinepicurl() {
		return onlinepicurl;
	}

	public String getOnlineurlforandroid() {
		return onlineurlforandroid;
	}

	/**
	 * Reads the field currentprogram, which the key "currentProgram" fills as well as
	 * "currentprogram".
	 */
	public String getCurrentProgram() {
		return currentprogram;
	}

	public String getNextProgram() {
		return nextprogram;
	}
}
