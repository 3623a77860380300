/*
 * Mutable bean extending BaseBean that holds one record of personal details, contact fields, text
 * and image fields, with a getter and setter per field. Every field starts at 0 or an empty
 * string, so a freshly built instance returns no null from its getters until a setter is given
 * null.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

public class LoveGuestBean extends BaseBean {
    /**
     * Integer fields default to 0 rather than null, so unboxing them to int does not throw unless
     * a setter has stored null.
     */
    private Integer id = 0;

    private Integer newsid = 0;

    /**
     * Numeric-looking values such as age, height and weight are kept as strings, and nothing here
     * parses them or checks their range.
     */
    private String age = "";

    private String name = "";

    private String height = "";

    private String weight = "";

    private String profession = "";

    private String graduate = "";

    private String pay = "";

    private String ismarry = "";

    private String phonenum = "";

    private String address = "";

    private String sayword = "";

    private Integer ishaveactivity = 0;

    private String marrypis = "";

    private String portrait = "";

    private Integer support = 0;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The accessor pair is named NewsId while the field is newsid, so tools that map by JavaBeans
	 * property names see this property as newsId.
	 */
	public Integer getNewsId() {
		return newsid;
	}

	/**
	 * Each setter stores the argument as given, so passing null replaces the non-null default.
	 */
	public void setNewsId(Integer newsid) {
		this.newsid = newsid;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getGraduate() {
		return graduate;
	}

	public void setGraduate(String graduate) {
		this.graduate = graduate;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getIsmarry() {
		return ismarry;
	}

	public void setIsmarry(String ismarry) {
		this.ismarry = ismarry;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSayword() {
		return sayword;
	}

	public void setSayword(String sayword) {
		this.sayword = sayword;
	}

	public Integer getIshaveactivity() {
		return ishaveactivity;
	}

	public void setIshaveactivity(Integer ishaveactivity) {
		this.ishaveactivity = ishaveactivity;
	}

	public String getMarrypis() {
		return marrypis;
	}

	public void setMarrypis(String marrypis) {
		this.marrypis = marrypis;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Integer getSupport() {
		return support;
	}

	public void setSupport(Integer support) {
		this.support = support;
	}

}
