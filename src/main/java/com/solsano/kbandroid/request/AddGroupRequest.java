/*
 * Posts a JSON parameter object to the AddGroupService endpoint and returns the JSON reply, or the
 * exception that ended the request.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 加入群组
 */
public class AddGroupRequest extends BaseRequestAsyncTask {
	/**
	 * Each task instance builds its own MyHttpAPI, bound to this one endpoint when the task is
	 * created.
	 */
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.AddGroupService);

	public AddGroupRequest(Context context,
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
