/*
 * Posts the JSONObject first argument to the UpdateUserInfoService endpoint and returns the
 * JSONObject reply.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * @方法说明：用户修改提交用户信息方法
 */
public class UpdateUserInfoRequest extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public UpdateUserInfoRequest(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.UpdateUserInfoService);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			JSONObject  jsonParams = (JSONObject) params[0];
			jsonObjResult = myHttpAPI.requestForJson(jsonParams);
			return jsonObjResult;
		}catch(Exception e){
			// After printing, control reaches the final return with jsonObjResult still null, so
			// callers detect failure by a null result.
			e.printStackTrace();
		}
		return jsonObjResult;
	}
}
