/*
 * Sends a JSON parameter object to the AddAndroidtokenSerivce endpoint in the background and
 * returns the JSON reply it gets back.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 与服务器获取数据的AddAndroidtokenRequest服务
 *
 */
public class AddAndroidtokenRequest extends BaseRequestAsyncTask {
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.AddAndroidtokenSerivce);

    public AddAndroidtokenRequest(Context context,
                                  RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Any failure is caught and leaves temp null, so null is returned. This includes a missing
        // or non-JSONObject first argument.
        JSONObject temp = null;
        try {
            // Only params[0] is read, and it must be a JSONObject. Any further arguments are
            // ignored.
            JSONObject paramsObject = (JSONObject) params[0];
            temp = myHttpAPI.requestForJson(paramsObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;
    }
}
