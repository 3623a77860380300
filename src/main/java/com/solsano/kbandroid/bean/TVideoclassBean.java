/*
 * Describes one video class, filled through BaseBean.setJsonObject. It has getters only, so its
 * values are fixed after parsing.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A video class with its latest programme.
 */
public class TVideoclassBean extends BaseBean {
	private Integer id;
	private String newsclassname;
	private String newsclasspicurl;
	private String program;

	public Integer getId() {
		return id;
	}

	public String getNewsclassname() {
		return newsclassname;
	}

	public String getNewsclasspicurl() {
		return newsclasspicurl;
	}

	public String getProgram() {
		return program;
	}
}
