// Stands in for Amap's BusLineItem (old search SDK): one bus line read from the bus-line data
// file; times are "HHmm".
package com.amap.api.search.busline;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BusLineItem {
    private final String mName;
    private final String mKeyName;
    private final String mStartTime;
    private final String mEndTime;
    private final String mCompany;
    private final boolean mCommunicationTicket;
    private final float mBasicPrice;
    private final List<BusStationItem> mStations = new ArrayList<BusStationItem>();

    BusLineItem(JSONObject line) {
        mName = line.optString("name");
        mKeyName = line.optString("keyname");
        mStartTime = line.optString("starttime");
        mEndTime = line.optString("endtime");
        mCompany = line.optString("company");
        mCommunicationTicket = line.optBoolean("monthlyticket");
        mBasicPrice = (float) line.optDouble("price");
        JSONArray stations = line.optJSONArray("stations");
        for (int i = 0; stations != null && i < stations.length(); i++) {
            mStations.add(new BusStationItem(stations.optString(i)));
        }
    }

    public String getmName() {
        return mName;
    }

    public String getmKeyName() {
        return mKeyName;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    public String getmEndTime() {
        return mEndTime;
    }

    public String getmCompany() {
        return mCompany;
    }

    public boolean getmCommunicationTicket() {
        return mCommunicationTicket;
    }

    public float getmBasicPrice() {
        return mBasicPrice;
    }

    public List<BusStationItem> getmStations() {
        return mStations;
    }
}
