/*
 * Holds one train built through its setters: name, type, times, stations and a list of seat
 * prices. It inherits BaseBean's JSON conversion, where field names match keys whatever their
 * case.
 */
package com.solsano.kbandroid.bean;

import java.util.ArrayList;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A train of the train search with its ticket prices.
 */
public class TrainBean extends BaseBean {
	private String name;
	private String type;
	private String periodTime;
	private String departTime;
	private String arriveTime;
	private String departStation;
	private String arriveStation;
	/**
	 * setJsonObject never fills this list, because BaseBean's convert handles only String, boolean
	 * and numeric types. It is set only through setTicketList, and the list passed in is stored
	 * without a copy.
	 */
	private ArrayList<TrainTicketBean> ticketList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPeriodTime() {
		return periodTime;
	}

	public void setPeriodTime(String periodTime) {
		this.periodTime = periodTime;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getDepartStation() {
		return departStation;
	}

	public void setDepartStation(String departStation) {
		this.departStation = departStation;
	}

	public String getArriveStation() {
		return arriveStation;
	}

	public void setArriveStation(String arriveStation) {
		this.arriveStation = arriveStation;
	}

	public ArrayList<TrainTicketBean> getTicketList() {
		return ticketList;
	}

	public void setTicketList(ArrayList<TrainTicketBean> ticketList) {
		this.ticketList = ticketList;
	}
}
