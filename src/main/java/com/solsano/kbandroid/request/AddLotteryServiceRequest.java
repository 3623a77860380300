/*
 * Sends a JSON parameter object to the AddLotteryService endpoint and returns the JSON reply, or
 * the caught exception on failure.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 抽奖活动
 */
public class AddLotteryServiceRequest extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = new MyHttpAPI(
			CommonRequestUrl.AddLotteryService);

	public AddLotteryServiceRequest(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object temp = null;
		try {
			JSONObject paramsObject = (JSONObject) params[0];
			// Any exception here, including one from a non-JSONObject params[0], leaves temp
			// holding the exception instead of a reply.
			temp = myHttpAPI.requestForJson(paramsObject);
		} catch (Exception e) {
			temp = e;
			e.printStackTrace();
		}
		return temp;

	}
}
