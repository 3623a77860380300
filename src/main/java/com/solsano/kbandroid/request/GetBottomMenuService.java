/*
 * Fetches from the GetBottomMenuService endpoint using a JSON parameter object and returns the
 * JSON reply, or the exception raised on failure.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 底部菜单
 */
public class GetBottomMenuService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.GetBottomMenuService);

	public GetBottomMenuService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object temp = null;
		try {
			JSONObject paramsObject = (JSONObject) params[0];
			// Whatever requestForJson returns is passed through unchanged; this task does no
			// parsing.
			temp = myHttpAPI.requestForJson(paramsObject);
		} catch (Exception e) {
			temp = e;
			e.printStackTrace();
		}
		return temp;
	}
}
