/*
 * Mutable bean extending BaseBean that carries two strings, an icon URL and a type id, both null
 * until set.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

public class NKuaiCellBean extends BaseBean {
	
	private String iconurl;
	private String newstypeid;
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getNewstypeid() {
		return newstypeid;
	}
	public void setNewstypeid(String newstypeid) {
		this.newstypeid = newstypeid;
	}
	
	

}
