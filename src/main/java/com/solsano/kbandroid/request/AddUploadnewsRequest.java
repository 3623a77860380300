/*
 * Sends a JSON parameter object to the AddUploadnewsService endpoint and returns the server's JSON
 * reply, or the exception that stopped the upload request.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 新闻美图上传
 */
public class AddUploadnewsRequest extends BaseRequestAsyncTask {
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.AddUploadnewsService);

    public AddUploadnewsRequest(Context context,
                                RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object temp = null;
        try {
            // Only the first argument is used. Passing nothing or a non-JSONObject throws here,
            // and that exception is returned as the result.
            JSONObject paramsObject = (JSONObject) params[0];
            temp = myHttpAPI.requestForJson(paramsObject);
        } catch (Exception e) {
            temp = e;
            e.printStackTrace();
        }
        return temp;

    }
}
