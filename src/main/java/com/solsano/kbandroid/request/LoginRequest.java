/*
 * Posts the JSONObject first argument to the LoginService endpoint and returns the JSONObject
 * reply from MyHttpAPI.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class LoginRequest extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public LoginRequest(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.LoginService);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			JSONObject  jsonParams = (JSONObject) params[0];
			jsonObjResult = myHttpAPI.requestForJson(jsonParams);
			return jsonObjResult;
		}catch(Exception e){
			// The exception is printed and dropped, so on a failed request or a bad argument the
			// task returns null.
			e.printStackTrace();
		}
		return jsonObjResult;
	}
}
