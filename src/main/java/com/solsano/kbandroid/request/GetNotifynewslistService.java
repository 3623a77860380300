/*
 * Posts the JSONObject first argument to the GetNotifynewslistService endpoint and returns the
 * reply from requestForJson, or the exception on failure.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetNotifynewslistService extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	public GetNotifynewslistService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetNotifynewslistService);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
		} catch (Exception e) {
			// Callers get either the reply or an Exception object in the same return slot, so an
			// instanceof check is needed before reading it as JSON.
			result = e;
			e.printStackTrace();
		}
		return result;
	}

}
