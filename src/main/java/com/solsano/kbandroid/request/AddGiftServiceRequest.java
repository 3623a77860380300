/*
 * Sends a JSON parameter object to the AddGiftService endpoint and returns its JSON reply, or the
 * caught exception when the call fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 礼品
 */
public class AddGiftServiceRequest extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.AddGiftService);

	public AddGiftServiceRequest(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object temp = null;
		try {
			JSONObject paramsObject = (JSONObject) params[0];
			temp = myHttpAPI.requestForJson(paramsObject);
		} catch (Exception e) {
			// The exception takes the place of the result instead of null, so the task's result
			// carries the failure cause.
			temp = e;
			e.printStackTrace();
		}
		return temp;

	}
}
