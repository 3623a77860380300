/*
 * Describes one film in a cinema's schedule. It can be built only through its four-argument
 * constructor.
 */
package com.solsano.kbandroid.bean;

import java.util.List;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A film of a cinema page with its show times.
 */
public class NMovieBean extends BaseBean {
	private String name;
	private String type;
	private String picurl;
	private List<String> times;

	public NMovieBean(String name, String type, String picurl, List<String> times) {
		this.name = name;
		this.type = type;
		this.picurl = picurl;
		// The list is stored as passed, not copied, so later changes to the caller's list show
		// here.
		this.times = times;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPicurl() {
		return picurl;
	}

	public List<String> getTimes() {
		return times;
	}
}
