package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A place with a weather camera (GetWeatherListService list item).
 */
public class WeatherRegionBean extends BaseBean {
	private String name;

	public String getName() {
		return name;
	}
}
