/*
 * Mutable bean extending BaseBean describing one program entry: an id, a station id, a name, a
 * play time, a weekday number and detail text, all null until set.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

public class TProgramBean extends BaseBean {
	private Integer id;

	private Integer stationid;

	private String programname;

	/**
	 * The play time is a free-form string and is not parsed into a time.
	 */
	private String playtime;

	/**
	 * No range check applies to weekday, so any value or null is accepted, and unboxing null
	 * throws.
	 */
	private Integer weekday;

	private String programdetail;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStationid() {
		return stationid;
	}

	public void setStationid(Integer stationid) {
		this.stationid = stationid;
	}

	public String getProgramname() {
		return programname;
	}

	public void setProgramname(String programname) {
		this.programname = programname;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public Integer getWeekday() {
		return weekday;
	}

	public void setWeekday(Integer weekday) {
		this.weekday = weekday;
	}

	public String getProgramdetail() {
		return programdetail;
	}

	public void setProgramdetail(String programdetail) {
		this.programdetail = programdetail;
	}
}
