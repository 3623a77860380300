package com.solsano.kbandroid.bean;

import java.util.List;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A vote of a news item; ismultiple 1 allows several options. Its options (NOptionBean) are set
 * from the reply's "list".
 */
public class NVoteBean extends BaseBean {
	private Integer id;
	private String title;
	private int ismultiple;
	private List<BaseBean> list;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIsmultiple() {
		return ismultiple;
	}

	public List<BaseBean> getList() {
		return list;
	}

	public void setList(List<BaseBean> list) {
		this.list = list;
	}
}
