/*
 * Sends a JSON parameter object to the AddPointService endpoint in the background and returns its
 * JSON reply, or the exception that interrupted it.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 积分
 */
public class AddPointRequest extends BaseRequestAsyncTask {
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.AddPointService);

    public AddPointRequest(Context context,
            RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // temp ends up as either the reply object or an Exception, so whatever consumes the result
        // has to check its type before treating it as JSON.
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
