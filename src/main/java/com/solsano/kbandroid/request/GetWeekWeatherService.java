/*
 * Builds the weekly-weather URL from GetWeatherService, the first argument's string form and
 * ".html", then returns the JSONObject reply or the exception.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

public class GetWeekWeatherService extends BaseRequestAsyncTask {
	private MyHttpAPI myHttpAPI = null;

	public GetWeekWeatherService(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params){
		Object result = null;
		try{
			String cityid = params[0].toString();
			if(cityid == null)
				return result;
			// For example, a cityid of "101" produces the base URL followed by "101.html", with no
			// separator added in between.
			myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetWeatherService+cityid+".html");
			result = myHttpAPI.requestForJson();
			return result;
		}catch(Exception e){
			e.printStackTrace();
			return e;
		}
	}
}
