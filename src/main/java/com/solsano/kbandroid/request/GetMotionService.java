/*
 * Queries the GetMotionService endpoint with a JSON parameter object and returns the JSON reply,
 * or the exception if the request fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 左侧菜单显示其他扩展栏目
 *
 */
public class GetMotionService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.GetMotionService);

	public GetMotionService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object temp = null;
		try {
			// params[0] must be a JSONObject. A missing or wrongly typed argument throws and is
			// returned as the exception.
			JSONObject paramsObject = (JSONObject) params[0];
			temp = myHttpAPI.requestForJson(paramsObject);
		} catch (Exception e) {
			temp = e;
			e.printStackTrace();
		}
		return temp;
	}
}
