// Stands in for the Baidu map SDK's MKWalkingRouteResult (a walking route result); the app only names the type.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
