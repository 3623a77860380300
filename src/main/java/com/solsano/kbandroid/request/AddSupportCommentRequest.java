/*
 * Sends a JSON parameter object to the SupportCommentService endpoint and returns the JSON reply,
 * or the exception if the request fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 直播-》点赞
 */
public class AddSupportCommentRequest extends BaseRequestAsyncTask {
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.SupportCommentService);

    public AddSupportCommentRequest(Context context,
            RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Starts as null and is replaced either by the reply or by the caught exception. It stays
        // null only if requestForJson itself returns null.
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
