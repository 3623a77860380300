/*
 * Posts a JSON parameter object to the AddBookinfoService endpoint and returns either its JSON
 * reply or the exception that stopped it.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 新增预定接口
 */
public class AddBookinfoService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.AddBookinfoService);

	public AddBookinfoService(Context context,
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
			// Returning the exception object rather than null keeps the failure cause in the
			// task's result.
			temp = e;
			e.printStackTrace();
		}
		return temp;

	}
}
