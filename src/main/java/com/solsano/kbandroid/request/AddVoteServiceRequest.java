/*
 * Sends a JSON parameter object to the AddVoteService endpoint and returns the JSON reply, or the
 * caught exception if sending fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 投票活动
 */
public class AddVoteServiceRequest extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.AddVoteService);

	public AddVoteServiceRequest(Context context,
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
			// Keeping the exception as the result, not null, lets the failure cause travel with
			// the task's output.
			temp = e;
			e.printStackTrace();
		}
		return temp;

	}
}
