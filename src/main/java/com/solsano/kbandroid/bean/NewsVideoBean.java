package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A video of a news item.
 */
public class NewsVideoBean extends BaseBean {
	private String url;

	public NewsVideoBean(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
