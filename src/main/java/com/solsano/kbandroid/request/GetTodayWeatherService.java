/*
 * Requests a city's weather through a MyHttpAPI built per call on GetTodayWeatherService with
 * "?city=" and the first argument's string form appended. It returns the JSONObject reply or the
 * exception.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

public class GetTodayWeatherService extends BaseRequestAsyncTask{
	private MyHttpAPI myHttpAPI = null;

	public GetTodayWeatherService(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			String city = params[0].toString();
			if(city == null)
				return jsonObjResult;
			// The city goes in as-is, e.g. "X" gives the base URL plus "?city=X". The field is
			// replaced on every call.
			myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetTodayWeatherService+"?city="+city);
			jsonObjResult = myHttpAPI.requestForJson();
			return jsonObjResult;
		}catch(Exception e){
			e.printStackTrace();
			return e;
		}
	}
	
}
