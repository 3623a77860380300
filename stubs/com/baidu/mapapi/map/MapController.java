// Stands in for the Baidu map SDK's MapController: with no map rendered here, zoom and centre
// changes have nothing to move.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    public void setZoom(int zoom) {
    }

    public void enableClick(boolean enable) {
    }

    public void setCenter(GeoPoint center) {
    }

    public void animateTo(GeoPoint center) {
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
    }
}
