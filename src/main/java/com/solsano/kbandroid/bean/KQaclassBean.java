package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * An entry of the KBQuanActivity list: a quiz class from the server (picurl) or a local entry
 * (picres, type).
 */
public class KQaclassBean extends BaseBean {
	private Integer id;
	private String name;
	private Integer picres;
	private String picurl;
	private String type;

	public KQaclassBean() {
	}

	public KQaclassBean(String name, int picres, String type) {
		this.name = name;
		this.picres = picres;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getPicres() {
		return picres;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getType() {
		return type;
	}
}
