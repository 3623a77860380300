package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A news class offered on the custom-news page.
 */
public class CustomBean3 extends BaseBean {
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
