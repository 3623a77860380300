/*
 * Queries the GetNewsListService endpoint with a JSON parameter object and returns the JSON reply,
 * or the exception if the call fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 下拉更多，上拉更多
 */
public class GetNewsListService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.GetNewsListService);

	public GetNewsListService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object temp = null;
		try {
			JSONObject paramsObject = (JSONObject) params[0];
			// The parameter object is forwarded as is; nothing in this task depends on what it
			// contains.
			temp = myHttpAPI.requestForJson(paramsObject);
		} catch (Exception e) {
			temp = e;
			e.printStackTrace();
		}
		return temp;

	}
}
