package com.solsano.kbandroid.bean;

/**
 * A guest item of the love pages: a news item whose loveinfo holds the guest details as JSON
 * text, which the screens parse into loveGuestBean.
 */
public class ExNNewsLoveBean extends NNewsBean {
	private String loveinfo;
	private LoveGuestBean loveGuestBean;

	public String getLoveInfo() {
		return loveinfo;
	}

	public LoveGuestBean getLoveGuestBean() {
		return loveGuestBean;
	}

	public void setLoveGuestBean(LoveGuestBean loveGuestBean) {
		this.loveGuestBean = loveGuestBean;
	}
}
