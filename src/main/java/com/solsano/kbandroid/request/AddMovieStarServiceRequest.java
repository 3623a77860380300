/*
 * Sends a JSON parameter object to the AddMovieStarService endpoint and returns the JSON reply, or
 * the exception thrown while building or sending the request.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 电影-》新增留言接口
 */
public class AddMovieStarServiceRequest extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.AddMovieStarService);

	public AddMovieStarServiceRequest(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object temp = null;
		try {
			// The cast throws ClassCastException if the first argument is not a JSONObject, and
			// that exception becomes the result.
			JSONObject paramsObject = (JSONObject) params[0];
			temp = myHttpAPI.requestForJson(paramsObject);
		} catch (Exception e) {
			temp = e;
			e.printStackTrace();
		}
		return temp;

	}
}
