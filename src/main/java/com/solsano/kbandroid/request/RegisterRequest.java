/*
 * Submits the JSONObject first argument to the RegisterService endpoint and returns the JSONObject
 * reply.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * @方法说明：注册
 */
public class RegisterRequest extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public RegisterRequest(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.RegisterService);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			JSONObject  jsonParams = (JSONObject) params[0];
			jsonObjResult = myHttpAPI.requestForJson(jsonParams);
			return jsonObjResult;
		}catch(Exception e){
			// Nothing is rethrown or returned from the catch. The method falls through and yields
			// null for every failure.
			e.printStackTrace();
		}
		return jsonObjResult;
	}
}
