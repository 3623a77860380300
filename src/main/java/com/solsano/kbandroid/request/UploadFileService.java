/*
 * Uploads through MyHttpAPI.uploadFile, passing the first argument's string form as the URL and an
 * optional CustomMultipartEntity second argument. It returns the JSONObject reply, or the
 * exception on failure.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;
import com.solsano.own.tools.CustomMultipartEntity;

import org.json.JSONObject;

/**
 * @方法说明：上传文件
 */
public class UploadFileService extends BaseRequestAsyncTask {
	
	private MyHttpAPI myHttpAPI;
	
	public UploadFileService(Context context, RequestServerListener requestServerListener) {
		super(context, requestServerListener);
		myHttpAPI = new MyHttpAPI(CommonRequestUrl.UploadFileService);
	}

	@Override
	protected Object doInBackground(Object... params){
		JSONObject jsonObjResult = null;
		try{
			String url = params[0].toString();
			CustomMultipartEntity entity = null;
			// With only one argument the entity stays null, and null is what uploadFile receives.
			// A second argument of another type fails the cast and returns a ClassCastException.
			if(params.length > 1){
				entity = (CustomMultipartEntity) params[1];
			}
			
			jsonObjResult = myHttpAPI.uploadFile(url, entity);
			return jsonObjResult;
		}catch(Exception e){
			e.printStackTrace();
			return e;
		}
	}
}
