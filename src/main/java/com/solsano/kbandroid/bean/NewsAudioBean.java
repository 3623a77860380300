/*
 * Describes one audio clip. The URL is set by the constructor and the title and picture through
 * setters.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * An audio clip of a news item, handed to ListenNewsActivity.
 */
public class NewsAudioBean extends BaseBean {
	/**
	 * This field has no setter. It is filled only by setJsonObject from the key "newsid" in any
	 * case, and otherwise stays null.
	 */
	private Integer newsId;
	private String title;
	private String url;
	private String audioPicurl;

	public NewsAudioBean(String url) {
		this.url = url;
	}

	public Integer getNewsId() {
		return newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public String getAudioPicurl() {
		return audioPicurl;
	}

	public void setAudioPicurl(String audioPicurl) {
		this.audioPicurl = audioPicurl;
	}
}
