/*
 * Queries the GetNewsclassService endpoint with a JSON parameter object and returns the JSON
 * reply, or the exception if the request fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 获取频道列表
 */
public class GetNewsclassListService extends BaseRequestAsyncTask {
	/**
	 * GetCustomListService is bound to this same GetNewsclassService endpoint with otherwise
	 * identical code, so a change to this constant affects both.
	 */
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.GetNewsclassService);

	public GetNewsclassListService(Context context,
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
