// Stands in for Amap's BusStationItem (old search SDK): one stop of a bus line.
package com.amap.api.search.busline;

public class BusStationItem {
    private final String mName;

    BusStationItem(String name) {
        mName = name;
    }

    public String getmName() {
        return mName;
    }
}
