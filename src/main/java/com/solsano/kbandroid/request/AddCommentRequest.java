/*
 * Submits a comment as a JSON parameter object to the AddCommentService endpoint and returns the
 * JSON reply, or the exception if the request fails.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 评论，提交token请去看接口
 */
public class AddCommentRequest extends BaseRequestAsyncTask {
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.AddCommentService);

    public AddCommentRequest(Context context,
            RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object temp = null;
        try {
            // Only params[0] is read, and it must be a JSONObject. A missing or other-typed
            // argument throws here and is returned as the exception below.
            JSONObject paramsObject = (JSONObject) params[0];
            temp = myHttpAPI.requestForJson(paramsObject);
        } catch (Exception e) {
            temp = e;
            e.printStackTrace();
        }
        return temp;

    }
}
