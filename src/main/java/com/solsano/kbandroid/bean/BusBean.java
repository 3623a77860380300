/*
 * Holds one bus line built through its setters. It inherits BaseBean's JSON conversion, where
 * field names are matched case-insensitively.
 */
package com.solsano.kbandroid.bean;

import java.util.List;

import com.amap.api.search.busline.BusStationItem;
import com.solsano.kbandroid.base.BaseBean;

/**
 * A bus line found by the map search; times are "HHmm" text.
 */
public class BusBean extends BaseBean {
	private String busname;
	private String shortName;
	private String startTime;
	private String endTime;
	private String company;
	/**
	 * The primitive fields are never null, so getJsonObject always includes them, as false and 0
	 * when unset. For example, an unset price is sent as 0.
	 */
	private boolean isMonthValid;
	private float price;
	/**
	 * setJsonObject never fills this list, because BaseBean's convert handles only String, boolean
	 * and numeric types. It is set only through setStationList.
	 */
	private List<BusStationItem> stationList;

	public String getBusname() {
		return busname;
	}

	public void setBusname(String busname) {
		this.busname = busname;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public boolean getIsMonthValid() {
		return isMonthValid;
	}

	public void setIsMonthValid(boolean isMonthValid) {
		this.isMonthValid = isMonthValid;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public List<BusStationItem> getStationList() {
		return stationList;
	}

	public void setStationList(List<BusStationItem> stationList) {
		this.stationList = stationList;
	}
}
