/*
 * Mutable bean extending BaseBean holding an id, a type id, a name, a picture URL and a sort
 * value, each with a getter and setter.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

public class NNewsclassBean extends BaseBean {
	private Integer id;
	private Integer typeid;
	private String newsclassname;
	private String newsclasspicurl;
	private Integer sort;
	
	/**
	 * Sets only id, typeid and name; the picture URL and sort stay null until their setters run.
	 */
	public NNewsclassBean(Integer id, Integer typeid, String newsclassname) {
		super();
		this.id = id;
		this.typeid = typeid;
		this.newsclassname = newsclassname;
	}
	
	/**
	 * No-argument constructor that leaves every field null.
	 */
	public NNewsclassBean() {
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getTypeid() {
		return typeid;
	}
	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}
	public String getNewsclassname() {
		return newsclassname;
	}
	public void setNewsclassname(String newsclassname) {
		this.newsclassname = newsclassname;
	}

	public String getNewsclasspicurl() {
		return newsclasspicurl;
	}

	public void setNewsclasspicurl(String newsclasspicurl) {
		this.newsclasspicurl = newsclasspicurl;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
	

}
