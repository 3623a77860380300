/*
 * Filled through BaseBean.setJsonObject. A key matches its field whatever its case, so
 * "commentNum" and "commentnum" both set commentnum.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A news item from the news lists and the detail reply (GetNewsListService, GetNewsDetailService).
 * "{$}" separates the entries of the list fields (listpicurl, newspicurl, newspictitle,
 * newspicsummary, newsvideourl, newsaudiourl) and wraps each id of newstypeid.
 */
public class NNewsBean extends BaseBean {
	private Integer id;
	private String newstitle;
	private String content;
	private String summary;
	private String cnwestnewsurl;
	/**
	 * This is kept as raw text. Splitting it on "{$}" into ids is left to the code that reads it.
	 */
	private String newstypeid;
	private String newsshowtype;
	private String newslisttype;
	private String newslistmark;
	private String listpicurl;
	private String newsvideourl;
	private String newsaudiourl;
	/**
	 * This is the only field without a getter. It is filled from the key "audiopicurl" or through
	 * setAudioPicurl, and it reaches JSON only through getJsonObject.
	 */
	private String audioPicurl;
	private String newspicurl;
	private String newspictitle;
	private String newspicsummary;
	/**
	 * A numeric text such as "12" becomes 12, and "12.7" truncates to 12. A value such as "abc" is
	 * skipped and leaves null.
	 */
	private Integer commentnum;
	private String author;
	private String newsfrom;
	private String editor;
	private String createtime;
	private String bbsurl;

	public Integer getId() {
		return id;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public String getContent() {
		return content;
	}

	public String getSummary() {
		return summary;
	}

	public String getCnwestnewsurl() {
		return cnwestnewsurl;
	}

	public String getNewstypeid() {
		return newstypeid;
	}

	public String getNewsshowtype() {
		return newsshowtype;
	}

	public String getNewslisttype() {
		return newslisttype;
	}

	public String getNewslistmark() {
		return newslistmark;
	}

	public String getListpicurl() {
		return listpicurl;
	}

	public String getNewsvideourl() {
		return newsvideourl;
	}

	public String getNewsaudiourl() {
		return newsaudiourl;
	}

	public void setAudioPicurl(String audioPicurl) {
		this.audioPicurl = audioPicurl;
	}

	public String getNewspicurl() {
		return newspicurl;
	}

	public String getNewspictitle() {
		return newspictitle;
	}

	public String getNewspicsummary() {
		return newspicsummary;
	}

	public Integer getCommentnum() {
		return commentnum;
	}

	public String getAuthor() {
		return author;
	}

	public String getNewsfrom() {
		return newsfrom;
	}

	public String getEditor() {
		return editor;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getBbsurl() {
		return bbsurl;
	}
}
