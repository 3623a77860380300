// Stands in for Amap's BusQuery (old search SDK): what to look for, by line or station name, in
// which city (name or area code).
package com.amap.api.search.busline;

public class BusQuery {

    public enum SearchType {
        BY_LINE_NAME, BY_STATION_NAME
    }

    final String query;
    final SearchType type;
    final String city;

    public BusQuery(String query, SearchType type, String city) {
        this.query = query;
        this.type = type;
        this.city = city;
    }
}
