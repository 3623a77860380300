/*
 * Fetches comments from the GetCommentService endpoint with a JSON parameter object and returns
 * the JSON reply, or the exception when the request fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 获取评论
 */
public class GetCommentService extends BaseRequestAsyncTask {
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.GetCommentService);

    public GetCommentService(Context context,
            RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Declared as Object rather than JSONObject because a failure stores the Exception here in
        // place of a reply.
        Object temp = null;
        try {
            JSONObject paramsObject = (JSONObject) params[0];
            temp = myHttpAPI.requestForJson(paramsObject);
        } catch (Exception e) {
            temp = e;
            e.printStackTrace();
        }
        return temp;
    }
}
