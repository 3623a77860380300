/*
 * Queries the GetNewsclassService endpoint with a JSON parameter object and returns the JSON
 * reply, or the caught exception.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 获取按顺序排好的频道
 */
public class GetCustomListService extends BaseRequestAsyncTask {
    /**
     * Uses the same GetNewsclassService endpoint as GetNewsclassListService, and the rest of the
     * code matches too. Any difference in results comes only from the parameters passed.
     */
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.GetNewsclassService);

    public GetCustomListService(Context context,
                                RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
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
