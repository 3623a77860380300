/*
 * Posts the JSONObject given as the first task argument to the CommonRequestUrl.GetNotifyService
 * endpoint through MyHttpAPI. It returns the JSONObject reply, or the caught exception itself when
 * anything fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetNotifyService extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	public GetNotifyService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetNotifyService);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
		} catch (Exception e) {
			// A missing first argument or one that is not a JSONObject also ends up here, so the
			// result can be an ArrayIndexOutOfBoundsException or ClassCastException instead of
			// JSON.
			result = e;
			e.printStackTrace();
		}
		return result;
	}

}
