/*
 * Posts the JSONObject first argument to the GetProgramListService endpoint and returns the
 * JSONObject reply, or the exception when the request, cast or argument lookup fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetProgramListRequest extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public GetProgramListRequest(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		// The endpoint is fixed when the task is built, so doInBackground only varies the request
		// body.
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetProgramListService);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}
}
