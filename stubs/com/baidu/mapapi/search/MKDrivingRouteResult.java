// Stands in for the Baidu map SDK's MKDrivingRouteResult (a driving route result); the app only names the type.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
