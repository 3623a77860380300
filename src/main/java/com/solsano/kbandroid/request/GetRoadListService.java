/*
 * Posts the first argument's JSONObject to the GetRoadListService endpoint. After the reply
 * arrives, it stores the "index" value from the second argument in a static field that getIndex
 * exposes.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetRoadListService extends BaseRequestAsyncTask {
	/**
	 * Shared by every instance. It stays -1 until a task with a valid second argument finishes,
	 * and each later task overwrites it.
	 */
	private static int index = -1;
	private MyHttpAPI myHttpAPI;
	
	public GetRoadListService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetRoadListService);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
			// the second argument carries the "index" of the requested list
			JSONObject jsonParams1 = (JSONObject) params[1];
			// This runs only after the request succeeded. With a single argument, or with no int
			// "index" key, it throws, and the catch replaces the reply already received with the
			// exception.
			index = jsonParams1.getInt("index");
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}

	public static int getIndex() {
		return index;
	}
}
