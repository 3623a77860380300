/*
 * Requests class data from the GetOnlineAndVideoClassService endpoint. Whether any task argument
 * was supplied decides between a request with a JSONObject body and one with no body.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * @方法说明：在线直播调用在线直播的接口调用，以及视频点播调用视频点播的接口
 */
public class GetOnlineAndVideoClassRequest extends BaseRequestAsyncTask {

	private MyHttpAPI myHttpAPI;

	public GetOnlineAndVideoClassRequest(Context context,RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetOnlineAndVideoClassService);
	}

	@Override
	protected Object doInBackground(Object... params) {
		JSONObject result = null;
		
		try {
			// Only the argument count picks the branch. Arguments after the first are ignored, and
			// a first argument that is not a JSONObject fails the cast.
			if(params.length > 0){//视频点播的请求
				JSONObject  jsonParams = (JSONObject) params[0];
				result = myHttpAPI.requestForJson(jsonParams);
			}else{//在线直播的请求
				result = myHttpAPI.requestForJson();
			}
			
		} catch (Exception e) {
			// The exception is not returned here. The result stays null, so on any failure the
			// caller sees null.
			e.printStackTrace();
		}
		return result;
	}
	
}
