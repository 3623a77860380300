// Stands in for the Baidu map SDK's PopupOverlay (the map's bubble layer): no bubbles are drawn
// here, so there is never one to hide.
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
    }

    public void hidePop() {
    }
}
