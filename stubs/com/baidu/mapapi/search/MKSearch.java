// Stands in for the Baidu map SDK's search module (com.baidu.mapapi.search.MKSearch): no route
// planner here; a transit search looks in the bus-line file beside the Amap BusSearch stand-in
// (buslines.json) for a line of the city that stops at the start and later at the end, and
// reports on the main thread the plan with the fewest stops, or that no route was found (error 4).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKSearch {
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public void destory() {
    }

    public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        final MKTransitRouteResult result = search(city, start, end);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result, result == null ? 4 : 0);
            }
        });
        return 0;
    }

    private MKTransitRouteResult search(String city, MKPlanNode start, MKPlanNode end) {
        MKTransitRoutePlan best = null;
        try {
            InputStream in = com.amap.api.search.busline.BusSearch.class.getResourceAsStream("buslines.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONArray cities = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < cities.length(); i++) {
                if (!city.startsWith(cities.getJSONObject(i).getString("city"))) {
                    continue;
                }
                JSONArray lines = cities.getJSONObject(i).getJSONArray("lines");
                for (int j = 0; j < lines.length(); j++) {
                    JSONObject line = lines.getJSONObject(j);
                    JSONArray stations = line.getJSONArray("stations");
                    int on = -1, off = -1;
                    for (int k = 0; k < stations.length(); k++) {
                        if (on < 0 && stations.getString(k).equals(start.name)) on = k;
                        else if (on >= 0 && stations.getString(k).equals(end.name)) off = k;
                    }
                    if (off > on && on >= 0 && (best == null || off - on < best.getNumStops())) {
                        best = new MKTransitRoutePlan(line.getString("name"), start.name, end.name, off - on);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return best == null ? null : new MKTransitRouteResult(start, best);
    }
}
