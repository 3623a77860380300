/*
 * Posts the JSONObject first argument to the endpoint in CommonRequestUrl.AddReplyService and
 * returns the JSONObject reply.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * @方法说明：提交反馈信息
 */
public class SubmitFeedbackRequest extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public SubmitFeedbackRequest(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.AddReplyService);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			JSONObject  jsonParams = (JSONObject) params[0];
			jsonObjResult = myHttpAPI.requestForJson(jsonParams);
			return jsonObjResult;
		}catch(Exception e){
			// A failed request, a missing argument or a wrong argument type all end with null
			// being returned, not the exception.
			e.printStackTrace();
		}
		return jsonObjResult;
	}
}
