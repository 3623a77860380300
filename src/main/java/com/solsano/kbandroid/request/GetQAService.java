/*
 * Posts the JSONObject first argument to the GetQAService endpoint and returns the JSONObject
 * reply, or the exception if the call fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetQAService extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public GetQAService(Context context,RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetQAService);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
		} catch (Exception e) {
			// With no arguments, params[0] throws ArrayIndexOutOfBoundsException, and that
			// exception is what the task returns.
			result = e;
			e.printStackTrace();
		}
		return result;
	}

}
