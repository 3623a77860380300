/*
 * Queries the GetExchangeService endpoint with a JSON parameter object and returns the JSON reply,
 * or the exception that ended the call.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 惠民购物
 */
public class GetExchangeService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.GetExchangeService);

	public GetExchangeService(Context context,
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
			// On failure the exception is returned instead of null, so the result carries the
			// cause.
			temp = e;
			e.printStackTrace();
		}
		return temp;
	}
}
