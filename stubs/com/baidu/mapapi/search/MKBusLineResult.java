// Stands in for the Baidu map SDK's MKBusLineResult (a bus line detail result); the app only names the type.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
