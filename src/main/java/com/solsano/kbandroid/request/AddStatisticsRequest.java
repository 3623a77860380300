/*
 * Sends a JSON parameter object to the AddStatisticsService endpoint through requestGet and
 * discards whatever comes back, so running the task only fires the request.
 */
package com.solsano.kbandroid.request;

import android.content.Context;

import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.net.MyHttpAPI;

import org.json.JSONObject;

/**
 * 提交统计数据，不处理返回结果
 */
public class AddStatisticsRequest extends BaseRequestAsyncTask {
    private MyHttpAPI myHttpAPI = new MyHttpAPI(
            CommonRequestUrl.AddStatisticsService);

    public AddStatisticsRequest(Context context,
                                RequestServerListener requestServerListener) {
        super(context, requestServerListener);
    }

    /**
     * Builds the task without a context or listener, for use where no result is handled.
     */
    public AddStatisticsRequest(){

    }
    @Override
    protected Object doInBackground(Object... params) {
        try {
            JSONObject paramsObject = (JSONObject) params[0];
            myHttpAPI.requestGet(paramsObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null, whether the request succeeded or threw.
        return null;
    }

    /**
     * Overridden with an empty body, so nothing happens once the request finishes.
     */
    @Override
    protected void onPostExecute(Object result) {
    }
}
