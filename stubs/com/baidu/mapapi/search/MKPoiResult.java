// Stands in for the Baidu map SDK's MKPoiResult (a POI search result); the app only names the type.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
