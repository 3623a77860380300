// Stands in for the Baidu map SDK's MKAddrInfo (an address search result); the app only names the type.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
