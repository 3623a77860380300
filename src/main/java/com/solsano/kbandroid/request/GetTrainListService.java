/*
 * Posts the JSONObject first argument to the GetTrainListService endpoint and returns the
 * JSONObject reply, or the exception when anything fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetTrainListService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI;
	public GetTrainListService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetTrainListService);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
		} catch (Exception e) {
			// The failure object takes the place of the reply, so the receiver decides success by
			// checking the type.
			result = e;
			e.printStackTrace();
		}
		return result;
	}
	
}
