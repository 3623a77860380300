package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A quiz question; options holds the answers separated by "{$}".
 */
public class KQainfoBean extends BaseBean {
	private Integer id;
	private String name;
	private String options;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOptions() {
		return options;
	}
}
