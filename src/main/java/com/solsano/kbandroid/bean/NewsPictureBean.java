package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A picture of a news item with its title and summary.
 */
public class NewsPictureBean extends BaseBean {
	private String title;
	private String url;
	private String summary;

	public NewsPictureBean(String title, String url, String summary) {
		this.title = title;
		this.url = url;
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getSummary() {
		return summary;
	}
}
