package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A shortcut of the favourites page: typeId picks the kind of target, id the target.
 */
public class CustomBean extends BaseBean {
	private Integer id;
	private Integer typeId;
	private String name;
	private boolean isSelected;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
