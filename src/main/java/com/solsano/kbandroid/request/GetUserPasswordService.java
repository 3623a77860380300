/*
 * Posts the JSONObject first argument to the GetUserPasswordService endpoint and returns the
 * JSONObject reply.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetUserPasswordService extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public GetUserPasswordService(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetUserPasswordService);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			JSONObject  jsonParams = (JSONObject) params[0];
			jsonObjResult = myHttpAPI.requestForJson(jsonParams);
			return jsonObjResult;
		}catch(Exception e){
			// Failures are only printed, and execution falls through to return null. Callers
			// therefore get null, not the exception.
			e.printStackTrace();
		}
		return jsonObjResult;
	}

}
