/*
 * Calls the GetRoadclassService endpoint with no request body and returns its JSONObject reply, or
 * the exception if the call fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

public class GetRoadClassService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI;
	public GetRoadClassService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetRoadclassService);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			// Task arguments are ignored: the body-less requestForJson overload is used whatever
			// is passed.
			result = myHttpAPI.requestForJson();
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}
}
