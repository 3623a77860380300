/*
 * Posts a JSON parameter object to the AddQAService endpoint and returns the JSON reply, or the
 * exception raised on failure.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 直播--》问答
 */
public class AddQAServiceRequest extends BaseRequestAsyncTask {
	/**
	 * The endpoint is fixed for the class; only the parameter object passed to each run varies.
	 */
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.AddQAService);

	public AddQAServiceRequest(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object temp = null;
		try {
			JSONObject paramsObject = (JSONObject) params[0];
			// A missing or non-JSONObject first argument throws inside the try and is returned as
			// the exception.
			temp = myHttpAPI.requestForJson(paramsObject);
		} catch (Exception e) {
			temp = e;
			e.printStackTrace();
		}
		return temp;

	}
}
