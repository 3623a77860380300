/*
 * Sends the JSONObject first argument to the endpoint held in CommonRequestUrl.GetQAclassService
 * and returns the reply, or the exception on failure.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetQAclassListService extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public GetQAclassListService(Context context,
			RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetQAclassService);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			JSONObject  jsonParams = (JSONObject) params[0];
			result = myHttpAPI.requestForJson(jsonParams);
		} catch (Exception e) {
			// Cast errors, network errors and reply errors all surface the same way, as the
			// returned exception object.
			result = e;
			e.printStackTrace();
		}
		return result;
	}

}
