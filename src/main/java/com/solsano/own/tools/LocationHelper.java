/*
 * Splits the shared coordinate string, read as latitude,longitude, and returns one part, or null
 * when the string is null or empty or does not split into exactly two parts.
 */
package com.solsano.own.tools;

import com.solsano.own.common.CommonData;

public class LocationHelper {
	/**
	 * 获取纬度
	 * @return
	 */
	public static String getLatitude() {
		String latitude = null;
		
		if (CommonData.LOCATION_COORDINATE != null
				&& !CommonData.LOCATION_COORDINATE.equals("")) {
			String[] latitudeAndlongitude = CommonData.LOCATION_COORDINATE
					.split(",");
			// split drops trailing empty parts, so 31.2, gives one element and therefore null.
			if (latitudeAndlongitude != null && latitudeAndlongitude.length == 2) {
				latitude = latitudeAndlongitude[0];
			}
		}
		return latitude;
	}
	
	/**
	 * 获取经度
	 * @return
	 */
	public static String getLongitude() {
		String longitude = null;
		
		if (CommonData.LOCATION_COORDINATE != null
				&& !CommonData.LOCATION_COORDINATE.equals("")) {
			String[] latitudeAndlongitude = CommonData.LOCATION_COORDINATE
					.split(",");
			if (latitudeAndlongitude != null && latitudeAndlongitude.length == 2) {
				longitude = latitudeAndlongitude[1];
			}
		}
		return longitude;
	}
}
