/*
 * Calls the GetWeatherListService endpoint with no request body and returns the JSONObject reply,
 * or the exception when the call fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

public class GetWeatherListService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = null;

	public GetWeatherListService(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params){
		Object result = null;
		try{
			// A new MyHttpAPI is built on each call and task arguments are never read.
			myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetWeatherListService);
			result = myHttpAPI.requestForJson();
			return result;
		}catch(Exception e){
			e.printStackTrace();
			return e;
		}
	}
}
