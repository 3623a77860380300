/*
 * Fetches a city's PM data with a plain HTTP GET on CommonRequestUrl.GetTodayPMService plus a city
 * query parameter. It uses a fresh Apache DefaultHttpClient per call instead of MyHttpAPI. The
 * response body is read as a string and turned into a JSONObject, and any failure returns the
 * exception.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetTodayPMService extends BaseRequestAsyncTask{
	
	private MyHttpAPI myHttpAPI = null;

	public GetTodayPMService(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			String city = params[0].toString();
			if(city == null)
				return jsonObjResult;
			// drop the last character of the city name
			city = city.substring(0,city.length()-1);
			HttpGet request = new HttpGet(CommonRequestUrl.GetTodayPMService+"?city="+city);
			HttpClient httpClient = new DefaultHttpClient();
			try{
				HttpResponse response = httpClient.execute(request);
				String strResult = EntityUtils.toString(response.getEntity());
				// A body that is not a JSON object makes this constructor throw JSONException,
				// which reaches the outer catch after the finally block has run.
				jsonObjResult = new JSONObject(strResult);
				return jsonObjResult;
			}finally{
				// Runs on both success and failure, so each call's client releases its connections
				// before the method returns.
				httpClient.getConnectionManager().shutdown();
			}
		}catch(Exception e){
			e.printStackTrace();
			return e;
		}
	}
}
