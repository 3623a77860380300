// Stands in for Amap's PoiPagedResult (old search SDK); the app only names the type.
package com.amap.api.search.poisearch;

public class PoiPagedResult {
}
