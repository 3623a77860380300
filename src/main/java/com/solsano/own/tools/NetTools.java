package com.solsano.own.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsano.own.common.CommonData;

/**
 * Network state.
 */
public class NetTools {

	/** Whether list pictures are loaded: on any connected network, unless turned off in the settings. */
	public static boolean checkOutShowPic(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && UtilTools.getBooleanSharedPreferences(context,
				CommonData.SPSETTINGNAME, CommonData.SPSHOWPIC, true);
	}

	/** 1 on a mobile network (which may go through an APN proxy), 0 on Wi-Fi or no network. */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
