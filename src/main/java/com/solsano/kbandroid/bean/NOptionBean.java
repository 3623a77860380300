package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * An option of a vote with its vote count.
 */
public class NOptionBean extends BaseBean {
	private Integer id;
	private String title;
	private int votenum;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getVotenum() {
		return votenum;
	}

	public void setVotenum(int votenum) {
		this.votenum = votenum;
	}
}
