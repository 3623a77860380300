/*
 * Mutable bean extending BaseBean that keeps five strings for one route stop. Its only constructor
 * takes all five, so an instance cannot be built without supplying each value.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

public class TrainDetailBean extends BaseBean{
	private String stationNum;//站点序号
	private String stationName;//站点名称
	private String startDate;//出发时间
	private String arrivalDate;//  到达时间
	private String nextDate;//第几天
	
	/**
	 * The argument order differs from the field order, with nextDate third and startDate last, so
	 * new TrainDetailBean(n, s, "x", "y", "z") stores nextDate "x", arrivalDate "y" and startDate
	 * "z".
	 */
	public TrainDetailBean(String stationNum, String stationName,
			String nextDate, String arrivalDate, String startDate) {
		super();
		this.stationNum = stationNum;
		this.stationName = stationName;
		this.nextDate = nextDate;
		this.arrivalDate = arrivalDate;
		this.startDate = startDate;
	}
	public String getStationNum() {
		return stationNum;
	}
	public void setStationNum(String stationNum) {
		this.stationNum = stationNum;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getNextDate() {
		return nextDate;
	}
	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}
	public String getArrivalDate() {
		return arrivalDate;
	}
	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	
}
