/*
 * Posts the JSONObject first argument to the GetRelatedNewsService endpoint and returns the
 * JSONObject reply, or the caught exception when any step fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetRelatedNewsService extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public GetRelatedNewsService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetRelatedNewsService);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
			
		} catch (Exception e) {
			// The returned value is the reply on success and the exception otherwise. It is never
			// both.
			result = e;
			e.printStackTrace();
		}
		return result;
	}
	
}
