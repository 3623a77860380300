// Stands in for the Baidu map SDK's search module (com.baidu.mapapi.search.MKSearch): no route
// planner here, so a transit search reports on the main thread that no route was found (error 4).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(null, 4);
            }
        });
        return 0;
    }
}
