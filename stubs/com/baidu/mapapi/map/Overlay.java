// Stands in for the Baidu map SDK's Overlay, the base of what a MapView holds.
package com.baidu.mapapi.map;

public class Overlay {
}
