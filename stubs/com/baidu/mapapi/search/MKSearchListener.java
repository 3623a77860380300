// Stands in for the Baidu map SDK's search result listener (com.baidu.mapapi.search.MKSearchListener).
package com.baidu.mapapi.search;

/**
 * Search callbacks; the MKSearch stub here calls only onGetTransitRouteResult.
 */
public interface MKSearchListener {

    void onGetAddrResult(MKAddrInfo res, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

    void onGetPoiResult(MKPoiResult res, int type, int error);

    void onGetTransitRouteResult(MKTransitRouteResult res, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

    void onGetBusDetailResult(MKBusLineResult res, int error);

    void onGetSuggestionResult(MKSuggestionResult res, int error);

    void onGetPoiDetailSearchResult(int type, int error);
}
