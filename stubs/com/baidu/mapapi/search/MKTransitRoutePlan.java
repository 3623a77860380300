// Stands in for the Baidu map SDK's MKTransitRoutePlan: one transit plan of a result.
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
}
