/*
 * Carries one comment's fields, filled through BaseBean.setJsonObject by key, whatever its case.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A reader comment (GetCommentListService list item).
 */
public class NCommentBean extends BaseBean {
	private Integer id;
	private String name;
	private String content;
	private String createtime;
	private String location;
	private String newstitle;
	private Integer support;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getLocation() {
		return location;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public Integer getSupport() {
		return support;
	}

	/**
	 * support is the only field with a setter, so the vote count is the one value a screen can
	 * change after parsing.
	 */
	public void setSupport(Integer support) {
		this.support = support;
	}
}
