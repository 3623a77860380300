// Stands in for Amap's BusSearch (old search SDK): searches the bus-line data file beside it
// (buslines.json on the class path: cities with their name, area code and lines) for the lines of the
// query's city whose name, or one of whose stations, contains the query.
package com.amap.api.search.busline;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BusSearch {
    private final BusQuery query;
    private int pageSize = 10;

    public BusSearch(Context context, BusQuery query) {
        this.query = query;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public BusPagedResult searchBusLine() throws IOException, JSONException {
        InputStream in = BusSearch.class.getResourceAsStream("buslines.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONArray cities = new JSONArray(out.toString("UTF-8"));
        List<BusLineItem> found = new ArrayList<BusLineItem>();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (!query.city.equals(city.getString("citycode")) && !query.city.startsWith(city.getString("city"))) {
                continue;
            }
            JSONArray lines = city.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                BusLineItem line = new BusLineItem(lines.getJSONObject(j));
                if (matches(line)) {
                    found.add(line);
                }
            }
        }
        return new BusPagedResult(found, pageSize);
    }

    private boolean matches(BusLineItem line) {
        if (query.type == BusQuery.SearchType.BY_LINE_NAME) {
            return line.getmName().contains(query.query);
        }
        for (BusStationItem station : line.getmStations()) {
            if (station.getmName().contains(query.query)) {
                return true;
            }
        }
        return false;
    }
}
