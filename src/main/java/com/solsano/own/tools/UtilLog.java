package com.solsano.own.tools;

import android.util.Log;

import com.solsano.own.common.CommonData;

/**
 * Log output, written only when CommonData.isTest is on.
 */
public class UtilLog {

	public static void d(String tag, String msg) {
		if (CommonData.isTest) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (CommonData.isTest) {
			Log.e(tag, msg);
		}
	}
}
