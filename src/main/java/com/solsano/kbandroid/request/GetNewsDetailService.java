/*
 * Requests from the GetNewsService endpoint with a JSON parameter object and returns the JSON
 * reply, or the caught exception on failure.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 获取新闻详情
 */
public class GetNewsDetailService extends BaseRequestAsyncTask {
	/**
	 * The endpoint constant is GetNewsService, not one named for details. Each task instance
	 * creates its own MyHttpAPI for it.
	 */
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.GetNewsService);

	public GetNewsDetailService(Context context,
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
			temp = e;
			e.printStackTrace();
		}
		return temp;
	}
}
